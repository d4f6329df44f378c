/*
 * Edits one day-cycle (weekly) reservation. It copies the shared reservation list from
 * BaseActivity.homeStates, builds a mode spinner from the device's capability flags, and lets the
 * user pick rooms, weekdays, a 12-hour time and a temperature or level. On OK, btnClick validates
 * the input, rejects an entry that clashes with another at the same time on a shared day (and
 * room, for thingsType "011"), asks for confirmation and sends the whole list through
 * commands2nd.requestWeeklyControl. OnReceived then reloads the list from the response and either
 * finishes or refreshes the main screen and waits for a data broadcast. In update mode, onCreate
 * calls onReceived to preload the entry, and the isReceived flag makes the next mode selection
 * keep the saved temperature.
 */
package com.kd.SmartTok.activity.tabs.reserve;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.message.mqtt.DayCycleReservation;
import com.kd.SmartTok.aws.message.mqtt.Response2ndStatus;
import com.kd.SmartTok.common.CustomBroadcastReceiver;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *  Remote of weekly reservation detail setting
 *  A class that can add/modify one weekly reservation (Set to at least one day of the week by day cycle reservation)
 */
public class RemoteReserveWeeklyDetail extends BaseActivity {

    private String AWSRequestControlMode;
    /**
     * Created in onCreate and registered only in OnReceived's delayed runnable after a save. It
     * unregisters itself after its first broadcast, and onDestroy unregisters it again.
     */
    private CustomBroadcastReceiver dataReceiveReceiver;
    /**
     * Set only when the user confirms a save, and cleared in OnReceived. It tells the response to
     * that save apart from other messages, which simply close the screen.
     */
    private boolean isRequested = false;

    /**
     * REGIST appends a new entry with the next ordering number. UPDATE replaces the list entry
     * whose reservationOrdering matches the edited copy.
     */
    public enum WeeklySubmitType {
        REGIST,
        UPDATE,
    }

    private WeeklySubmitType submitType = WeeklySubmitType.REGIST;

    private ArrayAdapter<String> modeAdapter = null;
    private ArrayAdapter<String> tempAdapter = null;
    /**
     * modes and value are parallel lists: a spinner position indexes both, giving the label and
     * the operation-mode code sent to the device.
     */
    private ArrayList<String> modes = new ArrayList<String>();
    /**
     * Operation-mode codes, in the same order as modes.
     */
    private ArrayList<Integer> value = new ArrayList<Integer>();
    /**
     * Temperature strings of the current mode, without the degree suffix.
     */
    private ArrayList<String> temps = new ArrayList<String>();

    /**
     * Spinner position of the chosen mode, used as an index into both modes and value.
     */
    private int selectedModeIdx = 0;
    /**
     * Becomes operationParam on save. When mode is 10 and hotwaterUnit is 4, it holds a level from
     * 1 to 3 instead of degrees.
     */
    private float selectedTemp = 0f;
    /**
     * Eight characters, one per room button in the order living room, room1 … room7, where "1"
     * means selected.
     */
    private String StringNRMRoom = "00000000";
    /**
     * For REGIST this stays a fresh object. For UPDATE it is replaced by a JSON copy of the chosen
     * entry.
     */
    private DayCycleReservation dayCycleReservation = new DayCycleReservation();
    /**
     * Local snapshot of homeStates.dayCycleReservations, refilled on every OnReceived.
     */
    public ArrayList<DayCycleReservation> dayCycleReservations = new ArrayList<>();
    /**
     * One-shot flag set by onReceived and consumed by the next mode selection, so the saved
     * operationParam wins over the current device temperature.
     */
    private boolean isReceived = false;

    @Override    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_reserve_weekly_detail);

        // Snapshot the shared list so the "position" extra below indexes the same entries the
        // caller listed.
        dayCycleReservations.clear();
        for ( DayCycleReservation dayCycle : BaseActivity.homeStates.dayCycleReservations )
            dayCycleReservations.add(dayCycle);

        Bundle saveBundle = getIntent().getExtras();
        // A missing extra reads as 0, which keeps REGIST. For UPDATE, "position" must be a valid
        // index into the snapshot.
        if( saveBundle != null && saveBundle.getInt("WeeklySubmitType", 0) > 0 ) {
            submitType = WeeklySubmitType.UPDATE;
            // A copy of the chosen entry: the field assignments in btnClick reach the list only
            // when the edit is saved.
            Gson gson = new Gson();
            dayCycleReservation = gson.fromJson( gson.toJson( dayCycleReservations.get( saveBundle.getInt("position") ) ), DayCycleReservation.class );
        }

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);

        /**
         * Type title
         */
        ((TextView)findViewById(R.id.txt_model_title)).setText(R.string.reserve_weekly_data);
        ((Button)findViewById(R.id.btn_left)).setText(R.string.model_cancle_btn);
        ((Button)findViewById(R.id.btn_right)).setText(R.string.login_ok);

        /**
         * Hide the room buttons beyond the room count
         */
        int eqId[] = {  R.id.living_room, R.id.room1, R.id.room2, R.id.room3, R.id.room4, R.id.room5, R.id.room6, R.id.room7        };
        // Buttons from index roomCnt onward are made INVISIBLE, which keeps their layout space.
        // For example, roomCnt 3 leaves the living room, room1 and room2.
        for( int i = 0; i < 8; i++ ){
            if(i >= BaseActivity.homeStates.roomCnt )
                findViewById(eqId[i]).setVisibility(View.INVISIBLE);
        }

        /**
         * Settings for each mode of operation
         */
        if( BaseActivity.homeStates.insideHeatUnit != 1 ){
            // The order of these checks fixes the spinner positions. For example, with only the
            // ondol and power flags available, modes is [modes_02, modes_05_1] and value is [6,
            // 1].
            modes.add(getString(R.string.modes_01));
            value.add(5);
        }
        if( BaseActivity.homeStates.ondolHeatUnit != 1 ){
            modes.add(getString(R.string.modes_02));
            value.add(6);
        }
        if( BaseActivity.homeStates.usableGoout == 2 ){
            modes.add(getString(R.string.modes_03));
            value.add(4);
        }
        if( BaseActivity.homeStates.usableOnlyHotwater == 2 ){
            modes.add(getString(R.string.modes_04));
            value.add(10);
        }
        if( BaseActivity.homeStates.usablePower == 2 ){
            modes.add(getString(R.string.modes_05_1));
            value.add(1);
        }

        
        // The room row is shown only for thingsType "011". Other models always save room setting
        // "10000000".
        LinearLayout lly_room = findViewById(R.id.lly_room);
        lly_room.setVisibility(View.GONE);

        if( BaseActivity.homeStates.thingsType.equals( "011" ) ) {
            lly_room.setVisibility(View.VISIBLE);
        }

        // Initial value only; the first mode-selection callback overwrites it.
        selectedTemp = BaseActivity.homeStates.insideHeatTemp;

        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        // Fires for the first position once the adapter is set, and again for each user choice. It
        // rebuilds the temperature spinner for the new mode.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int Index, long id) {

                // Index is a position in modes, and value maps it to the mode code.
                selectedModeIdx = Index;
                int mode = value.get(selectedModeIdx);

                Button room1 = findViewById(R.id.room1);
                Button room2 = findViewById(R.id.room2);
                Button room3 = findViewById(R.id.room3);
                Button room4 = findViewById(R.id.room4);
                Button room5 = findViewById(R.id.room5);
                Button room6 = findViewById(R.id.room6);
                Button room7 = findViewById(R.id.room7);

                Drawable b_room1 = room1.getBackground();
                Drawable b_room2 = room2.getBackground();
                Drawable b_room3 = room3.getBackground();
                Drawable b_room4 = room4.getBackground();
                Drawable b_room5 = room5.getBackground();
                Drawable b_room6 = room6.getBackground();
                Drawable b_room7 = room7.getBackground();

                // Mode 10 deselects and disables room1 to room7 and dims them to alpha 100 of 255.
                // The living room stays usable. Other modes re-enable all seven at full alpha but
                // do not restore their selection.
                if( mode == 10 ) {

                    room1.setSelected(false);
                    room1.setEnabled(false);
                    b_room1.setAlpha(100);

                    room2.setSelected(false);
                    room2.setEnabled(false);
                    b_room2.setAlpha(100);

                    room3.setSelected(false);
                    room3.setEnabled(false);
                    b_room3.setAlpha(100);

                    room4.setSelected(false);
                    room4.setEnabled(false);
                    b_room4.setAlpha(100);

                    room5.setSelected(false);
                    room5.setEnabled(false);
                    b_room5.setAlpha(100);

                    room6.setSelected(false);
                    room6.setEnabled(false);
                    b_room6.setAlpha(100);

                    room7.setSelected(false);
                    room7.setEnabled(false);
                    b_room7.setAlpha(100);

                }else{

                    room1.setEnabled(true);
                    room2.setEnabled(true);
                    room3.setEnabled(true);
                    room3.setEnabled(true);
                    room4.setEnabled(true);
                    room5.setEnabled(true);
                    room6.setEnabled(true);
                    room7.setEnabled(true);

                    b_room1.setAlpha(255);
                    b_room2.setAlpha(255);
                    b_room3.setAlpha(255);
                    b_room4.setAlpha(255);
                    b_room5.setAlpha(255);
                    b_room6.setAlpha(255);
                    b_room7.setAlpha(255);

                }

                float st = 0;
                float min = 0;
                float max = 0;

                // Each mode takes its current value and min/max range from homeStates. Modes 1 and
                // 4 keep 0/0/0, which gives one item that is replaced with "-" below.
                if( mode == 5){
                    st = BaseActivity.homeStates.getRoomState(roomSelectedIdx).insideHeatTemp;
                    min = BaseActivity.homeStates.insideHeatMin;
                    max = BaseActivity.homeStates.insideHeatMax;
                }

                if( mode == 6){
                    st = BaseActivity.homeStates.ondolHeatTemp;
                    min = BaseActivity.homeStates.ondolHeatMin;
                    max = BaseActivity.homeStates.ondolHeatMax;
                }

                if( mode == 10){
                    st = BaseActivity.homeStates.getRoomState(roomSelectedIdx).hotwaterTemp;
                    min = BaseActivity.homeStates.hotwaterMin;
                    max = BaseActivity.homeStates.hotwaterMax;
                    // With hotwaterUnit 4 the spinner shows three levels. st=1 selects the first
                    // level, and min 1 to max 3 keeps the item count at three.
                    if( BaseActivity.homeStates.hotwaterUnit == 4 ) {
                        st = 1;
                        min = 1;
                        max = 3;
                    }
                }

                // Only the first selection after onReceived uses the saved parameter. Later mode
                // changes fall back to the device value.
                if( isReceived ){

                    isReceived = false;
                    selectedTemp = dayCycleReservation.operationParam;

                } else {
                    selectedTemp = st;
                }

                // Items run from min to max inclusive, and selectIdx is the position matching
                // selectedTemp. For example, min 40, max 45 and selectedTemp 42 give "40".."45"
                // with selectIdx 2. A fractional or out-of-range selectedTemp leaves selectIdx at
                // 0.
                int selectIdx = 0;
                String[] item = new String[(int)max - (int)min + 1];
                for ( int i = (int) min; i < max + 1;  i++) {

                    item[i - (int) min] = String.format("%d", i);
                    if( i == selectedTemp )
                        selectIdx = i - (int) min;

                }

                // Modes 1 and 4 have no temperature, so a single "-" item is shown.
                // settingTempAdapter then disables that spinner.
                if(mode == 1 || mode == 4) {
                    item = new String[1];
                    item[0] = "-";
                }

                // A copy made before settingTempAdapter appends the degree sign to the array in
                // place, so temps keeps the bare numbers.
                temps = new ArrayList<>(Arrays.asList(item));
                settingTempAdapter(item, selectIdx);


            }

            /**
             * OnItemSelectedListener.onNothingSelected
             * @param parent
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });

        // The listener is attached before the adapter, so the initial selection callback is not
        // missed.
        modeAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, modes);
        modeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(modeAdapter);

        // Runs after the adapter is set, so onReceived's setSelection has items to select.
        if( submitType == WeeklySubmitType.UPDATE )
            onReceived();

        //set Broadcast Receiver of register
        dataReceiveReceiver = new CustomBroadcastReceiver( this ) {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Any broadcast is handled once, because the receiver unregisters itself after the
                // first one. The date broadcast posts PROCESS_END after 100 ms.
                if( ACTION_DATA_RECEIVED.equals(intent.getAction()) ) {
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                }
                dataReceiveReceiver.unregisterReceiver();
            }
        };


    }


    /**
     * Loads the edited entry into the UI. roomUseSetting must have at least 8 characters and
     * weekUseSetting at least 7, because each one is read character by character.
     */
    private void onReceived() {

        isReceived = true;

        int eqId[] = { R.id.living_room, R.id.room1, R.id.room2, R.id.room3,
                R.id.room4, R.id.room5,  R.id.room6, R.id.room7};

        // Room buttons are preselected only for thingsType "011", matching where the room row is
        // visible.
        if( BaseActivity.homeStates.thingsType.equals( "011" ) ) {

            for( int i = 0; i < 8; i++ ) {

                if( dayCycleReservation.roomUseSetting.substring(i, i + 1).equals("1")) {
                    findViewById(eqId[i]).setSelected(true);
                }
            }

        }

        // weekUseSetting is Sunday-first: index 0 is Sunday and index 6 is Saturday.
        int dayId[] = { R.id.sun, R.id.mon, R.id.tues, R.id.wed, R.id.thurs, R.id.fri,  R.id.sat };
        Log.e("!!", dayCycleReservation.weekUseSetting);

        for( int i = 0; i < 7; i++ ) {

            if( dayCycleReservation.weekUseSetting.substring(i, i + 1).equals("1") ) {
                findViewById(dayId[i]).setSelected(true);
            }
        }

        // Selects the first position whose code equals the saved operationMode. If no offered mode
        // matches, the spinner keeps its position.
        for( int i = 0; i < value.size(); i++ ) {

            int weeklyMode = value.get(i);

            if( dayCycleReservation.operationMode == weeklyMode ){
                selectedModeIdx = i;
                Spinner spinner = (Spinner) findViewById(R.id.spinner1);
                spinner.setSelection(selectedModeIdx);
                break;
            }

        }

        // Converts the saved 24-hour time for display. For example, 0 gives 12 AM, 11 gives 11 AM,
        // 12 gives 12 PM, and 13 gives 1 PM (13 % 12).
        int rTime = dayCycleReservation.operationTimeHour;
        int rAmPm = R.string.reserve_circle_am;

        if(  rTime == 0 ) {


            rTime = 12;

        } else {

            if (rTime >= 12) {

                rAmPm = R.string.reserve_circle_pm;

                if (rTime != 12) rTime %= 12;
                else rTime = 12;

            }

        }

        ((TextView) findViewById(R.id.Text_RepeatDay)).setText(rAmPm);
        ((TextView) findViewById(R.id.Text_RepeatTime)).setText( String.format("%02d",rTime));
        ((TextView) findViewById(R.id.Text_RepeatMinute)).setText( String.format("%02d",dayCycleReservation.operationTimeMinute));


    }

    /**
     * Update temperature adapter
     * @param item
     * @param selected
     */
    private void settingTempAdapter( String[] item, int selected ) {

        // Appends the degree string to every entry except "-". This changes the caller's array,
        // which the listener below later strips again.
        for ( int i = 0; i < item.length; i++ )  {

            if ( !(item[i].equals("-"))) {

                item[i] = item[i] + getString(R.string.degree);
            }

        }

        Spinner spinner = (Spinner) findViewById(R.id.spinner2);
        // Each call installs a new listener, replacing the one from the previous mode.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {

                try {

                    int mode = value.get(selectedModeIdx).intValue();
                    // In the level case, position 0..2 becomes level 1..3. Otherwise the degree
                    // suffix is removed and the number is parsed.
                    if( mode == 10 && BaseActivity.homeStates.hotwaterUnit == 4 ){
                        selectedTemp = index + 1;
                    } else {
                        String temp = item[index].replaceAll(getString(R.string.degree), "");
                        // For "-", parseInt throws. The catch leaves selectedTemp unchanged.
                        selectedTemp = Integer.parseInt(temp);
                    }

                } catch (NumberFormatException nfe) {}

            }

            /**
             * OnItemSelectedListener.onNothingSelected
             * @param arg0
             */
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}

        });

        // The level case shows the hotwater_level labels instead of the numeric items, which still
        // set the selection index (st=1 gives position 0).
        if( value.get(selectedModeIdx).intValue() == 10 && BaseActivity.homeStates.hotwaterUnit == 4 ) {

            String[] level = getResources().getStringArray(R.array.hotwater_level);
            tempAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, R.id.text1, level);

        }else
            tempAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, R.id.text1, item);

        tempAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(tempAdapter);
        spinner.setSelection(selected);

        // A single choice ("-", or min equal to max) leaves the spinner disabled.
        if ( item.length == 1 )
            spinner.setEnabled(false);
        else
            spinner.setEnabled(true);

    }

    /**
     *  Toggle AM/PM
     * @param view
     */
    public void day_plus( View view ){

        // Compares against the AM string, so any other text switches to AM. btnClick reads this
        // same text to convert the hour.
        TextView txView = findViewById(R.id.Text_RepeatDay);
        String txt = txView.getText().toString();

        String am = getString(R.string.reserve_circle_am);

        if(am.equals(txt)) {
            txView.setText(R.string.reserve_circle_pm);
        } else {
            txView.setText(R.string.reserve_circle_am);
        }

    }

    /**
     *  Toggle AM/PM
     * @param view
     */
    public void day_minus( View view ){ day_plus(view); }

    /**
     *  Hours increase
     * @param view
     */
    public void left_plus( View view ){

        // The hour cycles within 1..12, so 12 plus one wraps to 1. The text must be a number, as
        // set by onReceived or these handlers.
        TextView txView = findViewById(R.id.Text_RepeatTime);       int time = Integer.parseInt((String) txView.getText()) + 1;
        if( time >= 13 )  time = 1;           txView.setText( String.format("%02d", time) );        txView.invalidate();

    }

    /**
     *  Decrease hours
     * @param view
     */
    public void left_minus( View view ){

        // 1 minus one wraps to 12.
        TextView txView = findViewById(R.id.Text_RepeatTime);      int time = Integer.parseInt((String) txView.getText()) - 1;
        if( time <= 0 ) time = 12;          txView.setText( String.format("%02d", time) );       txView.invalidate();

    }

    /**
     *  Increase minutes
     * @param view
     */
    public void right_plus( View view ){

        // 59 plus one wraps to 0.
        TextView txView = findViewById(R.id.Text_RepeatMinute);    int time = Integer.parseInt((String) txView.getText()) + 1;
        if( time == 60 ) time = 0;        txView.setText( String.format("%02d", time) );          txView.invalidate();

    }

    /**
     *  Decrease minutes
     * @param view
     */
    public void rigt_minus( View view ){

        // 0 minus one wraps to 59.
        TextView txView = findViewById(R.id.Text_RepeatMinute);      int time = Integer.parseInt((String) txView.getText()) - 1;
        if( time == 0 ) time = 0;           if( time < 0 ) time = 59;           txView.setText( String.format("%02d", time) ); txView.invalidate();

    }


    /**
     * Toggle selection
     * @param view
     */
    public void perform_action( View view ) {

        // The selected state is the only record of a room or day choice. btnClick and onReceived
        // read and set it directly.
        boolean isSelected = view.isSelected();
        view.setSelected(!isSelected);

    }


    /**
     * The OnClick
     * @param view
     */
    public void btnClick(View view) {

        // btn_left leaves without saving. btn_right validates and saves, all_room fills the room
        // selection, and any other clicked view toggles.
        switch(view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:

                if( submitType == WeeklySubmitType.REGIST ) {
                    // The 40-entry limit applies only to new entries. An update keeps the count
                    // unchanged.
                    if (BaseActivity.homeStates.dayCycleReservations.size() >= 40) {
                        alert(getString(R.string.reserve_weekly_count));
                        return;
                    }
                }

                /**
                 * Reservation on/off setting
                 * It is used as on whenever saving.
                 */
                dayCycleReservation.reservationEnableSetting = 2;
                /**
                 * Build the room setting from the selected room buttons, one digit per room.
                 */
                int eqId[] = { R.id.living_room, R.id.room1, R.id.room2, R.id.room3,
                        R.id.room4, R.id.room5,  R.id.room6, R.id.room7};
                // Each selected button adds its decimal place. For example, living room plus room2
                // gives 10000000 + 100000 = 10100000. All eight give 11111111, which fits in an
                // int.
                int roomDigits[] = { 10000000, 1000000, 100000, 10000, 1000, 100, 10, 1};

                int room_st = 0;
                for( int i = 0; i < eqId.length; i++ ){
                    int roomDigit = roomDigits[i];
                    boolean sel = findViewById(eqId[i]).isSelected();
                    if(sel) room_st += roomDigit;
                }

                // thingsType "011" needs at least one room.
                if( BaseActivity.homeStates.thingsType.equals( "011" ) && room_st == 0 ) {
                    alert(getString(R.string.popup_msg_week_select_room));
                    return;
                }

                // Leading zeros are lost here. For example, room1 alone is "1000000" (7 digits),
                // which the padding below turns into "01000000".
                String room_st_txt = Integer.toString(room_st);

                /**
                 * Room use setting, zero-padded to 8 digits.
                 * Models without room selection always use [10000000].
                 */
                if( BaseActivity.homeStates.thingsType.equals( "011" ) )
                    StringNRMRoom = "00000000".substring(0, 8 - room_st_txt.length() ) + room_st_txt;
                else StringNRMRoom = "10000000";

                // Mode code, room string and parameter are written into the edited object before
                // validation finishes, but they reach the list only after confirmation.
                int selected = value.get(selectedModeIdx).intValue();

                dayCycleReservation.roomUseSetting = StringNRMRoom;
                dayCycleReservation.operationMode = selected;
                dayCycleReservation.operationParam = selectedTemp;

                TextView rTime = findViewById(R.id.Text_RepeatTime);
                int tHour = Integer.parseInt((String) rTime.getText());

                String rDay = ((TextView)findViewById(R.id.Text_RepeatDay)).getText().toString();
                String am = getString(R.string.reserve_circle_am);
                String pm = getString(R.string.reserve_circle_pm);

                // Converts 12-hour to 24-hour time. 12 AM becomes 0, 12 PM stays 12, and 3 PM
                // becomes 15. Text matching neither string keeps the displayed hour.
                if (am.equals(rDay)) {
                    if (tHour == 12 ) tHour = 0;
                } else if (pm.equals(rDay)) {

                    if (tHour != 12)
                        tHour += 12;

                    tHour %= 24;
                }

                // Hours 0..23 and minutes 0..59 fit in a byte.
                dayCycleReservation.operationTimeHour = (byte) tHour;

                TextView tMinute = findViewById(R.id.Text_RepeatMinute);
                int iMinute = Integer.parseInt((String)tMinute.getText());

                dayCycleReservation.operationTimeMinute = (byte) iMinute;

                int dayId[] = { R.id.sun, R.id.mon, R.id.tues, R.id.wed, R.id.thurs, R.id.fri,  R.id.sat };
                String subDay[] = {getString(R.string.sun), getString(R.string.mon),
                        getString(R.string.tues), getString(R.string.wed),
                        getString(R.string.thurs), getString(R.string.fri), getString(R.string.sat) };

                String day = "";
                String weekDay = "0000000";

                // Builds the Sunday-first bit string and a comma-separated name list. For example,
                // Monday and Wednesday give "0101000" and "Mon, Wed" in the localized names.
                for( int i = 0; i < weekDay.length(); i++ ){

                    if( findViewById(dayId[i]).isSelected() ){

                        weekDay = weekDay.substring(0, i) + "1" +
                                weekDay.substring(i + 1, weekDay.length());

                        if(!"".equals(day)) day += ", " + subDay[i];
                        else day += subDay[i];

                    }
                }

                dayCycleReservation.weekUseSetting = weekDay;

                // An empty name list means no day was selected.
                if( "".equals(day) ) {
                    alert(getString(R.string.popup_msg_week_select_day));
                    return;
                } else {

                    // Compared against the shared list. In UPDATE, the entry with the same
                    // reservationOrdering is the one being edited and is skipped.
                    for ( DayCycleReservation dayCycle : BaseActivity.homeStates.dayCycleReservations ) {

                        if (submitType == WeeklySubmitType.UPDATE && dayCycleReservation.reservationOrdering == dayCycle.reservationOrdering)
                            continue;

                        boolean isTimeDuplicate = false;
                        // A clash needs the same hour and minute, then an overlapping room
                        // (thingsType "011" only), then a shared weekday.
                        if (dayCycleReservation.operationTimeHour == dayCycle.operationTimeHour && dayCycleReservation.operationTimeMinute == dayCycle.operationTimeMinute) {
                            // Same time counts as a duplicate for models without room selection, otherwise only when a room overlaps
                            if (!(BaseActivity.homeStates.thingsType.equals("011")))
                                isTimeDuplicate = true;
                            else {
                                for (int i = 0; i < 8; i++) {
                                    String base = dayCycleReservation.roomUseSetting;
                                    String compare = dayCycle.roomUseSetting;
                                    if (base.substring(i, i + 1).equals("1") && compare.substring(i, i + 1).equals("1")) {
                                        isTimeDuplicate = true;
                                        break;
                                    }
                                }
                            }
                            if (isTimeDuplicate) {
                                for (int i = 0; i < 7; i++) {
                                    if (dayCycleReservation.weekUseSetting.substring(i, i + 1).equals("1") && dayCycle.weekUseSetting.substring(i, i + 1).equals("1")) {
                                        alert(getString(R.string.already_check));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                String title = getString(R.string.reserve_weekly_data);
                String msg = getString(R.string.popup_msg_week_save);

                // For the hot-water level case this number is replaced by the level label below.
                String temp = String.valueOf(selectedTemp);

                // Level 0 is treated as 1 so that the index selectedTemp - 1 stays within the
                // level array.
                if( value.get(selectedModeIdx).intValue() == 10 && BaseActivity.homeStates.hotwaterUnit == 4 ) {

                    String[] level = getResources().getStringArray(R.array.hotwater_level);
                    if( selectedTemp == 0 )
                        selectedTemp = 1;

                    temp = level[(int)selectedTemp - 1] ;

                }

                // Modes 1 and 4 use a message format without a temperature. Both formats show the
                // 12-hour values still on screen.
                if( dayCycleReservation.operationMode == 1 || dayCycleReservation.operationMode == 4) {

                    msg = getString(R.string.popup_msg_week_save2);
                    msg = String.format(msg, modes.get(selectedModeIdx),
                            rDay,
                            Integer.parseInt((String) rTime.getText()),
                            Integer.parseInt((String) tMinute.getText()),
                            day);

                } else {

                    temp += "" + getString(R.string.degree);

                    // Hot water levels are shown without the degree sign
                    if( value.get(selectedModeIdx).intValue() == 10 && BaseActivity.homeStates.hotwaterUnit == 4 )
                        temp = temp.replace("℃","").trim();

                    // The arguments are mode label, temperature, AM/PM, hour, minute and day list.
                    msg = String.format(msg, modes.get(selectedModeIdx),
                            temp, rDay,
                            Integer.parseInt((String) rTime.getText()),
                            Integer.parseInt((String) tMinute.getText()),
                            day);

                }

                // Saving happens only on the positive button. Cancel leaves the shared list
                // untouched.
                confirm(title, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {

                        // A fresh list built from homeStates is sent. The shared list changes only
                        // when OnReceived stores the response.
                        ArrayList<DayCycleReservation> dayCycleReservations = new ArrayList<>();

                        for ( DayCycleReservation dayCycle : BaseActivity.homeStates.dayCycleReservations )
                            dayCycleReservations.add(dayCycle);

                        if( submitType != WeeklySubmitType.REGIST ) {


                            // The edited copy replaces the entry at the same index, so the list
                            // order is kept.
                            for( int i = 0; i < dayCycleReservations.size(); i++ ) {

                                DayCycleReservation destReserving  = dayCycleReservations.get(i);

                                if( destReserving.reservationOrdering == dayCycleReservation.reservationOrdering ) {
                                    dayCycleReservations.remove(i);
                                    dayCycleReservations.add(i, dayCycleReservation);
                                    break;
                                }

                            }


                        } else {
                            // New registration is applied with list size + 1 as its order.
                            dayCycleReservation.reservationOrdering = dayCycleReservations.size() + 1;
                            dayCycleReservations.add(dayCycleReservation);
                        }

                        // Makes OnReceived take the refresh path instead of finishing.
                        isRequested = true;
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

                        // save
                        commands2nd.activity = RemoteReserveWeeklyDetail.this;
                        // The whole list is sent, not just the edited entry.
                        commands2nd.requestWeeklyControl(dayCycleReservations);

                        /**
                         * Run the update timer after 10 seconds.
                         */
                        m_CommonHandler.postDelayed(updateTimer, 10000);                    }
                }, null);
                break;
            case R.id.all_room:
                /**
                 * In hot water mode only the living room is selected.
                 */
                int roomIds[] = { R.id.living_room, R.id.room1, R.id.room2, R.id.room3, R.id.room4, R.id.room5, R.id.room6, R.id.room7};
                // In mode 10 the rooms after the living room are cleared and only the living room
                // is selected, because the return exits on index 0. Other modes select every
                // visible room.
                int mode = value.get(selectedModeIdx).intValue();

                if( mode == 10 ){

                    for( int i = 1; i < 8; i++ ) {

                        if( i < BaseActivity.homeStates.roomCnt )
                            findViewById(roomIds[i]).setSelected(false);
                    }

                }

                for( int i = 0; i < 8; i++ ) {
                    if (i < BaseActivity.homeStates.roomCnt) {
                        findViewById(roomIds[i]).setSelected(true);
                        if (mode == 10 && i == 0)
                            return;
                    }
                }

                break;

            default:
                /**
                 * Toggle selection.
                 */
                boolean isSelected = view.isSelected();
                // Used by the room and day buttons. Their selected state is what btnClick reads.
                view.setSelected(!isSelected);
                break;
        }

    }

    @Override
    public void OnReceived(String data, String topic) {

        // The parent handles the message first. This override then syncs the reservation list.
        super.OnReceived(data, topic);
        Log.e("weekly !!data", data +", result  :" + topic );

        // The local list is always rebuilt, even when the message carries no reservations.
        dayCycleReservations.clear();

        // Only data whose topic contains "day-cycle" after position 1 replaces the shared list.
        // Other messages leave homeStates unchanged.
        if (data != null && topic.indexOf("day-cycle") > 1) {

            Response2ndStatus response2ndStatus = new Gson().fromJson(data, Response2ndStatus.class);
            commands2nd.activity = this;
            BaseActivity.homeStates.dayCycleReservations = response2ndStatus.response.dayCycleReservation;

        }

        for ( DayCycleReservation dayCycle : BaseActivity.homeStates.dayCycleReservations )
            dayCycleReservations.add(dayCycle);

        // PROCESS_START is sent at once. After 100 ms the receiver is registered again and the main
        // screen refreshes. The later date broadcast then triggers PROCESS_END.
        if( isRequested ) {

            // Consumed here, so only the first response after a save triggers the refresh.
            isRequested = false;

            if (BaseActivity.remoteMains != null) {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 0);
            }

            // After 100 ms the receiver is unregistered before it is registered again, so a
            // registration left from earlier is dropped. Then the main screen refreshes. Its
            // ACTION_DATA_RECEIVED broadcast later posts PROCESS_END.
            m_CommonHandler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.remoteMains != null) {
                        dataReceiveReceiver.unregisterReceiver();
                        dataReceiveReceiver.registerReceiver(new IntentFilter(ACTION_DATA_RECEIVED));

                        commands2nd.activity = RemoteReserveWeeklyDetail.this;
                        BaseActivity.remoteMains.onRefresh(null);

                    }


                }

            }
                    , 100 );

        } else {
            // Any message that arrives while no save is pending closes this screen.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // The receiver may still be registered if the screen closes before a broadcast arrives.
        if (dataReceiveReceiver != null) dataReceiveReceiver.unregisterReceiver();
        super.onDestroy();
    }

}
