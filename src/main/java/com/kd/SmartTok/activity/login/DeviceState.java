/*
 * Drives the post-login device screen. It asks a Lambda backend for the signed-in user's device,
 * shows whether that device is online, and connects to AWS IoT MQTT when it is. From here the user
 * can move on to the remote-control screen, start Wi-Fi setup, log out, or deregister the account.
 * onCreate registers this activity as an MQTT observer and hands the launch intent to onNewIntent.
 * onResume calls goRefresh, which posts a runnable on m_CommonHandler that runs
 * requestGatewayList. The list result either switches the view to the offline state or configures
 * AWSIoTMqttHelper and connects; onStatusChanged then switches the view to online once the state
 * is Connected. Requests send PROCESS_START and PROCESS_END messages to m_CommonHandler in pairs,
 * and isNewIntent decides whether a resume triggers a refresh.
 */
package com.kd.SmartTok.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.helper.AWSIoTObserverInterface;
import com.kd.SmartTok.aws.helper.LambdaHelper;
import com.kd.SmartTok.aws.message.lambda.RequestDeregisterUser;
import com.kd.SmartTok.aws.message.lambda.RequestGetIoTList;
import com.kd.SmartTok.aws.message.lambda.ResponseDeregisterUser;
import com.kd.SmartTok.aws.message.lambda.ResponseGetIoTList;
import com.kd.SmartTok.aws.message.mqtt.Request1stStatus;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.server.Commands;
import com.kd.SmartTok.server.Commands2nd;
import com.kd.SmartTok.server.HomeStates2nd;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.NwUtil;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceState extends BaseActivity implements AWSIoTObserverInterface {

    public static String berrorcode = "";
    /**
     * Set from the device ID in each successful list response, even when that device is offline.
     */
    public static String deviceid = "";
    /**
     * Both come from the "UserID" and "Password" extras of the launch intent. After a successful
     * list request they are written back through util.setLoginState; an absent extra leaves the
     * value null.
     */
    public static String password = "";
    public static String userid = "";
    MyGlobals Globals;
    public ResponseGetIoTList IoTList;
    SharedPreferences setting;
    SharedPreferences.Editor editor;
    private boolean isPushReg = false;
    private String title;
    private String message;
    TextView txt_device_off1;
    TextView txt_device_off2;
    TextView deviceIdView;
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static Activity activity;
    private NwUtil util;
    private int errorType = -1;
    /**
     * Always holds ten "0" entries: filled in onCreate, reset to the same ten in
     * deviceStateOffHandler, and passed to RemoteMains by goNext.
     */
    ArrayList<String> gatewayArray = new ArrayList<String>();
    private LinearLayout lly_login_del;
    private ImageView img_Boiler_Status;
    private TextView txt_Boiler_Status;
    private Button btnStartStatus;
    Handler handler = new Handler();
    public AlertDialog myAlertDialog;
    private WifiInfo wifiStatus;
    private Button btn_wifi;
    /**
     * Text form of the last MQTT status seen by onStatusChanged. The boiler-status button only
     * moves on when this equals AWSIotMqttClientStatus.Connected.toString().
     */
    private String mState = "";
    /**
     * True while a timeout, disconnect or Wi-Fi dialog is pending, so onResume skips its automatic
     * refresh. It is cleared when such a dialog is confirmed or before WiFiListActivity is opened,
     * and reset on every onNewIntent.
     */
    private boolean isNewIntent = false;
    protected boolean isRequestDID = false;
    /**
     * Posted on m_CommonHandler by goRefresh and removed in onPause, so at most one list request
     * is queued at a time.
     */
    private Runnable runnable = new Runnable() {


        @Override
        public void run() {

            requestGatewayList();
        }
    };
    private String modelType;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_devicestate);
        // Absent extras give null here; these values are stored later only if the list request
        // succeeds.
        userid = getIntent().getStringExtra("UserID");
        password = getIntent().getStringExtra("Password");

        activity = this;


        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);

        TextView sMainTitle = (TextView)findViewById(R.id.txt_model_title);
        sMainTitle.setText(R.string.devicestate_main_title);

        txt_device_off1 = (TextView)findViewById(R.id.txt_device_off1);
        txt_device_off2 = (TextView)findViewById(R.id.txt_device_off2);

        Button btnLeft = (Button)findViewById(R.id.btn_left);
        btnLeft.setText(R.string.devicestate_btn_back);

        Button btnRight = (Button)findViewById(R.id.btn_right);
        btnRight.setText(R.string.devicestate_btn_refresh);


        lly_login_del = (LinearLayout)findViewById(R.id.lly_login_del);

        title = getString(R.string.login_DeviceState_title);
        message = getString(R.string.login_DeviceState_dialog_text);

        // Ten placeholders, the same count that deviceStateOffHandler restores.
        for (int i = 0; i < 10; i++) {
            gatewayArray.add("0");
        }

        util = new NwUtil(this);

        deviceIdView = (TextView)findViewById(R.id.device_id_txt);
        // The stored USER_ID is shown here and is also the key requestGatewayList sends, rather
        // than the intent's userid.
        deviceIdView.setText(Utils.loadString(getApplicationContext(), "USER_ID"));

        deviceIdView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));

        deviceIdView.setTextColor(getApplicationContext().getResources()
                .getColor(R.color.orange));


        deviceIdView.invalidate();

        img_Boiler_Status = (ImageView) findViewById(R.id.img_boiler_status);
        txt_Boiler_Status = (TextView) findViewById(R.id.text_boiler_status);
        btnStartStatus = (Button) findViewById(R.id.btn_boiler_status);
        btn_wifi = (Button) findViewById(R.id.btn_wifi);

        if (homeStates == null)
            System.out.println("BaseActivity.homeStates is null");

        // init runs before registerObserver and before the connect call in requestGatewayList.
        // Registering this activity routes connection changes to onStatusChanged.
        AWSIoTMqttHelper.init(getApplicationContext());
        AWSIoTMqttHelper.registerObserver(this);
        // Runs the launch intent through the same path as later intents, so timeout and disconnect
        // extras are handled on first start as well. Because onResume follows onCreate, a dialog
        // raised here also blocks the first automatic refresh.
        onNewIntent(getIntent());
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Cleared first so an intent without either flag lets the next onResume refresh. If both
        // extras are true, only the timeout dialog is shown.
        isNewIntent = false;

        boolean isTimeout = intent.getBooleanExtra("isTimeout", false);
        boolean isDisconnect = intent.getBooleanExtra("isDisconnect", false);
        Log.e("current-  : ", "isTimeout : " + isTimeout + "   isDisconnect :" + isDisconnect);

        if(isTimeout) {
            isNewIntent = true;
            AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isNewIntent = false;
                    goRefresh(null);
                }});
            alert.setMessage(R.string.timeout_content);
            alert.setCancelable(false);
            alert.show();
        }
        else if(isDisconnect) {
            isNewIntent = true;
           // Used once and then cleared, so a later disconnect without a new message falls back to
           // the default disconnect text.
           String popupMsg = BaseActivity.ErrorpopupMsg;

            if (popupMsg == null)
                popupMsg = getString(R.string.disconnect_content);

            BaseActivity.ErrorpopupMsg = null;

            AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isNewIntent = false;
                    goRefresh(null);
                }});
            alert.setMessage(popupMsg);
            alert.setCancelable(false);
            alert.show();
        }
    }

    @Override
    public void onResume() {
        // Each return to this screen reloads the device state unless a dialog has set isNewIntent.
        super.onResume();

        if( !isNewIntent )
            goRefresh(null);
    }

    @Override
    public void onPause() {
        // Stops a refresh that was posted but not yet run; an AsyncTask that has already started
        // still runs onPostExecute.
        super.onPause();
        m_CommonHandler.removeCallbacks(runnable); // 러너블 삭제
    }

    /**
     * The view argument is ignored, so the method serves both as a click handler and as a direct
     * call with null. Removing before posting keeps repeated taps from queueing several requests.
     */
    public void goRefresh(View view) {
        
        isPushReg = false;
        m_CommonHandler.removeCallbacks(runnable); // 러너블 삭제
        m_CommonHandler.post(runnable);
    }

    /**
     * Records whether a non-empty MyGlobals.DEVICE_ID was pending when this request started. It
     * selects the Wi-Fi-refresh wording if the response is null.
     */
    boolean hasWiFiSetting = false;
    private void requestGatewayList() {
        hasWiFiSetting = false;

        // DEVICE_ID is consumed here, so only the first refresh after it was set can show the
        // Wi-Fi message.
        if(MyGlobals.DEVICE_ID != null && !"".equals(MyGlobals.DEVICE_ID) ) {
            MyGlobals.DEVICE_ID = null;
            hasWiFiSetting = true;
        }
        final RequestGetIoTList getIoTList = new RequestGetIoTList();

        getIoTList.userID = Utils.loadString(getApplicationContext(), "USER_ID");

        AsyncTask<RequestGetIoTList, Void, ResponseGetIoTList> task = new AsyncTask<RequestGetIoTList, Void, ResponseGetIoTList>() {

            @Override
            protected ResponseGetIoTList doInBackground(RequestGetIoTList... params) {
                try {
                    return LambdaHelper.getInterface().GetIoTList(params[0]);

                } catch (LambdaFunctionException lfe) {
                    return null;
                } catch (Exception e) {
                    Logs.e("Exception" + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResponseGetIoTList result) {
                // PROCESS_END is sent on every outcome, pairing with PROCESS_START sent after the task
                // starts.
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

                // No response at all: a non-cancelable dialog is stored in myAlertDialog and the
                // screen switches to the offline state.
                if( result == null)
                {
                    AlertDialog.Builder alert = Utils.getOSDefaultDialog(DeviceState.this);
                    alert.setTitle(getString(R.string.agree_alert));

                    if ( hasWiFiSetting)
                        alert.setMessage(getString(R.string.popup_msg_wifi_refresh));
                    else
                        alert.setMessage(getString(R.string.register_check_no_network));

                    alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setCancelable(false);
                    myAlertDialog = alert.create();
                    myAlertDialog.show();
                    Message msg = deviceStateOffHandler.obtainMessage();
                    deviceStateOffHandler.sendMessage(msg);
                    return;
                }

                if (result.isSuccess == false) {

                    Logs.e("IoTList deviceState result : " + new Gson().toJson(result));

                    // While the dialog from an earlier null response is still showing, this
                    // returns with no toast and no offline update, so only that dialog is visible.
                    if (myAlertDialog != null) {
                        if (myAlertDialog.isShowing() == true)
                            return;
                    }

                    MainApp.showToastShort(getString(R.string.register_check_no_server));

                    Message msg = deviceStateOffHandler.obtainMessage();
                    deviceStateOffHandler.sendMessage(msg);

                } else {
                    deviceid = result.response.deviceID;

                    Logs.e("IoTList deviceState result : " + new Gson().toJson(result));

                    // Keeps the cached autoLogin flag but saves it with the intent's userid and
                    // password. autologindata must be non-null because get is called on it
                    // directly.
                    HashMap<String, Object> autologindata = util.LoginCacheRead();
                    util.setLoginState((String) autologindata.get("autoLogin"), "T", userid, password, "");

                    // A positive isConnected means the device is online. The helper receives the
                    // device ID, type and sequences before connect is called; otherwise the screen
                    // goes offline.
                    if (result.response.isConnected > 0) {
                        AWSIoTMqttHelper.setDeviceMqttId(result.response.deviceID);
                        AWSIoTMqttHelper.setDeviceType(result.response.thingsType);
                        AWSIoTMqttHelper.setHomeSEQ(String.valueOf(result.response.homeSequence));
                        AWSIoTMqttHelper.setroomSEQ(String.valueOf(result.response.roomSequence));
                        AWSIoTMqttHelper.setUserSEQ(String.valueOf(result.response.userSequence));

                        // PROCESS_START again before connecting. The matching PROCESS_END is sent by
                        // onStatusChanged once the state is Connected.
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

                        // The active network info is only logged; it does not affect the connect
                        // call.
                        ConnectivityManager manager = ( ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo info = manager.getActiveNetworkInfo();

                        Log.e("activeNetwork :",info+"");
                        AWSIoTMqttHelper.getInstance().connect(getApplicationContext());

                        // Created on demand because the type branches below write into homeStates.
                        if ( homeStates == null) {
                            System.out.println("BaseActivity.homeStates is null");
                            homeStates = new HomeStates2nd();
                        }

                        Log.e("response.thingsType",result.response.thingsType);

                        modelType = result.response.thingsType;

                        // USER_MODEL becomes "4" only for type "003"; "001", "002" and "011" all
                        // store "0". NextActivity reads it to pick the dialog wording.
                        if(modelType.equals("003")){
                            Utils.saveString(getApplicationContext(), "USER_MODEL", "4");
                        }else{
                            Utils.saveString(getApplicationContext(), "USER_MODEL", "0");
                        }

                        // Type "001" prepares Commands and types "002", "003" and "011" prepare
                        // Commands2nd. Any other type leaves homeStates unchanged, so
                        // connectAwsIoT will not call goNext for it.
                        if (result.response.thingsType.equals("001")) {

                            if ( commands1st == null)
                                commands1st = new Commands();

                            homeStates.thingsType = result.response.thingsType;
                            homeStates.deviceID = result.response.deviceID;
                        } else if (result.response.thingsType.equals("002") || result.response.thingsType.equals("003") || result.response.thingsType.equals("011")) {
                            if ( commands2nd == null)
                                commands2nd = new Commands2nd();
                            homeStates.thingsType = result.response.thingsType;
                            homeStates.deviceID = result.response.deviceID;
                        }

                    } else {
                        Message msg = deviceStateOffHandler.obtainMessage();
                        deviceStateOffHandler.sendMessage(msg);
                    }

                    // The Wi-Fi button depends only on the type, not on whether the device is
                    // online: hidden for "001" and shown for every other type.
                    if(!result.response.thingsType.equals("001")){
                        btn_wifi.setVisibility(View.VISIBLE);
                    }else{
                        btn_wifi.setVisibility(View.GONE);
                    }
                    // Saved on every successful response, whether the device is online or not.
                    Utils.saveString(getApplicationContext(), "DEVICE_ID", result.response.deviceID);
                }
            }
        };
        task.execute(getIoTList);

        // Paired with the PROCESS_END sent from onPostExecute.
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

    }

    @Override
    public void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable throwable) {

        if (status == AWSIotMqttClientStatus.Connecting ) {
            mState = "Connecting";
        } else if (status == AWSIotMqttClientStatus.Connected) {

            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

            mState = "Connected";

            // Runs on every Connected event, including each reconnect, so the default
            // subscriptions are set up again after each one.
            AWSIoTMqttHelper.getInstance().setDefaultSubscribe();

            final Message msg = deviceStateOnHandler.obtainMessage();
            deviceStateOnHandler.sendMessage(msg);

        } else if (status == AWSIotMqttClientStatus.ConnectionLost ) {
            // btnClick compares mState with AWSIotMqttClientStatus.Connected.toString(), so only
            // the text stored for Connected matters to that check.
            mState = AWSIotMqttClientStatus.ConnectionLost.toString();// "ConnectionLost";
        } else if (status == AWSIotMqttClientStatus.Reconnecting ) {
            mState =  AWSIotMqttClientStatus.Reconnecting.toString(); //"Reconnecting";
        } else {
            mState = "Disconnected";
        }
        Log.e("connect \uc0c1\ud0dc  : !!!!  ,,", "" + status);
    }
    /**
     * Online view: hides the delete-account area and the offline notes, and shows the button that
     * opens the remote screen.
     */
    final Handler deviceStateOnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            lly_login_del.setVisibility(View.GONE);
            img_Boiler_Status.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.device_state_pre));
            txt_Boiler_Status.setText(R.string.login_control_yes);
            txt_Boiler_Status.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray_dark_4));
            btnStartStatus.setVisibility(View.VISIBLE);

            txt_device_off1.setVisibility(View.GONE);
            txt_device_off2.setVisibility(View.GONE);
        }
    };

    /**
     * Offline view: reverses the online view and also restores gatewayArray to its ten "0"
     * entries.
     */
    final Handler deviceStateOffHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            lly_login_del.setVisibility(View.VISIBLE);
            img_Boiler_Status.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.device_state_nor));
            txt_Boiler_Status.setText(R.string.login_control_no);

            txt_Boiler_Status.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));

            txt_Boiler_Status.setTextColor(getApplicationContext().getResources()
                    .getColor(R.color.orange));

            btnStartStatus.setVisibility(View.GONE);
            txt_device_off1.setVisibility(View.VISIBLE);
            txt_device_off2.setVisibility(View.VISIBLE);
            gatewayArray.clear();
            for (int i = 0; i < 10; i++) {
                gatewayArray.add("0");
            }

        }
    };

    private void goNext()
    {
        Request1stStatus status = new Request1stStatus();
        // The client ID followed by the current time in milliseconds, giving each call its own
        // session value.
        status.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
        status.clientID = "mobile-" + AWSIoTMqttHelper.getClientId();
        status.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status/start");
        status.responseTopic =  AWSIoTMqttHelper.getInstance().createResponseTopic("res/start");

        // The device ID must be at least 16 characters, or substring throws. For
        // "AABBCCDDEEFF0001", macAddress is "AABBCCDDEEFF" and additionalValue is "0001".
        status.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0, 12);
        status.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12, 16);

        // Published to the same topic stored in requestTopic; the reply topic travels inside the
        // JSON payload.
        AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status/start"), new Gson().toJson(status));

        Intent i = new Intent(this, RemoteMains.class);
        i.putExtra("gatewayArray",gatewayArray);
        startActivity(i);
    }

    /**
     * Each button id is checked by its own if, so one tap runs only the branch for that view.
     */
    public void btnClick(View view) {
        if (view.getId() == R.id.btn_right)
            goRefresh(null);
        if (view.getId() == R.id.btn_left) {

            HashMap<String, String> MAINhashMap = new HashMap<String, String>();

            MAINhashMap.put("UserID", (String) util.LoginCacheRead().get("id"));

            // Logout: auto-login is turned off, the login state is blanked and then rewritten with
            // the stored ID and PW, any RemoteMains connection is closed, and LoginMain is brought
            // to the top while this screen finishes.
            runOnUiThread(new Runnable(){
                public void run() {
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                    setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
                    editor = setting.edit();
                    editor.putBoolean("Auto_Login_enabled", false);
                    editor.commit();

                    util.setLoginState("0", "T", "", "","");

                    String ID = Utils.loadString(getApplicationContext(), "ID");
                    String PW = Utils.loadString(getApplicationContext(), "PW");
                    MyGlobals.ID2 = ID;
                    MyGlobals.PW2 = PW;

                    // Closes the remote screen's connection and drops the static reference before
                    // returning to login.
                    if(BaseActivity.remoteMains != null){
                        BaseActivity.remoteMains.disconnServer(false, false);
                        BaseActivity.remoteMains = null;
                    }
                    String encodingID = (String) util.LoginCacheRead().get("encodingUserid");

                    util.setLoginState("0", "T", ID, PW, encodingID);

                    Intent intent = new Intent(DeviceState.this, LoginMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            });

        }

        if (view.getId() == R.id.btn_wifi) {

            LocationManager mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // On API 23 and above the GPS provider must be on before Wi-Fi setup. Otherwise the
            // user is sent to location settings with request code GPS_SETTING, and onActivityResult
            // continues from there.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                    AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
                    alert.setTitle(R.string.agree_alert);
                    alert.setMessage(R.string.alert_location_on);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent gpsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            gpsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The result comes back through onActivityResult under GPS_SETTING.
                            startActivityForResult(gpsIntent, GPS_SETTING);
                        }
                    });
                    alert.setNegativeButton(R.string.cancle, null);
                    alert.setCancelable(false);
                    alert.show();
                }else{
                    NextActivity();
                }
            }else{
                NextActivity();
            }
        }
        // boilerStr is reset before connecting. The check then runs on a new thread that reads
        // mState as written by the MQTT callback.
        if (view.getId() == R.id.btn_boiler_status) {
            if(BaseActivity.homeStates != null)
                BaseActivity.homeStates.boilerStr = 0;


            new Thread(new Runnable() {
                @Override public void run()
                {

                    Log.e(AWSIotMqttClientStatus.Connected+ " :" , mState);
                    Log.e("!!!!" , mState.equals(AWSIotMqttClientStatus.Connected)+"");
                    // If the state is anything but Connected, the tap does nothing and shows no
                    // message.
                    if(mState.equals(AWSIotMqttClientStatus.Connected.toString())){
                        connectAwsIoT();
                    }

                }}).start();
        }
    }

    /**
     * Calls goNext only for types "001", "002", "003" and "011"; any other type does nothing.
     * homeStates and its thingsType must already be set by requestGatewayList.
     */
    public void connectAwsIoT() {
        if (homeStates.thingsType.equals("001")) {
            goNext();

        } else if (homeStates.thingsType.equals("002") || homeStates.thingsType.equals("003")) {

            goNext();
        } else if (homeStates.thingsType.equals("011")) {
            goNext();
        }
    }
    /**
     * Same logout sequence as the back button in btnClick, without the PROCESS_END message and
     * without closing RemoteMains.
     */
    public void  onBackPressed(){
        setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = setting.edit();
        editor.putBoolean("Auto_Login_enabled", false);
        editor.commit();

        util.setLoginState("0", "T", "", "","");

        String ID = Utils.loadString(getApplicationContext(), "ID");
        String PW = Utils.loadString(getApplicationContext(), "PW");
        MyGlobals.ID2 = ID;
        MyGlobals.PW2 = PW;

        String encodingID = (String) util.LoginCacheRead().get("encodingUserid");

        util.setLoginState("0", "T", ID, PW, encodingID);

        Intent intent1 = new Intent(DeviceState.this, LoginMain.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent1);
        finish();
    }
    /**
     * Deregisters only after the user confirms the dialog. The user ID comes from the login
     * cache's "id" entry.
     */
    public void postJoinOutData(View v){

        AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);


        alert.setTitle(R.string.login_lnfo_drop_title);
        alert.setMessage( getString(R.string.login_lnfo_drop_content_alertdialog));

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                final HashMap<String, String> parameters = new HashMap<String, String>();
                HashMap<String, Object> autologindata = util.LoginCacheRead();
                parameters.put("userID",(String)autologindata.get("id"));

                final RequestDeregisterUser deregisterUser = new RequestDeregisterUser();

                deregisterUser.userID = parameters.get("userID");

                AsyncTask<RequestDeregisterUser, Void, ResponseDeregisterUser> deregisterUserTask = new AsyncTask<RequestDeregisterUser, Void, ResponseDeregisterUser>() {
                    @Override
                    protected ResponseDeregisterUser doInBackground(RequestDeregisterUser... params) {
                        try {
                            // Any failure becomes null, which onPostExecute reports with the
                            // generic error alert.
                            return LambdaHelper.getInterface().DeregisterUser(params[0]);

                        } catch (LambdaFunctionException lfe) {
                            return null;
                        } catch (Exception e) {
                            Logs.e("Exception"+e);
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(ResponseDeregisterUser result) {
                        // PROCESS_END is sent on every outcome, pairing with the PROCESS_START sent
                        // after the task starts.
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

                        if(result == null){
                            alert(getString(R.string.loginMain_error_else));
                            return;
                        }

                        // Code 0 shows a server toast, 1 and 2 show a failure toast, and 3 means
                        // success. Codes 201 to 203 show the server's own message; any other code
                        // shows the generic error.
                        if(result.successCode == 0){
                            MainApp.showToastShort(getString(R.string.register_check_no_server));
                        }else if(result.successCode == 1){
                            MainApp.showToastShort(getString(R.string.join_out_failed));

                        }else if(result.successCode == 2 ){
                            MainApp.showToastShort(getString(R.string.join_out_failed));

                        }else if(result.successCode == 3){
                            setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
                            editor = setting.edit();
                            // Putting null removes these keys, so the saved login is erased before
                            // LoginMain opens with the "logout_data" extra.
                            editor.putString("ID", null);
                            editor.putString("PW", null);
                            editor.putBoolean("Auto_Login_enabled", false);
                            editor.commit();
                            MyGlobals.ID2 = null;
                            MyGlobals.PW2 = null;

                            Intent intent = new Intent(DeviceState.this, LoginMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("logout_data", "logout_data");
                            startActivity(intent);
                            finish();
                            MainApp.showToastShort(getString(R.string.join_out_success));

                        }else if(result.successCode == 201 || result.successCode == 202 || result.successCode == 203){
                            alert(result.message);
                        }else{
                            alert(getString(R.string.loginMain_error_else));
                        }
                    }
                };
                deregisterUserTask.execute(deregisterUser);
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

            }
        });
        alert.setNegativeButton(R.string.cancle, null);
        alert.setCancelable(false);

        alert.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationManager mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (requestCode == GPS_SETTING && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            NextActivity();
        }
    }

    private void NextActivity(){
        // Set before the dialog. Confirming clears it before WiFiListActivity opens. Cancelling
        // leaves it true, so later resumes skip the refresh until onNewIntent or the refresh
        // button.
        isNewIntent = true;
        String user_model = Utils.loadString(getApplicationContext(), "USER_MODEL");

        AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
        // The message depends on two things: whether the API level is Q or higher, and whether
        // USER_MODEL is "4".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            alert.setTitle(R.string.agree_alert);

            if("4".equals(user_model)){
                alert.setMessage(R.string.device_wifi_up_Q_version_2);
            }else{
                alert.setMessage(R.string.device_wifi_up_Q_version_1);
            }
        }else{
            alert.setTitle(R.string.agree_alert);
            if("4".equals(user_model)){
                alert.setMessage(R.string.device_wifi_find_content2);
            }else{
                alert.setMessage(R.string.device_wifi_find_content1);
            }
        }


        alert.setPositiveButton(R.string.device_id_next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // On Q and above the phone must already be joined to the device's access point: an
                // SSID starting with "NR" and exactly nine characters long, for example
                // "NR1234567". The SSID is read a second time before the error dialog appears.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String ssid = getWiFiSSID(LoginRegisters.activity);
                    Log.e("ssid!!!2" , ssid);
                    if( ssid.startsWith("NR") && ssid.length() == 9 ) {
                        isNewIntent = false;
                        Intent i = new Intent(DeviceState.this, WiFiListActivity.class);
                        i.putExtra("status","connect");
                        startActivity(i);
                    }else{

                        ssid = getWiFiSSID(LoginRegisters.activity);
                        Log.e("ssid!!!3" , ssid);
                        if( ssid.startsWith("NR") && ssid.length() == 9  ) {
                            isNewIntent = false;
                            Intent i = new Intent(DeviceState.this, WiFiListActivity.class);
                            i.putExtra("status","connect");
                            startActivity(i);
                        } else{

                            AlertDialog.Builder alert = Utils.getOSDefaultDialog( DeviceState.this );
                            alert.setTitle(R.string.agree_alert);
                            alert.setMessage(R.string.rc_not_apmode_chcek_rc_status);
                            alert.setPositiveButton(R.string.popup_title_noti, null);
                            alert.setCancelable(false);
                            alert.show();

                        }
                    }
                }else {
                    // Below Q, the Wi-Fi list opens without any SSID check.
                    isNewIntent = false;
                    Intent i = new Intent(DeviceState.this, WiFiListActivity.class);
                    i.putExtra("status","connect");
                    startActivity(i);
                }
            }
        });
        alert.setNegativeButton(R.string.cancle, null);
        alert.setCancelable(false);

        alert.show();
    }
    /**
     * Tries WifiManager's SSID first and falls back to the active network's extra info. Returns an
     * empty string when neither yields a value, and may return null when the extra info is null.
     */
    public String getWiFiSSID(Context context) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifiManager.getConnectionInfo();

        if (!TextUtils.isEmpty(wi.getSSID())) {
            ssid = wi.getSSID();
        }

        if (TextUtils.isEmpty(ssid)) {

            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (null != activeNetwork) {
                if (activeNetwork.isConnected()) {
                    ssid = activeNetwork.getExtraInfo();
                }
            }
        }

        // Removes the quotes the system puts around SSIDs, so "\"NR1234567\"" becomes NR1234567
        // for the prefix and length checks.
        if (ssid != null && ssid.length() > 0)
            return ssid.replaceAll("\"", "");
        else
            return ssid;
    }

    @Override
    public void subscribeMessage(String messageTopic, String message) {

    }
}
