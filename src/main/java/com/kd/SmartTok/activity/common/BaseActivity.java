/*
 * Base screen for the app's session-bound activities, built on CommonActivity's shared handler and
 * activity list. Static fields hold state that every subclass shares: the foreground activity (set
 * in onResume), the command objects, the home state and the disconnect and timeout flags.
 * OnReceived cancels any pending updateTimer and schedules PROCESS_END, so incoming data closes
 * the progress dialog. If updateTimer does run, it ends the session through disconnServer.
 * disconnServer clears the command objects and then either finishes every tracked activity or
 * sends the foreground screen to DeviceState, publishing an MQTT status/end request when asked.
 * The class also rebuilds room labels, picks the server URL and offers alert and confirm dialogs.
 */
package com.kd.SmartTok.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.login.DeviceState;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.activity.tabs.setting.login.RemoteSettingLogin;
import com.kd.SmartTok.application.MainApplication;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.message.mqtt.Request1stStatus;
import com.kd.SmartTok.aws.message.mqtt.Request2ndStatus;
import com.kd.SmartTok.common.Constants;
import com.kd.SmartTok.server.Commands;
import com.kd.SmartTok.server.Commands2nd;
import com.kd.SmartTok.server.HomeStates2nd;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.net.Socket;
import java.util.ArrayList;

public class BaseActivity extends CommonActivity {
    public static final String ACTION_DATA_RECEIVED = "android.intent.action.ACTION_DATE_RECEIVED";
    /**
     * Set by onResume and cleared after disconnServer redirects to DeviceState; disconnServer
     * finishes and redirects from whatever screen it holds.
     */
    public static Activity activity = null;

    public static Commands commands1st = null;

    public static Commands2nd commands2nd = null;


    public static Socket socket;


    public static RemoteMains remoteMains = null;
    public static HomeStates2nd homeStates = null;
    public MainApplication MainApp;
    public View sView = null;
    public SharedPreferences prefs = null;
    public boolean isRefresh = false;
    public boolean isPaused = false;
    public long startSessionTimeMillis = 0;
    /**
     * Default labels for eight rooms; reloadRooms replaces the array with one sized from
     * homeStates.roomCnt.
     */
    public String[] roomName = {"\uac70\uc2e4", "\ubc291", "\ubc292", "\ubc293", "\ubc294", "\ubc295", "\ubc296",
            "\ubc297"};
    public int[] room = {0, 1, 2, 3, 4, 5, 6, 7};
    public int roomSelectedIdx = 0;

    public static String popupMsg = null;
    public static String ErrorpopupMsg = null;
    /**
     * Both flags are copied into the DeviceState intent by disconnServer and reset to false right
     * after, so each value reaches only one redirect.
     */
    public static boolean isDisconnect = false;
    public static boolean isTimeout = false;
    public String thingsType;
    public String deviceID;
    public Runnable runnableSessionTimeout;
    public boolean NRMRoomNameSetting = false;

    /**
     * When it runs, it marks a disconnect that is not a timeout and ends the session without exit,
     * which leads to DeviceState. OnReceived and disconnServer remove it from m_CommonHandler;
     * this class never posts it.
     */
    public Runnable updateTimer = new Runnable() {
        public void run() {

            isDisconnect = true;
            isTimeout = false;
            disconnServer(false, false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sView = getWindow().getDecorView();
        this.MainApp = (MainApplication) getApplication();
        this.prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Makes this screen the one disconnServer will finish and replace.
        activity = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;

    }

    /**
     * Needs a non-null homeStates. One resource label is added per room, up to eight because
     * roomint has eight entries; a roomCnt of 0 or less leaves the list empty.
     */
    public void reloadRooms() {
        ArrayList<String> list = new ArrayList<String>();
        int[] roomint = new int[]{
                R.string.living_room,
                R.string.room1,
                R.string.room2,
                R.string.room3,
                R.string.room4,
                R.string.room5,
                R.string.room6,
                R.string.room7};
        if (homeStates.roomCnt > 0) {
            for (int ic = 0; ic < homeStates.roomCnt; ic++) {
                list.add(getString(roomint[ic]));
                if (list.size() == 8) {
                    break;
                }
            }

        }

        // For thingsType "011" with more than one room, an all-rooms label goes first and shifts
        // the others down one place. For example, roomCnt 3 gives all-rooms, living room, room1,
        // room2, which can make the list nine entries long.
        if (homeStates.thingsType.equals("011")) {
            if (homeStates.roomCnt > 1) {
                list.add(0, getString(R.string.all_room));
                room = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
            }
        }

        roomName = list.toArray(new String[list.size()]);
        // Records that roomName now comes from homeStates rather than the defaults.
        NRMRoomNameSetting = true;
    }


    // message to activity
    public void OnReceived(String data, String topic) {
        // Removal repeats until hasCallbacks reports none, so no queued updateTimer survives data
        // arriving.
        if (m_CommonHandler.hasCallbacks(updateTimer)) {
            do {
                m_CommonHandler.removeCallbacks(updateTimer);
            } while (m_CommonHandler.hasCallbacks(updateTimer));
        }
        // Closes the progress dialog 100 ms later through the handler. A PROCESS_START handled
        // first while a dialog is showing removes this pending PROCESS_END, which keeps the dialog
        // up.
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
    }

    // Ends the session; either exits the app or returns to the device state screen.
    synchronized public void disconnServer(final boolean isExitApp, final boolean exit) {
        m_CommonHandler.removeCallbacks(updateTimer);
        // With exit, the dialog is closed and the logout and MQTT disconnect run on a new thread,
        // so the caller's thread does not wait on network calls.
        if (exit) {
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogoutMQTTEnd();
                    AWSIoTMqttHelper.getInstance().disconnect();
                    Logs.e("Disconnect AWSIoTMqttHelper.");
                }
            }).start();
        }

        try {
            commands1st = null;
            commands2nd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        runnableSessionTimeout = null;

        // With isExitApp, the logout runs on the caller's thread, and then every activity in
        // CommonActivity's list is finished before MQTT disconnects.
        if (isExitApp) {
            LogoutMQTTEnd();
            exitAllActivity();
            AWSIoTMqttHelper.getInstance().disconnect();
            Logs.e("Disconnect AWSIoTMqttHelper.");
        } else {
            if (activity != null && !activity.isFinishing()) {
                // A RemoteSettingLogin screen stays open unless exit is true, and a DeviceState
                // screen is never replaced by another DeviceState.
                if (exit || !(activity instanceof RemoteSettingLogin)) {
                    if (!(activity instanceof DeviceState)) {
                        try {
                            activity.finish();

                            Intent i = new Intent(BaseActivity.this, DeviceState.class);
                            // CLEAR_TOP with SINGLE_TOP reuses a DeviceState already in the task
                            // and drops the activities above it, instead of stacking a new copy.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("isTimeout", isTimeout);
                            i.putExtra("isDisconnect", isDisconnect);
                            isDisconnect = false;
                            isTimeout = false;
                            activity.startActivity(i);

                            // Cleared so that a second call before the next onResume finds no
                            // activity and skips the redirect.
                            activity = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Publishes a JSON status/end request for device types "001", "002", "003" and "011"; any
     * other type publishes nothing. The device ID is split at fixed positions: characters 0 to 11
     * become macAddress and 12 to 15 additionalValue. An ID shorter than 16 characters therefore
     * makes substring throw StringIndexOutOfBoundsException.
     */
    private void LogoutMQTTEnd() {
        if (AWSIoTMqttHelper.getDeviceType().equals("001")) {
            Request1stStatus payload = new Request1stStatus();
            // Appending the current time in milliseconds gives each request its own session ID.
            payload.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
            // Only type "001" prefixes the client ID with "mobile-"; the other types send it bare.
            payload.clientID = "mobile-" + AWSIoTMqttHelper.getClientId();
            payload.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status/end");
            payload.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res/end");
            payload.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0, 12);
            payload.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12, 16);

            AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status/end"), new Gson().toJson(payload));

        } else if (AWSIoTMqttHelper.getDeviceType().equals("002") || AWSIoTMqttHelper.getDeviceType().equals("003")) {
            Request2ndStatus payload2nd = new Request2ndStatus();
            payload2nd.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
            payload2nd.clientID = AWSIoTMqttHelper.getClientId();
            payload2nd.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status/end");
            payload2nd.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res/end");
            payload2nd.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0, 12);
            payload2nd.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12, 16);

            Logs.e("payload2nd : " + payload2nd);
            AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status/end"), new Gson().toJson(payload2nd));

        } else if (AWSIoTMqttHelper.getDeviceType().equals("011")) {
            Request2ndStatus payload2nd = new Request2ndStatus();
            payload2nd.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
            payload2nd.clientID = AWSIoTMqttHelper.getClientId();
            payload2nd.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status/end");
            payload2nd.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res/end");
            payload2nd.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0, 12);
            payload2nd.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12, 16);
            Logs.e("payload2nd : " + payload2nd);
            AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status/end"), new Gson().toJson(payload2nd));

        }
    }


    /**
     * Returns Constants.SERVER_URL with its host chosen by branch, followed by cmd. Only the first
     * matching branch applies: USER_MODEL "2", "3" or "4" wins even when thingsType is "001".
     * Otherwise a null homeStates or thingsType "001" selects the other host.
     */
    public String getConnectUrl(String cmd) {

        String url = Constants.SERVER_URL;
        String usermodel = Utils.loadString(getApplicationContext(), "USER_MODEL");
        Utils.loadString(getApplicationContext(), "GATEWAY_SERVER_IP");
        Utils.loadString(getApplicationContext(), "GATEWAY_SERVER_PORT");
        if ("2".equals(usermodel) || "3".equals(usermodel) || "4".equals(usermodel)) {
            url = url.replace("api2.vendor.example", "api2.vendor.example");
        } else if (homeStates == null || homeStates.thingsType.equals("001")) {
            url = url.replace("api2.vendor.example", "api.vendor.example");
        } else {
            url = url.replace("api2.vendor.example", "api2.vendor.example");
        }
        return url + cmd;
    }

    /**
     * Not cancelable; the single OK button has no listener and only closes the dialog.
     */
    public void alert(String message) {
        AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
        alert.setTitle(R.string.agree_alert);
        alert.setMessage(message);
        alert.setNegativeButton(R.string.ok, null);
        alert.setCancelable(false);
        alert.create();
        alert.show();
    }


    /**
     * The overloads fill in defaults down to the four-argument form: the title becomes agree_alert
     * and the cancel listener null, so Cancel only closes the dialog.
     */
    public void confirm(final String message, DialogInterface.OnClickListener onOkListener) {
        confirm(message, onOkListener, null);
    }


    public void confirm(final String message, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {
        confirm(getString(R.string.agree_alert), message, onOkListener, onCancelListener);
    }

    /**
     * Not cancelable, so Back does not close it; the user must press OK or Cancel.
     */
    public void confirm(final String title, final String message, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {
        AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, onOkListener);
        builder.setNegativeButton(R.string.cancle, onCancelListener);
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

}
