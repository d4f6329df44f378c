/*
 * Lets a user change the device ID linked to their account. Depending on the stored USER_MODEL
 * value, the screen shows either an editable device-ID form or a Wi-Fi search path. A search tap
 * first checks that GPS is on (API 23 and up), then goes through NextActivity, which shows an
 * instruction dialog and opens WiFiListActivity; on API 29 and up this happens only when the
 * current SSID matches a fixed pattern. If MyGlobals.DEVICE_ID is set when the screen resumes, it
 * is copied into the device-ID field. goChange validates the three fields, asks for confirmation
 * and calls a Lambda function on a background task, with PROCESS_START and PROCESS_END messages to
 * the shared handler around the call.
 */
package com.kd.SmartTok.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.Help;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.helper.LambdaHelper;
import com.kd.SmartTok.aws.message.lambda.RequestChangeDeviceID;
import com.kd.SmartTok.aws.message.lambda.ResponseChangeDeviceID;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.util.HashMap;

public class LoginDeviceUpdate extends BaseActivity {

    private WifiInfo wifiStatus;
    LinearLayout lly_login_device, lly_device_update;
    /**
     * uid is the login ID, upw is the password and pid is the device ID (layout id registerUname).
     * goChange reads the same three views back by id.
     */
    EditText uid, upw, pid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_device_update);
        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);
        ((TextView) findViewById(R.id.txt_model_title)).setText(R.string.login_update_device);
        ((Button) findViewById(R.id.btn_right)).setText(R.string.btn_close);

        lly_login_device = (LinearLayout) findViewById(R.id.lly_login_device);
        lly_device_update = (LinearLayout) findViewById(R.id.lly_device_update);

        uid = (EditText) findViewById(R.id.registerID);
        upw = (EditText) findViewById(R.id.registerPW);
        pid = (EditText) findViewById(R.id.registerUname);

        // All three fields accept only what Utils.filterAlphaNum lets through.
        uid.setFilters(new InputFilter[] {Utils.filterAlphaNum});
        upw.setFilters(new InputFilter[] {Utils.filterAlphaNum});
        pid.setFilters(new InputFilter[] {Utils.filterAlphaNum});

        // USER_MODEL "0" or "1" shows the update form with an editable device ID. "2" to "4" shows
        // the search layout and makes pid non-focusable, so its value can only come from onResume.
        // Any other value, including null, matches neither branch and keeps the layout's default
        // visibility.
        String user_modell = Utils.loadString(getApplicationContext(), "USER_MODEL");

        if ("0".equals(user_modell) || "1".equals(user_modell)) {
            lly_login_device.setVisibility( View.GONE );
            lly_device_update.setVisibility( View.VISIBLE );
            pid.setFocusable( true );
            pid.setFocusableInTouchMode( true );
            pid.setLongClickable( true );
        }
        if ("2".equals(user_modell) || "3".equals(user_modell) || "4".equals(user_modell)) {
            lly_login_device.setVisibility( View.VISIBLE );
            lly_device_update.setVisibility( View.GONE );
            pid.setFocusable( false );
        }
    }

    /**
     * A single tap anywhere hides the soft keyboard when a view has focus; returning true marks
     * the tap as consumed by the detector.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if(getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;

        }
    });

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector first. Its result is ignored, so the normal dispatch
        // still delivers the touch to the views.
        gestureDetector.onTouchEvent( ev );
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onResume() {
        super.onResume();

        // For models "2" to "4" the global is cleared once it is copied, so the Wi-Fi alert shows
        // once per found ID. For "0" and "1" it stays set and is written into pid again on every
        // resume.
        if( MyGlobals.DEVICE_ID != null ){
            pid.setText(MyGlobals.DEVICE_ID);
            String user_modell = Utils.loadString(getApplicationContext(), "USER_MODEL");
            if ("2".equals(user_modell) || "3".equals(user_modell) || "4".equals(user_modell)) {
                MyGlobals.DEVICE_ID = null;
                alert(getString(R.string.popup_msg_wifi_msg));
            }
        }
    }

    public void btnClick(View view) {
        // Closing clears DEVICE_ID so a stale ID is not copied in on a later visit. CLEAR_TOP with
        // SINGLE_TOP returns to an existing LoginMain and removes the activities above it.
        if (view.getId() == R.id.btn_right) {
            MyGlobals.DEVICE_ID = null;
            Intent i = new Intent(this, LoginMain.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }
        Utils.loadString(getApplicationContext(), "USER_MODEL");

        // Both search buttons share one flow. On older API levels, or when GPS is already on, the
        // flow goes straight to NextActivity.
        if (view.getId() == R.id.id_find_request || view.getId() == R.id.id_find_reques2) {
            LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            // On API 23 and above, GPS must be on before the Wi-Fi search. The settings screen is
            // opened with request code GPS_SETTING, and onActivityResult continues from there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                AlertDialog.Builder dialog = Utils.getOSDefaultDialog(LoginDeviceUpdate.this);
                dialog.setTitle( R.string.agree_alert );
                dialog.setMessage(R.string.alert_location_on);
                dialog.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which ){

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivityForResult(intent, GPS_SETTING);

                    }
                });

                // Cancel only closes the prompt; the search does not start until the user taps
                // search again.
                dialog.setNegativeButton(R.string.cancle, null);
                dialog.setCancelable(false);
                dialog.show();

            } else {
                NextActivity();
            }
        }

        if (view.getId() == R.id.id_find_help) {
            AlertDialog.Builder dialog = Utils.getOSDefaultDialog(LoginDeviceUpdate.this);
            dialog.setTitle(getString(R.string.agree_alert));
            dialog.setMessage(getString(R.string.login_find_help));
            dialog.setPositiveButton( getString(R.string.ok), null);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Saving the new device ID runs through goChange's validation and confirmation.
        if( view.getId() == R.id.btn_finish ){
            goChange();
        }

        // Help is opened with an extra whose key and value are both "LoginRegisters", the same as
        // from the registration flow.
        if( view.getId() == R.id.Btn_HelpBox_heat ){
            Intent i = new Intent(this, Help.class);
            i.putExtra("LoginRegisters", "LoginRegisters");
            startActivity(i);
        }

    }

    private void goChange(){
        // Reads the three fields through sView by id; these are the same views held in uid, upw
        // and pid.
        final String registerID = Utils.getText(sView, R.id.registerID);
        final String registerPW = Utils.getText(sView, R.id.registerPW);
        final String registerDID = Utils.getText(sView, R.id.registerUname);

        // Checks run in the order ID, password, device ID, and the first failure shows its toast
        // and returns before any dialog. Lengths 4 to 12 are accepted, so an ID "abc" (3
        // characters) fails, while "abcd" passes. The device ID must be exactly 16 characters.
        if (Utils.isNull(registerID)) {
            MainApp.showToastShort(getString(R.string.register_id));
            return;
        }
        if (registerID.length() < 4 || registerID.length() > 12) {
            MainApp.showToastShort(getString(R.string.register_login_length));
            return;
        }
        if (Utils.isNull(registerPW)) {
            MainApp.showToastShort(getString(R.string.register_pw));
            return;
        }
        if (registerPW.length() < 4 || registerPW.length() > 12) {
            MainApp.showToastShort(getString(R.string.register_login_pw_length_4));
            return;
        }
        if (Utils.isNull(registerDID)) {
            MainApp.showToastShort(getString(R.string.register_did));
            return;
        }
        if (registerDID.length() != 16) {
            MainApp.showToastShort(getString(R.string.product_length));
            return;
        }

        AlertDialog.Builder dialog = Utils.getOSDefaultDialog(LoginDeviceUpdate.this);
        dialog.setTitle(getString(R.string.popup_tit_product_change));
        dialog.setMessage(getString(R.string.popup_msg_product_change));
        dialog.setPositiveButton( getString(R.string.popup_title_noti), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which ) {
                HashMap<String, Object> requestMap = new HashMap<>();
                requestMap.put("userID", registerID);
                // The Password sent is the ID followed by the password, so ID "user1" with
                // password "pw12" sends "user1pw12".
                requestMap.put("Password", registerID + registerPW);
                requestMap.put("DeviceID", registerDID);

                // The request object is filled from the map, so it carries the same three strings.
                RequestChangeDeviceID instReq = new RequestChangeDeviceID();
                instReq.userID = (String) requestMap.get("userID");
                instReq.password = (String) requestMap.get("Password");
                instReq.deviceID = (String) requestMap.get("DeviceID");

                // The Lambda call runs off the main thread. Any exception is logged and turns into
                // a null result, which onPostExecute shows as the no-server toast.
                new AsyncTask<RequestChangeDeviceID, Void, ResponseChangeDeviceID>() {
                    @Override
                    protected ResponseChangeDeviceID doInBackground(RequestChangeDeviceID... params) {
                        ResponseChangeDeviceID myData = null;
                        try {
                            myData = LambdaHelper.getInterface().ChangeDeviceID(params[0]);
                        }catch(LambdaFunctionException lmbFuncException ){
                            Logs.e( "Exception" + lmbFuncException );
                        }catch(Exception exception){
                            Logs.e( "Exception" + exception );
                        }
                        return myData;
                    }
                    @Override
                    protected void onPostExecute(ResponseChangeDeviceID result ){

                        // PROCESS_END is posted for every outcome, which pairs it with the
                        // PROCESS_START queued after execute.
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                        // A null result, code 0 and any unlisted code all give the no-server
                        // toast. Codes 1, 2, 4, 5 and 6 each have their own toast, 3 is success,
                        // and 201 to 203 show the server's message text as returned.
                        if( result == null ){
                            MainApp.showToastShort(getString(R.string.register_check_no_server));
                        }else if( result.successCode == 0 ){
                            MainApp.showToastShort(getString(R.string.register_check_no_server));
                        }else if( result.successCode == 1 ){
                            MainApp.showToastShort(getString(R.string.btn_device_update_finish_num_1));
                        }else if( result.successCode == 2 ){
                            MainApp.showToastShort(getString(R.string.btn_device_update_finish_num_2));
                        }else if( result.successCode == 3 ){
                            AlertDialog.Builder dialog_update = Utils.getOSDefaultDialog(LoginDeviceUpdate.this);
                            dialog_update.setTitle(R.string.timeout_title);
                            dialog_update.setMessage(R.string.change_success_alert);
                            dialog_update.setCancelable(false);
                            dialog_update.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Drops the Device_id_change extra from this activity's intent
                                    // when the success alert is acknowledged.
                                    getIntent().removeExtra("Device_id_change");
                                    dialog.dismiss();
                                }
                            }).create().show();

                            // The form is cleared after success, so a repeated save must be typed
                            // in again and passes through validation again.
                            uid.setText(null);
                            upw.setText(null);
                            pid.setText(null);
                        }else if( result.successCode == 4 ){
                            MainApp.showToastShort(getString(R.string.btn_device_update_finish_num_4));
                        }else if( result.successCode == 5 ){
                            MainApp.showToastShort(getString(R.string.btn_device_update_finish_num_5));
                        }else if( result.successCode == 6 ){
                            MainApp.showToastShort(getString(R.string.device_update_already_did));
                        }else if (result.successCode == 201 || result.successCode == 202 || result.successCode == 203){
                            MainApp.showToastShort(result.message);
                        }else{
                            MainApp.showToastShort(getString(R.string.register_check_no_server));
                        }
                    }
                }.execute(instReq);
                // Queued right after execute, so it runs on the main thread while the Lambda call
                // is in progress.
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
            }
        });

        dialog.setNegativeButton(getString(R.string.cancle), null);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reads the SSID from WifiManager. If that is empty, it falls back to the extra info of the
     * active connected network. All double quotes are then removed, so a value "\"home\"" becomes
     * home. When neither source gives a value, the empty string is returned.
     */
    public String getWiFiSSID(Context context){
        String ssid="";
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(!TextUtils.isEmpty(wifiInfo.getSSID())){
            ssid = wifiInfo.getSSID();
        }
        if(TextUtils.isEmpty(ssid)){
            ConnectivityManager connManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isConnected()){
                ssid = networkInfo.getExtraInfo();
            }
        }
        if (ssid != null && ssid.length() > 0) {
            ssid = ssid.replaceAll("\"", "");
        }
        return ssid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // The flow continues only if GPS is now enabled. Returning from settings with GPS still
        // off does nothing, and the user has to tap search again.
        if( requestCode == GPS_SETTING && locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){

            NextActivity();

        }
    }

    private void NextActivity(){
        // The instruction text depends on the API level (29 and up or not) and on whether
        // USER_MODEL is "4". The title and buttons are the same in all four cases.
        String user_modell = Utils.loadString(getApplicationContext(), "USER_MODEL");
        AlertDialog.Builder dialog = Utils.getOSDefaultDialog(this);

        // Upgrade Q Version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          dialog.setTitle( R.string.agree_alert);
          if ("4".equals(user_modell)) dialog.setMessage(R.string.device_wifi_up_Q_version_2);
          else dialog.setMessage(R.string.device_wifi_up_Q_version_1);
        } else {
            // Current Version
            dialog.setTitle( R.string.agree_alert);
            if ("4".equals(user_modell)) dialog.setMessage(R.string.device_wifi_find_content2);
            else dialog.setMessage(R.string.device_wifi_find_content1);

        }
        dialog.setPositiveButton( R.string.device_id_next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which ) {
                // On API 29 and up, WiFiListActivity opens only when the SSID starts with "NR" and
                // is exactly 9 characters long. The SSID is read a second time before the
                // not-AP-mode alert is shown. Below API 29 the list opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String ssid = getWiFiSSID(LoginRegisters.activity);
                    Log.e("ssid!!!2", ssid);
                    if (ssid.startsWith("NR") && ssid.length() == 9) {
                        Intent intent1 = new Intent(LoginDeviceUpdate.this, WiFiListActivity.class);
                        intent1.putExtra("status", "regist");
                        startActivity(intent1);
                    } else {
                        String ssid2 = getWiFiSSID(LoginRegisters.activity);
                        Log.e("ssid!!!3", ssid2);
                        if (ssid2.startsWith("NR") && ssid2.length() == 9) {
                            Intent intent1 = new Intent(LoginDeviceUpdate.this, WiFiListActivity.class);
                            intent1.putExtra("status", "regist");
                            startActivity(intent1);
                        } else {
                            AlertDialog.Builder dialog_alert = Utils.getOSDefaultDialog(LoginDeviceUpdate.this);
                            dialog_alert.setTitle(R.string.agree_alert);
                            dialog_alert.setMessage(R.string.rc_not_apmode_chcek_rc_status);
                            dialog_alert.setPositiveButton(R.string.popup_title_noti, null);
                            dialog_alert.setCancelable(false);
                            dialog_alert.show();
                        }
                    }
                } else {
                    // Current Version
                    Intent intent1 = new Intent( LoginDeviceUpdate.this,WiFiListActivity.class );
                    // Every path into WiFiListActivity passes status "regist".
                    intent1.putExtra( "status", "regist" );
                    startActivity( intent1 );

                }
            }
        } );
        // Cancel just closes the dialog and starts no search.
        dialog.setNegativeButton( R.string.cancle, null );
        dialog.setCancelable(false);
        dialog.show();
    }

}
