/*
 * Shows the device's weekly (day-cycle) reservations in a list and lets the user open, add or
 * delete entries, talking to the device over MQTT. On create, requestSchedule subscribes to the
 * day-cycle response topic and publishes a status request built from the client and device IDs.
 * OnReceived parses day-cycle data into homeStates and rebuilds dayCycleReservations and the
 * matching isSelected flags from it. Deleting sends the full list minus the selected rows through
 * submitSchedule, which sets isRequested so the next OnReceived refreshes remoteMains and waits
 * for a data-received broadcast to end the progress state. The minus button's selected state
 * switches rows between opening the detail screen and toggling a selection flag.
 */
package com.kd.SmartTok.activity.tabs.reserve;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.adapter.RemoteWeeklyAdapter;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.message.mqtt.DayCycleReservation;
import com.kd.SmartTok.aws.message.mqtt.Request2ndStatus;
import com.kd.SmartTok.aws.message.mqtt.Response2ndStatus;
import com.kd.SmartTok.common.CustomBroadcastReceiver;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public class RemoteReserveWeekly extends BaseActivity {
    private CustomBroadcastReceiver dataReceiveReceiver;
    private RemoteWeeklyAdapter scheduleAdapter = null;
    public ArrayList<DayCycleReservation> dayCycleReservations = new ArrayList<DayCycleReservation>();
    /**
     * Parallel to dayCycleReservations by index: every rebuild gives it one false per row, so
     * removeSchedule can read flag ix for row ix.
     */
    public ArrayList<Boolean> isSelected = new ArrayList<Boolean>();
    /**
     * Set by submitSchedule and consumed once by the next OnReceived, which then starts the
     * refresh-and-wait sequence.
     */
    public boolean isRequested = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_remote_reserve_weekly);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_minus, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_plus, View.VISIBLE);
        ((TextView)findViewById(R.id.txt_model_title)).setText(R.string.reserve_weekly_data);
        ((Button)findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);
        findViewById(R.id.btn_right).setVisibility(View.GONE);

        final ListView weeklyListView = (ListView)findViewById(R.id.weekly_listView);
        weeklyListView.setItemsCanFocus(false);

        scheduleAdapter = new RemoteWeeklyAdapter(this, dayCycleReservations);
        weeklyListView.setAdapter(scheduleAdapter);
        weeklyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View minusButton = findViewById(R.id.btn_minus);

                // A selected minus button means selection mode: a tap flips that row's flag
                // instead of opening the detail screen. The remove-then-add at the same index
                // replaces the value in place.
                if (minusButton.isSelected()) {
                    boolean currVal = isSelected.get(position);
                    isSelected.remove(position);
                    isSelected.add(position, !currVal);
                    scheduleAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), RemoteReserveWeeklyDetail.class);
                    Bundle bundle = new Bundle();
                    // Type 1 plus the row position opens the detail screen for an existing entry;
                    // the plus button opens it with no extras.
                    bundle.putInt("WeeklySubmitType", 1);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        weeklyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                View minusButton = findViewById(R.id.btn_minus);

                // Long press works only outside selection mode. On confirm, only the pressed row
                // is flagged and removeSchedule(true) is called directly, skipping the selection
                // check: with 3 rows and position 1 the flags become false,true,false and rows 0
                // and 2 are submitted.
                if (!minusButton.isSelected()) {
                    String title = getString(R.string.reserve_weekly_delete_title);
                    String message = getString(R.string.reserve_weekly_delete_content);

                    confirm(title, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            isSelected.clear();
                            for (int ix = 0; ix < dayCycleReservations.size(); ix++) {
                                if (ix == position) {
                                    isSelected.add(true);
                                } else {
                                    isSelected.add(false);
                                }
                            }
                            removeSchedule(true);
                        }
                    }, null);
                }

                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        requestSchedule();

        // The receiver is created here but only registered later, in OnReceived's post-submit
        // path.
        dataReceiveReceiver =  new CustomBroadcastReceiver(this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any received intent unregisters it, so each registration handles a single
                // broadcast; only ACTION_DATA_RECEIVED ends the progress state, 100 ms later.
                if (ACTION_DATA_RECEIVED.equals(intent.getAction())) {
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                }
                dataReceiveReceiver.unregisterReceiver();
            }
        };
    }

    @Override
    protected void onDestroy() {
        if (dataReceiveReceiver != null) {
            dataReceiveReceiver.unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With null data the parse step is skipped and the list is redrawn from the cached
        // homeStates, e.g. after returning from the detail screen.
        OnReceived(null, null);
    }

    private void requestSchedule() {
        m_CommonHandler.post(new Runnable() {
            public void run() {
                // Progress starts before the request goes out; updateTimer is queued 10 seconds
                // after publishing.
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

                AWSIoTMqttHelper.subscribe(AWSIoTMqttHelper
                        .getInstance().createDefaultResponseTopic("res/day-cycle"));
                commands2nd.activity = RemoteReserveWeekly.this;

                Gson gson = new Gson();
                Request2ndStatus request2ndStatus = new Request2ndStatus();
                // The client ID with the current time in milliseconds appended gives each request
                // its own session ID.
                request2ndStatus.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
                request2ndStatus.clientID = AWSIoTMqttHelper.getClientId();
                request2ndStatus.requestTopic = AWSIoTMqttHelper
                        .getInstance().createSendTopic("status/day-cycle");
                request2ndStatus.responseTopic = AWSIoTMqttHelper
                        .getInstance().createResponseTopic("res/day-cycle");
                // The first 12 characters of the device ID become macAddress and characters 12 to
                // 15 become additionalValue, so an ID shorter than 16 characters makes substring
                // throw.
                request2ndStatus.request.macAddress = AWSIoTMqttHelper
                        .getDeviceID().substring(0, 12);
                request2ndStatus.request.additionalValue = AWSIoTMqttHelper
                        .getDeviceID().substring(12, 16);
                Logs.e("payload2nd : " + request2ndStatus);

                AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper
                                .getInstance().createSendTopic("status/day-cycle"),
                        gson.toJson(request2ndStatus));

                m_CommonHandler.postDelayed(updateTimer, 10000);
            }
        });
    }

    public void OnReceived(String data, String topic) {
        super.OnReceived(data, topic);
        Log.e("weekly !!data", data + ", result  :" + topic);
        // Cleared first, so if homeStates holds no reservations the list ends up empty.
        dayCycleReservations.clear();

        if (data != null) {
            // indexOf must be greater than 1, so "day-cycle" has to start at index 2 or later in
            // the topic; a match at index 0 or 1 is not parsed.
            if (topic.indexOf("day-cycle") > 1) {
                Gson gson = new Gson();
                Response2ndStatus dayCycleResponse = gson.fromJson(data, Response2ndStatus.class);
                commands2nd.activity = this;
                // The parsed list is stored in the shared homeStates, which is where the loop
                // below and later null-data calls read it from.
                homeStates.dayCycleReservations = dayCycleResponse.response.dayCycleReservation;
            }
        }

        if (homeStates != null && homeStates.dayCycleReservations != null) {
            for (DayCycleReservation currentControlData : homeStates.dayCycleReservations) {
                dayCycleReservations.add(currentControlData);
                Log.e("data", data + ", result  :" + topic);
            }
        }

        // Rebuilding the flags clears any selection, one false per current row.
        isSelected.clear();
        for (int ix = 0; ix < dayCycleReservations.size(); ix++) {
            isSelected.add(false);
        }

        if (scheduleAdapter != null) {
            scheduleAdapter.setDatas(dayCycleReservations);
            scheduleAdapter.notifyDataSetChanged();
        }

        // Only after a submit: progress starts at once, then after 100 ms the receiver is
        // unregistered and registered again so it is never registered twice, and
        // remoteMains.onRefresh runs; the progress state ends when the data-received broadcast
        // arrives.
        if (isRequested) {
            isRequested = false;
            if (remoteMains != null) {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 0);
            }
            m_CommonHandler.postDelayed(new Runnable() {
                public void run() {
                    if (remoteMains != null) {
                        dataReceiveReceiver.unregisterReceiver();
                        dataReceiveReceiver.registerReceiver(new IntentFilter(ACTION_DATA_RECEIVED));

                        remoteMains.onRefresh(null);
                    }
                }
            }, 100);
        }
    }

    public void btnClick(View view) {
        if (view.getId() == R.id.btn_left) {
            finish();
        } else if (view.getId() == R.id.btn_minus) {
            // In selection mode the minus button asks removeSchedule to delete the flagged rows;
            // otherwise it enters selection mode with every flag reset to false.
            if (view.isSelected()) {
                removeSchedule(false);
            } else {
                isSelected.clear();
                for (int ix = 0; ix < dayCycleReservations.size(); ix++) {
                    isSelected.add(false);
                }

                scheduleAdapter.notifyDataSetChanged();
                view.setSelected(!view.isSelected());
            }
        } else if (view.getId() == R.id.btn_plus) {
            // The limit of 40 is checked against the shared homeStates list, not the adapter's
            // copy.
            if (homeStates.dayCycleReservations.size() >= 40) {
                alert(getString(R.string.reserve_weekly_count));
                return;
            }

            Intent intentWeeklyDetail = new Intent();
            intentWeeklyDetail.setClass(getApplicationContext(), RemoteReserveWeeklyDetail.class);
            startActivity(intentWeeklyDetail);
        }
    }

    private void removeSchedule(final boolean isSelect) {
        final View minusButton = findViewById(R.id.btn_minus);

        // With false, the flags are checked first: if none is set it just leaves selection mode,
        // otherwise it confirms, then deletes and leaves selection mode. With true, it deletes at
        // once.
        if (isSelect == false) {
            boolean isSelectedSchedule = false;

            // The loop stops at the first true flag, so isSelectedSchedule is true only if some
            // row was flagged; an empty list leaves it false.
            for(int ix = 0; ix < isSelected.size(); ix++) {
                isSelectedSchedule = isSelected.get(ix);
                if (isSelectedSchedule) {
                    break;
                }
            }

            if (isSelectedSchedule) {
                String message = getString(R.string.reserve_weekly_delete_content);

                confirm(getString(R.string.reserve_weekly_delete_title), message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeSchedule(true);
                        if (minusButton.isSelected()) {
                            minusButton.setSelected(!minusButton.isSelected());
                        }
                    }
                }, null);
            } else {
                minusButton.setSelected(!minusButton.isSelected());
            }
        } else {
            // The device gets the schedule that remains, not a list of deletions: every unflagged
            // row is kept in order.
            ArrayList<DayCycleReservation> list = new ArrayList<DayCycleReservation>();
            for(int ix = 0; ix < dayCycleReservations.size(); ix++) {
                if (!isSelected.get(ix).booleanValue()) {
                    list.add(dayCycleReservations.get(ix));
                }
            }

            submitSchedule(list);
        }
    }

    public void submitSchedule(ArrayList<DayCycleReservation> list) {
        // isRequested is set before sending so the response to this request triggers the
        // remoteMains refresh in OnReceived.
        isRequested = true;
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
        commands2nd.activity = this;
        commands2nd.requestWeeklyControl(list);
        m_CommonHandler.postDelayed(updateTimer, 10000);
    }
}
