/*
 * Runs the account recovery screen, which has two forms: one looks up a user ID from a user name
 * and a 16-character device ID, and the other resets a password from ID, name, device ID and a new
 * password typed twice. Each form is checked locally, then sent to an AWS Lambda function through
 * LambdaHelper on an AsyncTask, and the result code is shown as a toast or dialog. The device ID
 * comes from a Wi-Fi flow: a request button checks location, shows instructions and opens
 * WiFiListActivity, and onResume then copies MyGlobals.DEVICE_ID into the field chosen by
 * deviceIdx. The saved USER_MODEL setting decides whether device IDs can be typed by hand and
 * which help and instruction texts appear.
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
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.helper.LambdaHelper;
import com.kd.SmartTok.aws.message.lambda.RequestChangePassword;
import com.kd.SmartTok.aws.message.lambda.RequestFindUserID;
import com.kd.SmartTok.aws.message.lambda.ResponseChangePassword;
import com.kd.SmartTok.aws.message.lambda.ResponseFindUserID;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.util.HashMap;

/**
 * Uses sView, m_CommonHandler, PROCESS_START, PROCESS_END and GPS_SETTING, which it inherits
 * rather than declares.
 */
public class LoginFind extends BaseActivity {

    /**
     * findName and pid belong to the find-ID form; id, uname, ppid, pw and pwok belong to the
     * change-password form, as the view IDs read in btnClick show.
     */
    EditText findName, pid, id, uname, ppid, pw, pwok;
    LinearLayout lly_login_find1, lly_login_find2;
    String did = "";
    /**
     * Selects the field onResume fills with the device ID: 0 for pid, 1 for ppid. The starting
     * value 3 matches neither, so nothing is written until a request button sets it.
     */
    public int deviceIdx = 3;
    /**
     * Reassigned from the form each time the change button is pressed.
     */
    String changeID, changeName, changeDID, changePW, changePWOK;
    /**
     * Holds the user ID from the last successful lookup, for the result dialog.
     */
    private String idResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.a_login_find);

        lly_login_find1 = (LinearLayout) this.findViewById(R.id.lly_login_find1);
        lly_login_find2 = (LinearLayout) this.findViewById(R.id.lly_login_find2);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);
        ((TextView) this.findViewById(R.id.txt_model_title)).setText(R.string.find_main_title);
        ((Button) this.findViewById(R.id.btn_right)).setText(R.string.btn_close);
        
        findName = (EditText) findViewById(R.id.findName);
        pid = (EditText) findViewById(R.id.findDID);
        id = (EditText) findViewById(R.id.changeID);
        uname = (EditText) findViewById(R.id.changeName);
        ppid = (EditText) findViewById(R.id.changeDID);
        pw = (EditText) findViewById(R.id.changePW);
        pwok = (EditText) findViewById(R.id.changePWOK);

        // setFilters replaces any filters set in the layout, so these filters alone limit what
        // each field accepts.
        findName.setFilters(new InputFilter[]{Utils.filterAlphaNumKor});
        pid.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        id.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        uname.setFilters(new InputFilter[]{Utils.filterAlphaNumKor});
        ppid.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        pw.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        pwok.setFilters(new InputFilter[]{Utils.filterAlphaNum});

        
        // Device ID fields start out read-only, so by default they are filled only by onResume
        // after the Wi-Fi flow.
        pid.setFocusable(false);
        ppid.setFocusable(false);

        // "0" and "1" hide both layouts and allow typing the device ID, while "2", "3" and "4"
        // show them. Any other value, or none, keeps the layouts as inflated and the device ID
        // fields read-only.
        String login = Utils.loadString(getApplicationContext(), "USER_MODEL");
		if ("0".equals(login) || "1".equals(login)) {
			lly_login_find1.setVisibility(View.GONE);
			lly_login_find2.setVisibility(View.GONE);

			// setFocusable(false) also turned off touch-mode focus, so both flags must be set back
			// for a tap to focus the field and open the keyboard.
			pid.setFocusable(true);
			pid.setFocusableInTouchMode(true);
			ppid.setFocusable(true);
			ppid.setFocusableInTouchMode(true);
			pid.setLongClickable(true);
			ppid.setLongClickable(true);
		}

        if ("2".equals(login) || "3".equals(login) || "4".equals(login))
		{
			lly_login_find1.setVisibility(View.VISIBLE);
			lly_login_find2.setVisibility(View.VISIBLE);
		}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A single tap anywhere on the screen closes the soft keyboard of whatever view has focus.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
    });

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first show and again after WiFiListActivity or the location settings close. If
        // DEVICE_ID is null, setText(null) empties the chosen field.
        if (deviceIdx == 0) {
            pid.setText(MyGlobals.DEVICE_ID);
        }
        if (deviceIdx == 1) {
            ppid.setText(MyGlobals.DEVICE_ID);
        }
    }

    /**
     * Receives clicks for this screen's buttons and branches on the view ID. The close branch has
     * no return, but its ID matches none of the later checks, so nothing else runs.
     */
    public void btnClick(View v) {
        if (v.getId() == R.id.btn_right) {
            // Clearing the shared device ID keeps a value picked here from reaching the screens
            // that follow.
            MyGlobals.DEVICE_ID = null;
            Intent i = new Intent(LoginFind.this, LoginMain.class);
            // CLEAR_TOP with SINGLE_TOP reuses the LoginMain already in the back stack and removes
            // the activities above it, instead of stacking a new copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MyGlobals.DEVICE_ID = null;
            startActivity(i);
            finish();
        }

        String login = Utils.loadString(getApplicationContext(), "USER_MODEL");
        if (v.getId() == R.id.id_find_request || v.getId() == R.id.id_find_reques2) {
            // This records which request button started the lookup, also when it goes on from the
            // location settings, so onResume later writes the device ID into the matching form.
            deviceIdx = 0;
            if (v.getId() == R.id.id_find_reques2)
                deviceIdx = 1;
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // From Android M on, GPS must be on before the Wi-Fi search. Older versions go
            // straight to NextActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
                    // Posts PROCESS_END, the same message each server reply posts when it
                    // finishes.
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100L);
                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                    builder.setTitle(R.string.agree_alert);
                    builder.setMessage(R.string.alert_location_on);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The reply comes back in onActivityResult under GPS_SETTING, which
                            // continues the flow there.
                            startActivityForResult(intent, GPS_SETTING);
                        }
                    });
                    builder.setNegativeButton(R.string.cancle, null);
                    builder.setCancelable(false);
                    builder.show();
                    // Stops here while the dialog is open. If the user cancels, deviceIdx keeps
                    // its new value but nothing else happens.
                    return;
                }
            }
            NextActivity();
        }

        if (v.getId() == R.id.id_find_help || v.getId() == R.id.pw_find_help) {
            AlertDialog.Builder Popup = Utils.getOSDefaultDialog(this);
            Popup.setTitle(getString(R.string.agree_alert));
            // Model "4" gets its own help text, and every other model shares one.
            if("4".equals(login))
                Popup.setMessage(getString(R.string.login_find40D_help));
            else
                Popup.setMessage(getString(R.string.login_find_help));
            Popup.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            Popup.setCancelable(false);
            Popup.show();
        }

        if (v.getId() == R.id.btn_find_id) {

            String userName = Utils.getText(sView, R.id.findName);
            String deviceID = Utils.getText(sView, R.id.findDID);

            // Checks run in order: name present, device ID present, then device ID exactly 16
            // characters. A 15-character ID, for example, shows the product_length toast and sends
            // nothing.
            if (Utils.isNull(userName)) {
                MainApp.showToastShort(getString(R.string.find_id));
                return;
            } else if (Utils.isNull(deviceID)) {
                MainApp.showToastShort(getString(R.string.find_did));
                return;
            } else if (deviceID.length() != 16) {
                MainApp.showToastShort(getString(R.string.product_length));
                return;
            }

            // The map only carries the two values into the request fields. Its keys are not used
            // again.
            HashMap<String, String> jsonValues = new HashMap<>();
            jsonValues.put("userName", userName);
            jsonValues.put("deviceID", deviceID);


            RequestFindUserID request = new RequestFindUserID();
            request.userName = jsonValues.get("userName");
            request.deviceID = jsonValues.get("deviceID");

            // Runs the Lambda call off the UI thread. Any exception is logged and turned into
            // null, which onPostExecute reports as a server failure.
            AsyncTask<RequestFindUserID, Void, ResponseFindUserID> findTask = new AsyncTask<RequestFindUserID, Void, ResponseFindUserID>() {
                protected ResponseFindUserID doInBackground(RequestFindUserID... params) {
                    try {
                        return LambdaHelper.getInterface().FindUserID(params[0]);
                    } catch (LambdaFunctionException lfe) {
                        Logs.e("Exception" + lfe);
                    } catch (Exception ex) {
                        Logs.e("Exception" + ex);
                    }
                    return null;
                }

                // Runs on the UI thread once the call ends, first ending the progress state, then
                // mapping the code. Code 3 is success with the user ID, 0 and 1 and 2 and 4 map to
                // fixed strings, 201 to 203 show the server's own message text, and any other code
                // or a null reply shows the no-server text.
                protected void onPostExecute(ResponseFindUserID result) {
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100L);

                    if (result != null) {
                        if (result.successCode == 0) {
                            MainApp.showToastShort(getString(R.string.register_check_no_server));
                        } else if (result.successCode == 1) {
                            MainApp.showToastShort(getString(R.string.login_find_check_no_pid));
                        } else if (result.successCode == 2) {
                            MainApp.showToastShort(getString(R.string.device_update_vooked_id));
                        } else if (result.successCode == 3) {
                            idResult = result.response.userID;
                            AlertDialog.Builder builder = Utils.getOSDefaultDialog(LoginFind.this);
                            builder.setTitle(R.string.timeout_title);
                            builder.setMessage(getString(R.string.login_findid_title_title) + " " + idResult.toString());
                            builder.setPositiveButton(R.string.ok, null);
                            builder.setCancelable(false);
                            builder.show();
                            // After a lookup succeeds, the form and the shared device ID are
                            // cleared, so the next onResume does not write the old ID back into
                            // pid.
                            findName.setText(null);
                            pid.setText(null);
                            MyGlobals.DEVICE_ID = null;
                        } else if (result.successCode == 4) {
                            MainApp.showToastShort(getString(R.string.login_find_check_uid));
                        }else if (result.successCode == 201) {
                            MainApp.showToastShort(result.message);
                        }else if (result.successCode == 202) {
                            MainApp.showToastShort(result.message);
                        }else if (result.successCode == 203) {
                            MainApp.showToastShort(result.message);
                        } else {
                            MainApp.showToastShort(getString(R.string.register_check_no_server));
                        }
                    } else {
                        MainApp.showToastShort(getString(R.string.register_check_no_server));
                    }
                }
            };

            findTask.execute(request);

            // PROCESS_START is posted right after the task starts, and every reply path posts
            // PROCESS_END.
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100L);

        }

        if (v.getId() == R.id.btn_change_pw) {

            changeID = Utils.getText(sView, R.id.changeID);
            changeName = Utils.getText(sView, R.id.changeName);
            changeDID = Utils.getText(sView, R.id.changeDID);
            changePW = Utils.getText(sView, R.id.changePW);
            changePWOK = Utils.getText(sView, R.id.changePWOK);

            // Checks run in order: ID present and 4 to 12 characters, name present, device ID
            // present and exactly 16, both passwords present and 6 to 12 characters, then equal.
            // For example, "abc12345" and "abc12346" both pass the length check but fail the
            // match.
            if (Utils.isNull(changeID)) {
                MainApp.showToastShort(getString(R.string.register_id));
                return;
            } else if (changeID.length() < 4 || changeID.length() > 12) {
                MainApp.showToastShort(getString(R.string.register_login_length));
                return;
            } else if (Utils.isNull(changeName)) {
                MainApp.showToastShort(getString(R.string.register_uname));
                return;
            } else if (Utils.isNull(changeDID)) {
                MainApp.showToastShort(getString(R.string.find_did));
                return;
            } else if (changeDID.length() != 16) {
                MainApp.showToastShort(getString(R.string.product_length));
                return;
            } else if (Utils.isNull(changePW)) {
                MainApp.showToastShort(getString(R.string.find_pw));
                return;
            } else if (Utils.isNull(changePWOK)) {
                MainApp.showToastShort(getString(R.string.register_pwok));
                return;
            } else if (changePW.length() < 6 || changePW.length() > 12) {
                MainApp.showToastShort(getString(R.string.register_login_pw_length));
                return;
            } else if (changePWOK.length() < 6 || changePWOK.length() > 12) {
                MainApp.showToastShort(getString(R.string.register_login_pw_length));
                return;
            } else if (!changePW.equals(changePWOK)) {
                MainApp.showToastShort(getString(R.string.register_login_pw_disaccond));
                return;
            }

            HashMap<String, String> jsonValues = new HashMap<>();
            jsonValues.put("UserID", changeID);
            jsonValues.put("UserName", changeName);
            jsonValues.put("DeviceID", changeDID);
            // The Password value sent is the user ID with the new password appended, so ID "user1"
            // and password "pass12" send "user1pass12".
            jsonValues.put("Password", changeID + changePW);


            RequestChangePassword request = new RequestChangePassword();
            request.userID = jsonValues.get("UserID");
            request.userName = jsonValues.get("UserName");
            request.deviceID = jsonValues.get("DeviceID");
            request.password = jsonValues.get("Password");

            AsyncTask<RequestChangePassword, Void, ResponseChangePassword> changeTask = new AsyncTask<RequestChangePassword, Void, ResponseChangePassword>() {
                protected ResponseChangePassword doInBackground(RequestChangePassword... params) {
                    try {
                        return LambdaHelper.getInterface().ChangePassword(params[0]);
                    } catch (LambdaFunctionException lfe) {
                        Logs.e("Exception" + lfe);
                    } catch (Exception ex) {
                        Logs.e("Exception" + ex);
                    }
                    return null;
                }

                // Unlike the lookup, code 2 has no branch and falls to the no-server text, and 201
                // to 203 show local strings, not the server's message.
                protected void onPostExecute(ResponseChangePassword result) {
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100L);
                    if (result != null) {
                        if (result.successCode == 0) {
                            MainApp.showToastShort(getString(R.string.register_check_no_server));
                        } else if (result.successCode == 1) {
                            MainApp.showToastShort(getString(R.string.register_check_no_pid));
                        } else if (result.successCode == 3) {

                            AlertDialog.Builder builder = Utils.getOSDefaultDialog(LoginFind.this);
                            builder.setTitle(R.string.timeout_title);
                            builder.setMessage(R.string.change_success_alert);
                            builder.setCancelable(false);
                            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();

                            // A successful change empties both forms and the shared device ID, so
                            // neither device ID field is refilled on the next resume.
                            id.setText(null);
                            uname.setText(null);
                            ppid.setText(null);
                            pw.setText(null);
                            pwok.setText(null);
                            findName.setText(null);
                            pid.setText(null);
                            MyGlobals.DEVICE_ID = null;
                        } else if (result.successCode == 4) {
                            MainApp.showToastShort(getString(R.string.login_find_check_uid));
                        } else if (result.successCode == 201) {
                            MainApp.showToastShort(getString(R.string.loginMain_error201));
                        }else if (result.successCode == 202) {
                            MainApp.showToastShort(getString(R.string.loginMain_error202));
                        }else if (result.successCode == 203) {
                            MainApp.showToastShort(getString(R.string.loginMain_error203));
                        } else {
                            MainApp.showToastShort(getString(R.string.register_check_no_server));
                        }

                    } else {
                        MainApp.showToastShort(getString(R.string.register_check_no_server));
                    }
                }
            };

            changeTask.execute(request);

            // Same order as the lookup: the task is started first, then PROCESS_START is queued.
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100L);

        }

    }

    /**
     * Only the GPS_SETTING reply is handled. If the user returns without turning GPS on, the flow
     * stops and the request button must be pressed again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if ( requestCode == GPS_SETTING ) {
            if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                NextActivity();
            }
        }
    }

    /**
     * Shows the device search instructions and, on "next", opens WiFiListActivity with status
     * "findid". The text depends on whether the system is Android Q or later and on whether the
     * model is "4".
     */
    private void NextActivity() {

        String login = Utils.loadString(getApplicationContext(), "USER_MODEL");
        AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            builder.setTitle(R.string.agree_alert);
            if("4".equals(login))
                builder.setMessage(R.string.device_wifi_up_Q_version_2);
            else
                builder.setMessage(R.string.device_wifi_up_Q_version_1);
        } else {
            builder.setTitle(R.string.agree_alert);
            if("4".equals(login))
                builder.setMessage(R.string.device_wifi_find_content2);
            else
                builder.setMessage(R.string.device_wifi_find_content1);
        }
        builder.setPositiveButton(R.string.device_id_next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    // On Android Q and later, the phone must already be on a Wi-Fi network whose
                    // SSID starts with "NR" and is exactly 9 characters. "NR1234567" passes, while
                    // "NR12345" fails both reads and shows the not-in-AP-mode dialog.
                    String ssid = getWiFiSSID(LoginRegisters.activity);
                    Log.e("ssid!!!2", ssid);

                    if(ssid.startsWith("NR") && ssid.length()==9) {
                        Intent intent = new Intent(LoginFind.this, WiFiListActivity.class);
                        intent.putExtra("status", "findid");
                        startActivity(intent);
                    }else{
                        // The SSID is read a second time, so a connection that has just finished
                        // can still pass before the error dialog is shown.
                        String ssid1 = getWiFiSSID(LoginRegisters.activity);
                        Log.e("ssid!!!3", ssid1);
                        if(ssid1.startsWith("NR") && ssid1.length()==9) {
                            Intent intent = new Intent(LoginFind.this, WiFiListActivity.class);
                            intent.putExtra("status", "findid");
                            startActivity(intent);
                        }else {
                            AlertDialog.Builder builder = Utils.getOSDefaultDialog(LoginFind.this);
                            builder.setTitle(R.string.agree_alert);

                            builder.setMessage(R.string.rc_not_apmode_chcek_rc_status);
                            builder.setPositiveButton(R.string.popup_title_noti, null);
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                }else{
                    // Before Android Q, there is no SSID check, and WiFiListActivity opens at
                    // once.
                    Intent intent = new Intent(LoginFind.this, WiFiListActivity.class);
                    intent.putExtra("status", "findid");
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.cancle, null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns the current Wi-Fi SSID with every double quote removed, or the empty string when
     * neither source has one. WifiInfo reports a quoted name, so "\"NR1234567\"" becomes
     * NR1234567, 9 characters, which passes the check in NextActivity.
     */
    public String getWiFiSSID(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String ssid = "";
        if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
            ssid = wifiInfo.getSSID();
        }
        if (!TextUtils.isEmpty(ssid)) {
        } else {
            // Fall back to the active network's extra info when WifiInfo has no SSID
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // With no active or connected network, ssid stays empty.
            if (networkInfo == null || !networkInfo.isConnected()) {
            } else {
                ssid = networkInfo.getExtraInfo();
            }
        }
        if (ssid != null && ssid.length () > 0)
        {
            // replaceAll removes every quote mark, not only the surrounding pair.
            if ( ssid.contains("\"") )
                ssid = ssid.replaceAll("\"","");
        }
        return ssid;
    }
}
