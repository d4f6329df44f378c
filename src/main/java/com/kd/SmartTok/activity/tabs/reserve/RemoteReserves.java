/*
 * Builds the reservations tab's menu from BaseActivity.homeStates, with up to three entries
 * (repeat, 24-hour and weekly), and opens the matching screen when one is tapped. Each refreshUI
 * call rebuilds the menus list. The adapter and click listener are created on the first call, and
 * later calls only push the new list. checkMode decides which entry shows detail text and the
 * active icon: 5 for repeat, 6 for 24-hour.
 */
package com.kd.SmartTok.activity.tabs.reserve;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.activity.tabs.common.RemoteBase;
import com.kd.SmartTok.adapter.RemoteReservesAdapter;
import com.kd.SmartTok.contents.RemoteReservesData;

import java.util.ArrayList;

public class RemoteReserves extends RemoteBase {
    private String hour24ReserveTime;
    private ArrayList<RemoteReservesData> menus = new ArrayList<RemoteReservesData>();
    private RemoteReservesAdapter adapter = null;
    @SuppressWarnings("unused")
    private static AWSIotMqttManager mqttManager;

    public RemoteReserves(RemoteMains m) {
        super();
        this.setActivity(m);
    }

    @Override
    public void refreshUI() {
        tabIdx = 1;
        super.refreshUI();
        refreshUI(checkMode);
    }

    public void refreshUI(int checkMode) {
        // Without home state the menu is left as it was.
        if (BaseActivity.homeStates == null) {
            System.out.println("BaseActivity.homeStates is null");
            return;
        }
        ((TextView) tabView.findViewById(R.id.txt_model_title)).setText(R.string.reserve_tab_text);
        // Things type "011" hides the right-hand controls and the block view, and also blanks the
        // repeat and 24-hour detail text below.
        if (BaseActivity.homeStates.thingsType.equals("011")) {
            tabView.findViewById(R.id.lly_right).setVisibility(View.INVISIBLE);
            blockView.setVisibility(View.INVISIBLE);
        }
        // Each usable* field must equal 2 for its entry to appear; the repeat entry also appears
        // for things type "001".
        int usePlan = 2;
        hour24ReserveTime = BaseActivity.homeStates.hour24ReserveTime;

        // hours flagged with "1" in the 24-hour reservation string
        String reserveCircleDetail = "";
        // Each character equal to "1" adds its index: for "0011" the result is "2 3 ", which
        // becomes the 24-hour entry's detail text.
        for (int i = 0; i < hour24ReserveTime.length(); i++) {
            if (hour24ReserveTime.toString().substring(i, i + 1).equals("1")) {
                reserveCircleDetail += Integer.toString(i) + " ";
            }
        }

        // Entries are added in the order repeat, 24-hour, weekly with menu indexes 0, 1 and 2, so
        // a missing entry shifts positions but not indexes.
        menus.clear();

        // 1. use/na (예약 1. 반복)
        if (BaseActivity.homeStates.thingsType.equals("001")
                || BaseActivity.homeStates.usableRepeatReserve == usePlan) {
            String rDetail = "";
            int img = 0;
            // The detail text comes from roomState's repeat hour and minute; the pressed icon
            // shows only while homeStates.isActive is true.
            if (checkMode == 5) {
                rDetail = String.format(getActivity().getString(R.string.reserve_repeate_hour), roomState.repeatReserveHour, roomState.repeatReserveMinu);
                if (!BaseActivity.homeStates.thingsType.equals("011")) {
                    if (BaseActivity.homeStates.isActive == true) {
                        img = R.drawable.remotecontrol_operate_btn_press;
                    } else {
                        img = 0;
                    }
                } else {
                    rDetail = "";
                    img = 0;
                }
            }
            menus.add(new RemoteReservesData(getActivity()
                    .getString(R.string.reserve_repeate), rDetail, img,
                    0));
        }

        // 2. use/na ( 예약 2. 24시간 예약 )
        if (BaseActivity.homeStates.usable24HourReserve == usePlan) {
            String rDetail = "";
            int img = 0;

            // The detail text lists the flagged hours and the icon follows isActive, but only in
            // checkMode 6 and not for type "011".
            if (checkMode == 6
                    && !BaseActivity.homeStates.thingsType.equals("011")) {
                rDetail = reserveCircleDetail;
                if (BaseActivity.homeStates.isActive == true) {
                    img = R.drawable.remotecontrol_operate_btn_press;
                } else {
                    img = 0;
                }
            }
            menus.add(new RemoteReservesData(getActivity()
                    .getString(R.string.reserve_circle), rDetail, img,
                    1));
        }


        if (BaseActivity.homeStates.usableSchedule == usePlan) {
            String rDetail = "";
            int img = 0;
            // The weekly entry never has detail text or an icon.
            menus.add(new RemoteReservesData(getActivity()
                    .getString(R.string.reserve_weekly_data), rDetail, img,
                    2));
        }

        if (adapter == null) {
            ListView listView = (ListView) tabView
                    .findViewById(R.id.listView1);
            adapter = new RemoteReservesAdapter(activity, menus);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks are routed by the entry's menu index, not its position: if repeat is
                    // absent, position 0 holds the 24-hour entry with index 1 and opens
                    // RemoteReserveCircle.
                    int idx = menus.get(position).getMenuIdx();

                    if (idx == 1) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), RemoteReserveCircle.class);
                        activity.startActivity(i);
                    } else if (idx == 0) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), RemoteReserveRepeat.class);
                        activity.startActivity(i);
                    } else if (idx == 2) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), RemoteReserveWeekly.class);
                        activity.startActivity(i);
                    }
                }
            });
        } else {
            // The existing adapter and listener are reused, so the listener reads the freshly
            // rebuilt menus list.
            adapter.setDatas(menus);
            adapter.notifyDataSetChanged();
        }
    }
}
