/*
 * Binds each DayCycleReservation into a row_reserve_weekly row that shows a 12-hour time, the
 * mode, the mode parameter, the selected weekdays and, for things type "011", rooms. The adapter
 * reads the RemoteReserveWeekly activity's isSelected list. When a toggle is tapped, it edits the
 * activity's own dayCycleReservations list and passes that list to submitSchedule, so the
 * activity's lists must line up with the adapter's positions.
 */
package com.kd.SmartTok.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.reserve.RemoteReserveWeekly;
import com.kd.SmartTok.aws.message.mqtt.DayCycleReservation;

import java.util.ArrayList;

public class RemoteWeeklyAdapter extends BaseAdapter {

    private RemoteReserveWeekly activity;
    private ArrayList<DayCycleReservation> dayCycleReservations;

    public RemoteWeeklyAdapter(RemoteReserveWeekly activity, ArrayList<DayCycleReservation> dayCycleReservations) {
        this.activity = activity;
        this.dayCycleReservations = dayCycleReservations;
    }
    /**
     * Replaces only the displayed list; the toggle handler still edits
     * activity.dayCycleReservations, so both should hold the same data.
     */
    public void setDatas(ArrayList<DayCycleReservation> datas) {
        this.dayCycleReservations = datas;
    }
    public int getCount() {
        return this.dayCycleReservations.size();
    }

    public Object getItem(int position) {
        return this.dayCycleReservations.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, final ViewGroup parent) {

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.row_reserve_weekly, null);
            }
            // The rooms strip is only ever switched on here, for things type "011"; for other
            // types it is left as inflated.
            if (BaseActivity.homeStates.thingsType.equals("011")) {
                convertView.findViewById(R.id.rooms).setVisibility(View.VISIBLE);
            }
        // isSelected is read from the activity by position, so it needs at least getCount entries.
        boolean isSelected = activity.isSelected.get(position);
        convertView.findViewById(R.id.rowBack).setSelected(isSelected);
        DayCycleReservation dayCycleReservation = dayCycleReservations.get(position);
        String time = String.format("%02d:%02d", dayCycleReservation.operationTimeHour, dayCycleReservation.operationTimeMinute);

        TextView ampm = (TextView) convertView.findViewById(R.id.ampm);
        ampm.setText(R.string.reserve_circle_am);

        // Converts a 24-hour hour to 12-hour form. Hour 0 shows 12 AM, hours 1 to 11 show AM as
        // they are, hour 12 shows 12 PM, and hours 13 to 23 show hour % 12 with PM. For example,
        // 18:05 becomes 06:05 PM.
        if (dayCycleReservation.operationTimeHour == 0) {
            time = String.format("%02d:%02d", 12, dayCycleReservation.operationTimeMinute);
            ampm.setText(R.string.reserve_circle_am);
        }else if (dayCycleReservation.operationTimeHour < 12) {
            time = String.format("%02d:%02d", dayCycleReservation.operationTimeHour, dayCycleReservation.operationTimeMinute);
            ampm.setText(R.string.reserve_circle_am);
        }else {
            time = String.format("%02d:%02d", dayCycleReservation.operationTimeHour == 12 ? 12 : dayCycleReservation.operationTimeHour % 12, dayCycleReservation.operationTimeMinute);
            ampm.setText(R.string.reserve_circle_pm);
        }

            TextView timeTextView = (TextView) convertView.findViewById(R.id.time);
        timeTextView.setText(time);

        final ToggleButton btnSwitch = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
        btnSwitch.setChecked(false);
        // Only the value 2 means enabled; any other value leaves the switch off.
        if (dayCycleReservation.reservationEnableSetting == 2) {
            btnSwitch.setChecked(true);
        }
        // A new listener is set on every bind, replacing the one left from a recycled row's
        // previous position.
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Is the toggle on?
                boolean on = btnSwitch.isChecked();
                ArrayList<DayCycleReservation> reservations = activity.dayCycleReservations;
                DayCycleReservation cycle = reservations.get(position);
                // The toggle has already flipped when onClick runs, so isChecked is the new state.
                // It is stored as 2 for on or 1 for off before the whole list is resubmitted.
                cycle.reservationEnableSetting = on ? 2 : 1;
                activity.isRequested = true;
                activity.submitSchedule(reservations);
            }
        });
        TextView operationModeTextView = (TextView) convertView.findViewById(R.id.mode);

        // Mode codes other than 1, 4, 5, 6 and 10 show an empty mode text.
        if (dayCycleReservation.operationMode == 1) {
            operationModeTextView.setText(R.string.modes_05_1);
        } else if (dayCycleReservation.operationMode == 4) {
            operationModeTextView.setText(R.string.modes_03);
        } else if (dayCycleReservation.operationMode == 5) {
            operationModeTextView.setText(R.string.modes_01);
        } else if (dayCycleReservation.operationMode == 6) {
            operationModeTextView.setText(R.string.modes_02);
        } else if (dayCycleReservation.operationMode == 10) {
            operationModeTextView.setText(R.string.modes_04);
        } else {
            operationModeTextView.setText("");
        }
        // The temperature text and icon are cleared first so recycled rows lose stale values; only
        // modes 5, 6 and 10 fill them.
        TextView tempTextView = (TextView) convertView.findViewById(R.id.temp);
        tempTextView.setText("");
        ImageView tempiCon = (ImageView) convertView.findViewById(R.id.tempiCon);
        tempiCon.setVisibility(View.INVISIBLE);
        if(dayCycleReservation.operationMode == 5 || dayCycleReservation.operationMode == 6 || dayCycleReservation.operationMode == 10){
            tempiCon.setVisibility(View.VISIBLE);
            // Float.toString renders 45 as "45.0".
            String param = Float.toString(dayCycleReservation.operationParam);
            // For mode 10 with hotwaterUnit 4, values above 0 and below 4 are cast to int and used
            // as a zero-based index into hotwater_level, so 2 picks item 1. Other values show
            // nothing, and the icon stays hidden.
            if (dayCycleReservation.operationMode == 10 && BaseActivity.homeStates.hotwaterUnit == 4) {
                if(dayCycleReservation.operationParam > 0 && dayCycleReservation.operationParam < 4){
                    param = activity.getResources().getStringArray(R.array.hotwater_level)[(int)dayCycleReservation.operationParam-1];
                }else{
                    param = "";
                }
                tempiCon.setVisibility(View.INVISIBLE);
            }
            tempTextView.setText(param);
        }

        // weekUseSetting has one character per day, starting on Sunday, and "1" selects that day.
        // For example, "0111110" selects Monday to Friday. It must be at most 7 characters to stay
        // within dayIds.
        int[] dayIds = {R.id.sun, R.id.mon, R.id.tues, R.id.wed, R.id.thurs, R.id.fri, R.id.sat};
        for (int index = 0; index < dayCycleReservation.weekUseSetting.length(); ++index) {
            View daysWeek = convertView.findViewById(dayIds[index]);
            daysWeek.setSelected(false);
            if (dayCycleReservation.weekUseSetting.substring(index, index + 1).equals("1")) {
                daysWeek.setSelected(true);
            }
        }

        int[] roomIds = {R.id.living_room, R.id.room1, R.id.room2, R.id.room3, R.id.room4, R.id.room5, R.id.room6, R.id.room7};
        // Rooms follow the same pattern as days: one character per entry of roomIds, from
        // living_room to room7, so roomUseSetting can be at most 8 characters long. Each "1" shows
        // that room's marker.
        if (BaseActivity.homeStates.thingsType.equals("011")) {
            for (int index = 0; index < dayCycleReservation.roomUseSetting.length(); ++index) {
                View daysRoom = convertView.findViewById(roomIds[index]);
                daysRoom.setVisibility(View.INVISIBLE);
                if (dayCycleReservation.roomUseSetting.substring(index, index + 1).equals("1")) {
                    daysRoom.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

}
