/*
 * Fetches heating device status for a home-screen widget and turns it into display rows for
 * UpdateReceiver. request checks connectivity, the widget type and the stored credentials, then
 * posts the user and device IDs as JSON. Its response callback reads successCode, parses one or
 * several status records into the shared static states list, remaps each mode code and converts
 * it, through makeDevice, into string and drawable resource ids for the RefreshListener. Early
 * exits hand the listener either the cached list from UpdateReceiver or null, and refresh returns
 * fixed sample rows.
 */
package widget.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.common.Constants;
import com.kd.SmartTok.server.network.NetWorkCheckAsyncTask;
import com.kd.SmartTok.server.network.http.ExHttpURLConnection;
import com.kd.SmartTok.utils.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import widget.RequestWidgetStatus;
import widget.base.DeviceStates;
import widget.base.ResultDeviceStates;
import widget.base.ResultNRMDeviceStates;
import widget.base.UpdateReceiver;

public class RefreshDevice {

    /**
     * Log tag; request itself logs through Logs and Log with literal tags.
     */
    public static String TAG = "RefreshDevice";
    /**
     * Built from Constants.SERVER_URL; request posts to Constants.WIDGET_STATUS_URL instead, for
     * both widget types.
     */
    public static String WIDGET_STATUS_ONLY_ROOM = Constants.SERVER_URL + "/mobile_widget_room_info.asp";
    public static String WIDGET_STATUS_EACH_ROOM = Constants.SERVER_URL + "/mobile_widget_eachroom_info.asp";
    /**
     * Shared across all calls: the response callback clears and refills it, then reads it to build
     * the device rows, so its contents are only those of the latest response.
     */
    public static ArrayList<DeviceStates> states = new ArrayList<>();
    public static int roomCnt = 1;
    /**
     * Static so the toast Runnable posted to the main looper can read it after OnFinish has set
     * it; 0 also stands for an unreadable successCode.
     */
    public static int resultCode = 0;

    /**
     * Reads the app's default preference file, named after the package plus "_preferences"; gives
     * null when the key was never stored.
     */
    public static String loadString(Context context, String key){
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).getString(key,null);
    }

    /**
     * Blocks the calling thread for up to ten seconds on the connectivity check before any HTTP
     * work starts. The listener may get the cached list (offline, check failed, no widget type),
     * null (credential mismatch, empty response) or a list built from the response, which is empty
     * unless successCode is 5.
     */
    public static void request(final Context context, final RefreshListener mRefreshListener) {
        // Only the value "4" selects the per-room response format; null and every other value use
        // the single-status format.
        String widget_type = loadString(context, "ROOM_TYPE");
        boolean isOnlyRoom;
        if (widget_type == null) {
            isOnlyRoom = true;
        } else if ("4".equals(widget_type)) {
            isOnlyRoom = false;
        } else {
            isOnlyRoom = true;
        }
        NetWorkCheckAsyncTask task = new NetWorkCheckAsyncTask();
        try {
            // get() waits on the AsyncTask result, so a timeout or interruption throws and takes
            // the catch path below.
            boolean isConnect = task.execute(Constants.WIDGET_STATUS_URL).get(10000, TimeUnit.MILLISECONDS);
            if(!isConnect) {
                // Offline: serve the last stored device list instead of querying the server.
                mRefreshListener.OnRefresh(UpdateReceiver.inquiryDeviceList(context));
                return;
            }
        } catch (Exception e) {
            Logs.e("Error : "+e.toString());
            mRefreshListener.OnRefresh(UpdateReceiver.inquiryDeviceList(context));
            return;
        }


        // widget_type may be null here, since the null case above only chose the format; this
        // exits with the cached list before the credential checks.
        if (widget_type == null || TextUtils.isEmpty(widget_type)) {
            mRefreshListener.OnRefresh(UpdateReceiver.inquiryDeviceList(context));
            return;
        }
        // Login data lives in a separate "setting" file, while USER_ID and DEVICE_ID come from the
        // default preferences read by loadString.
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);

        try {
            String  id = RefreshDevice.loadString(context, "USER_ID");
            if (TextUtils.isEmpty(sp.getString("ID", ""))) {
                mRefreshListener.OnRefresh(null);
                return;
            }
            if (TextUtils.isEmpty(sp.getString("PW", ""))) {
                mRefreshListener.OnRefresh(null);
                return;
            }
            // The saved login ID must match the widget's USER_ID, otherwise the widget would show
            // another account's devices; a mismatch, like a missing ID or PW, yields null.
            if (!sp.getString("ID", "").equals(id)) {
                mRefreshListener.OnRefresh(null);
                return;
            }
        } catch (Exception e) {
            mRefreshListener.OnRefresh(null);
            return;
        }
        final boolean isEachRoom = !isOnlyRoom;

        HashMap<String, String> param = new HashMap<>();
        param.put("userID", sp.getString("ID", ""));
        param.put("deviceID", RefreshDevice.loadString(context, "DEVICE_ID"));
        Logs.e("RefreshDevice - https://widget-api.example/prod/status   ? " + param);
        RequestWidgetStatus status = new RequestWidgetStatus();
        status.userID = param.get("userID");
        status.deviceID = param.get("deviceID");

        // The body is the Gson JSON of the param map; the listener is only driven from OnFinish,
        // and OnStart does nothing.
        ExHttpURLConnection.connect(Constants.WIDGET_STATUS_URL, "POST", new Gson().toJson(param), "UTF-8",
                true, new ExHttpURLConnection.ConnectListener() {
                    @Override
                    public void OnStart() {
                    }

                    @Override
                    public void OnFinish(String json, int err_code) {
                        Logs.e("RefreshDevice - " + json);
                        // Null or empty body means no usable answer, so the listener gets null and
                        // no state is touched.
                        if (json == null || json.equals("")) {
                            mRefreshListener.OnRefresh(null);
                            return;
                        }

                        try {
                            JSONObject resultJson = new JSONObject(json);
                            resultCode = resultJson.getInt("successCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable successCode counts as no answer (0), not as the
                            // previous response's code.
                            resultCode = 0;
                        }
                        // Only successCode 5 carries device states to parse. states is static, so
                        // it is emptied first: for any other code the list built below is empty.
                        states.clear();
                        if (resultCode == 5) {

                            Log.e("isEachRoom = ", isEachRoom+"");

                            if (isEachRoom) {
                                ResultNRMDeviceStates result = new Gson().fromJson(json, ResultNRMDeviceStates.class);
                                // The null checks sit in the loop condition, so a response without
                                // status records yields zero states rather than an exception.
                                for (int i = 0; result.response != null && result.response.status != null && i < result.response.status.size(); i ++) {
                                    DeviceStates state = new DeviceStates();

                                    try {
                                        if (result.response != null && result.response.status != null) {
                                            // operationBusy feeds operateMode, which later decides
                                            // the "driving" indicator (value 2).
                                            state.operateMode = result.response.status.get(i).operationBusy;
                                            state.currentMode = result.response.status.get(i).operationMode;
                                            state.currentTemp = result.response.status.get(i).insideTemperature;
                                            state.heatSetTemp = result.response.status.get(i).insideTemperatureSetting;

                                            state.ondolSetTemp = result.response.status.get(i).ondolTemperatureSetting;
                                            state.hotwaterSetTemp = result.response.status.get(i).ondolTemperatureSetting;

                                            Log.e("refreshdevice.java  i= ", "= "+i+" | "+state.operateMode+"| "+state.currentMode+"| "+state.currentTemp+"| "+state.heatSetTemp+"| "+state.ondolSetTemp+"| ");
                                            // Map server operation modes to widget mode codes
                                            if (state.currentMode == 2) {
                                                state.currentMode = 102;
                                            } else if (state.currentMode == 3) {
                                                state.currentMode = 103;
                                            } else if (state.currentMode == 4) {
                                                state.currentMode = 2;
                                            } else if (state.currentMode == 5) {
                                                state.currentMode = 3;
                                            } else if (state.currentMode == 6) {
                                                state.currentMode = 4;
                                            } else if (state.currentMode == 7) {
                                                state.currentMode = 5;
                                            } else if (state.currentMode == 8) {
                                                state.currentMode = 6;
                                            } else if (state.currentMode == 10) {
                                                state.currentMode = 8;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Added outside the try, so a record that failed halfway still
                                    // produces a row with whatever fields were set.
                                    states.add(state);
                                }
                            } else {
                                DeviceStates state = new DeviceStates();
                                // Single-status format: at most one state, added only if every
                                // field read succeeds.
                                ResultDeviceStates result = new Gson().fromJson(json, ResultDeviceStates.class);
                                try {
                                    state.operateMode = result.response.status.operationBusy;
                                    state.currentMode = result.response.status.operationMode;
                                    state.currentTemp = result.response.status.insideTemperature;
                                    state.heatSetTemp = result.response.status.insideTemperatureSetting;
                                    state.ondolSetTemp = result.response.status.ondolTemperatureSetting;
                                    state.hotwaterSetTemp = result.response.status.hotWaterTemperatureSetting;
                                    Log.e("refreshdevice. state =", state.operateMode + "| " + state.currentMode + "| " + state.currentTemp + "| " + state.heatSetTemp + "| " + state.ondolSetTemp + "| " + "widgetType : "+ widget_type);
                                    // Widget type "1" keeps the server's raw mode codes; every
                                    // other type uses the same remapping as the per-room branch.
                                    if (widget_type != null && !"1".equals(widget_type)) {
                                        if (state.currentMode == 2) {
                                            state.currentMode = 102;
                                        } else if (state.currentMode == 3) {
                                            state.currentMode = 103;
                                        } else if (state.currentMode == 4) {
                                            state.currentMode = 2;
                                        } else if (state.currentMode == 5) {
                                            state.currentMode = 3;
                                        } else if (state.currentMode == 6) {
                                            state.currentMode = 4;
                                        } else if (state.currentMode == 7) {
                                            state.currentMode = 5;
                                        } else if (state.currentMode == 8) {
                                            state.currentMode = 6;
                                        } else if (state.currentMode == 10) {
                                            state.currentMode = 8;
                                        }
                                    }
                                    states.add(state);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        try {
                            // Codes below 4 mean no data: a message is shown for 0 to 3 and the
                            // stored device list is cleared. Codes 4 and above skip this, and with
                            // states empty unless the code was 5, the listener still gets an empty
                            // list.
                            if (resultCode < 4) {
                                // Posted to the main looper so the Toast shows whichever thread
                                // delivers OnFinish.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resultCode == 0) {
                                            Toast.makeText(context, R.string.alert_widget_number_0, Toast.LENGTH_SHORT).show();
                                        } else if (resultCode == 1) {
                                            Toast.makeText(context, R.string.alert_widget_number_1, Toast.LENGTH_SHORT).show();
                                        } else if (resultCode == 2) {
                                            Toast.makeText(context, R.string.alert_widget_number_2, Toast.LENGTH_SHORT).show();
                                        } else if (resultCode == 3) {
                                            Toast.makeText(context, R.string.alert_widget_number_3, Toast.LENGTH_SHORT).show();
                                        }
                                        // Runs for every code below 4, including negative ones
                                        // that get no message, so a later offline refresh finds no
                                        // cached devices.
                                        UpdateReceiver.storeDeviceList(context, null);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            Logs.e("exception", e.toString());
                            UpdateReceiver.storeDeviceList(context, null);
                        }


                        // Converts every state into a row; roomNames and states share the same
                        // index.
                        if (mRefreshListener != null) {
                            List<UpdateReceiver.Device> devices = new ArrayList<>();

                            // Room i takes roomNames[i]. There are nine names, so states must hold
                            // at most nine entries or the lookup runs past the array.
                            int[] roomNames = new int[]{R.string.widget_room_name_00,R.string.widget_room_name_01,R.string.widget_room_name_02,R.string.widget_room_name_03,R.string.widget_room_name_04,R.string.widget_room_name_05,R.string.widget_room_name_06,R.string.widget_room_name_07,R.string.widget_room_name_08};

                            Log.e("states.size() = ", states.size()+"");
                            for (int i = 0; i < states.size(); i++) {
                                DeviceStates ds = states.get(i);

                                // Only operateMode 2 shows the running indicator; every other
                                // value leaves operationImage and operationName at 0.
                                boolean isRunning = false;
                                if (ds.operateMode == 2) {
                                    isRunning = true;
                                }
                                int cm = ds.currentMode;
                                Log.e("currentmode. i () = ", ds.currentMode+"");

                                // Defaults are the heating text, plus the heating icon for any
                                // mode except 1. The checks below override them, and several clear
                                // the icon: 102, 103, 2, 5 and 6. Example: server mode 4, remapped
                                // to 2, shows out_on with no icon; server 10, remapped to 8, shows
                                // hotwater and keeps the heating icon.
                                int icon = 0;
                                int mode = R.string.widget_mode_heating;
                                if (cm==1) {
                                    mode = R.string.widget_mode_power_off;
                                }else {
                                    icon = R.drawable.ic_widget_heating;
                                }
                                if (cm == 102) {
                                    mode = R.string.widget_mode_power_on;
                                    icon = 0;
                                }
                                if (cm == 103) {
                                    mode = R.string.widget_mode_out_off;
                                    icon = 0;
                                }
                                if (cm == 2) {
                                    mode = R.string.widget_mode_out_on;
                                    icon = 0;
                                }
                                if (cm == 3)
                                    mode = R.string.widget_mode_heating;
                                if (cm == 4)
                                    mode = R.string.widget_mode_heating_1;
                                if (cm == 5) {
                                    mode = R.string.widget_mode_heating_2;
                                    icon = 0;
                                }
                                if (cm == 6) {
                                    mode = R.string.widget_mode_heating_3;
                                    icon = 0;
                                }
                                // Only 8 occurs after remapping. 10, 11 and 12 reach this only
                                // through the raw codes of widget type "1".
                                if (cm == 8 || cm == 10 || cm == 11 || cm == 12) {
                                    mode = R.string.widget_mode_hotwater;
                                }


                                int operationImage = 0;
                                int operationName = 0;
                                if (isRunning) {
                                    operationImage = R.drawable.ic_widget_driving;
                                    operationName = R.string.widget_operation_driving;
                                }
                                // Every row uses the same temperature label; the room name comes
                                // from the row's position, not from the response.
                                devices.add(makeDevice(R.string.widget_temp_name_01, roomNames[i], ds.currentTemp, icon, mode, operationImage, operationName));
                            }

                            mRefreshListener.OnRefresh(devices);
                        }
                    }
                });
    }

    /**
     * Copies the ids into a new Device without lookups. Callers pass 0 for an image or name that
     * should not be shown.
     */
    public static UpdateReceiver.Device makeDevice(int tempNameId, int roomNameId, float currentTemp, int modeImage, int modeNameId, int operationImage, int operationNameId) {
        UpdateReceiver.Device device = new UpdateReceiver.Device();
        device.tempName = tempNameId;
        device.roomName = roomNameId;
        device.currentTemp = currentTemp;
        device.modeImage = modeImage;
        device.modeName = modeNameId;
        device.operationImage = operationImage;
        device.operationName = operationNameId;
        return device;
    }

    /**
     * Ignores context and the server: it returns three fixed rows, the second with no mode or
     * operation ids, which is useful for previewing the widget layout.
     */
    public static List<UpdateReceiver.Device> refresh(Context context) {
        List<UpdateReceiver.Device> devices = new ArrayList<>();

        devices.add(makeDevice(R.string.widget_temp_name_01, R.string.widget_room_name_01, 24.5F, R.drawable.ic_widget_heating, R.string.widget_mode_heating, R.drawable.ic_widget_driving, R.string.widget_operation_driving));
        devices.add(makeDevice(R.string.widget_temp_name_01, R.string.widget_room_name_02, 25F, 0, 0, 0, 0));
        devices.add(makeDevice(R.string.widget_temp_name_01, R.string.widget_room_name_03, 26F, R.drawable.ic_widget_heating, R.string.widget_mode_heating, R.drawable.ic_widget_driving, R.string.widget_operation_driving));
        return devices;
    }

    /**
     * request may call OnRefresh with null, with the cached list or with a freshly built list that
     * can be empty.
     */
    public interface RefreshListener {
        public void OnRefresh(List<UpdateReceiver.Device> devices);
    }
}
