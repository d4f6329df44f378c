/*
 * Lets the user manage up to five phone numbers registered for a device's parent alarm over AWS
 * IoT MQTT. onCreate sets up two spinners for day and hour and draws any list already cached in
 * homeStates. requestHyo then publishes a status request, and the reply comes back through
 * OnReceived, which copies the list into hyos and redraws the five row buttons on the UI thread.
 * Adding (onSave, then submitHyo) and deleting (onDelete) both send the whole intended list
 * through submitHyo(ArrayList), which registers this activity as commands2nd's receiver so the
 * reply returns to OnReceived. The day and hour choices are combined into one alarmCycle value
 * counted in hours.
 */
package com.kd.SmartTok.activity.tabs.setting.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.message.mqtt.Hyo;
import com.kd.SmartTok.aws.message.mqtt.Request2ndStatus;
import com.kd.SmartTok.aws.message.mqtt.Response2ndStatus;
import com.kd.SmartTok.utils.ContryCodeHeadNumber;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteSettingsHyo extends BaseActivity {

    /**
     * Read only for a "UNIQUE_ID" key in onSave; when that key is absent, the entered number is
     * checked against the list for duplicates.
     */
    private HashMap<String, String> pushMap = new HashMap<String, String>();
    /**
     * Local copy of the registered entries, in the same order as the row buttons btn_row01 to
     * btn_row05. onDelete and btnClick rely on this order to map a row index to an entry.
     */
    private ArrayList<Hyo> hyos = new ArrayList<Hyo>();
    /**
     * Number saved under "phoneNumber" by onSave; OnReceived uses the entry whose trimmed
     * telephoneKey equals it to set the checkbox and spinners.
     */
    private String myPhoneNumber;
    /**
     * Day count from spinner1, 1-based because it is stored as position + 1.
     */
    private int selectedDate = 1;
    /**
     * Hour from spinner2, 0-based, and restored from alarmCycle only within 0..23.
     */
    private int selectedHour = 0;
    /**
     * Set to 2 when a delete is submitted; OnReceived resets it to 0 when it draws the reply.
     */
    private int submitType = 0;
    /**
     * When true while no submit type is pending, the next redraw shows a registration-failure
     * alert and clears the flag.
     */
    private boolean isReg = false;
    /**
     * The 8-digit number last accepted in the input dialog; submitHyo() stores it as the new
     * entry's telephoneKey.
     */
    private String CurrentPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_settings_hyo);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);

        ((TextView) findViewById(R.id.txt_model_title)).setText(R.string.remotesetting_hyo);
        ((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);

        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Spinner positions start at 0 while selectedDate is 1-based, so position 0 means
                // day 1.
                selectedDate = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter
                (this, R.layout.spinner_item, R.id.text1, getResources().getTextArray(R.array.hyo_day));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner = (Spinner) findViewById(R.id.spinner2);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Hour equals the spinner position directly, so position 0 means hour 0.
                selectedHour = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spinnerArrayAdapter = new ArrayAdapter
                (this, R.layout.spinner_item, R.id.text1, getResources().getTextArray(R.array.hyo_time));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(spinnerArrayAdapter);

        // Passing null data skips parsing, so this draws whatever list homeStates already holds
        // until the fresh request is answered.
        OnReceived(null, null);
        requestHyo();

    }

    /**
     * Asks the device for its current parent-alarm list. A progress indicator is queued for 100 ms
     * later, the response topic is subscribed before the request is published, and updateTimer is
     * scheduled ten seconds on.
     */
    private void requestHyo() {

        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

        AWSIoTMqttHelper.subscribe(AWSIoTMqttHelper.getInstance().createDefaultResponseTopic("res/parent-alarm"));
        // Routes replies handled by commands2nd to this activity's OnReceived.
        BaseActivity.commands2nd.activity = this;

        Request2ndStatus status = new Request2ndStatus();
        // The session ID is the client ID followed by the current milliseconds, so repeated
        // requests from one client get different IDs.
        status.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
        status.clientID = AWSIoTMqttHelper.getClientId();
        status.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status/parent-alarm");
        status.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res/parent-alarm");
        // The device ID is split: its first 12 characters become macAddress and characters 12 to
        // 15 become additionalValue. The ID must therefore be at least 16 characters long, or
        // substring throws.
        status.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0, 12);
        status.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12, 16);
        Logs.e("payload2nd : " + status);
        AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status/parent-alarm"), new Gson().toJson(status));
        m_CommonHandler.postDelayed(updateTimer, 10000);

    }

    /**
     * Parses a reply only when data is present and result contains "parent-alarm" at index 2 or
     * later. The parsed list replaces homeStates.hyos, which stays the shared source for this
     * screen and for onDelete. View updates are posted with runOnUiThread so they run on the main
     * thread, whichever thread delivered the reply.
     */
    @Override
    public void OnReceived(String data, String result) {
        // Cleared first so that hyos is rebuilt only from the current homeStates.hyos.
        hyos.clear();
        if (data != null && result.indexOf("parent-alarm") > 1) {
            Response2ndStatus status = new Gson().fromJson(data, Response2ndStatus.class);
            homeStates.hyos = status.response.parentAlarm;
        }
        if (homeStates != null && homeStates.hyos != null)
            for (Hyo row : homeStates.hyos) {
                hyos.add(row);
            }
        super.OnReceived(data, result);
        Log.e("Hyo !!data", data + ", result  :" + result);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (homeStates.hyos != null) {
                    // ArrayList.clone makes a shallow copy, so appending in submitHyo() changes
                    // this list and not homeStates.hyos, though the Hyo objects themselves are
                    // shared.
                    hyos = (ArrayList<Hyo>) homeStates.hyos.clone();
                    // This phone's own number is the one last registered from it (see onSave).
                    String savedNumber = Utils.loadString(getApplicationContext(), "phoneNumber");
                    if (savedNumber != null)
                        savedNumber = savedNumber.trim();
                    myPhoneNumber = savedNumber;
                    Button checkBox = (Button) findViewById(R.id.btnCheckBox01);
                    // The checkbox and spinners fall back to unchecked, day 1 and hour 0 unless an
                    // entry below matches this phone's number.
                    checkBox.setSelected(false);
                    selectedDate = 1;
                    selectedHour = 0;
                    // All five rows are hidden and deselected first, and then one row is shown per
                    // entry. The loop below therefore needs hyos to hold at most five entries.
                    int[] row = {R.id.btn_row01, R.id.btn_row02, R.id.btn_row03, R.id.btn_row04, R.id.btn_row05};
                    for (int i = 0; i < row.length; i++) {
                        Button rowi = (Button) findViewById(row[i]);
                        rowi.setVisibility(View.GONE);
                        rowi.setSelected(false);
                    }

                    for (int i = 0; i < hyos.size(); i++) {
                        Hyo hyo = hyos.get(i);
                        Button rowi = (Button) findViewById(row[i]);
                        // Each row label is "010" followed by the stored key, which holds the 8
                        // digits entered in onSave.
                        String phoneNumber = "010" + hyo.telephoneKey;
                        rowi.setText(phoneNumber);
                        rowi.setVisibility(View.VISIBLE);
                        if (myPhoneNumber != null && myPhoneNumber.equals(hyo.telephoneKey.trim())) {
                            checkBox.setSelected(hyo.parentUseSetting == 2);
                            // alarmCycle counts hours. For example, 77 gives day 77 / 24 = 3 and
                            // hour 77 % 24 = 5, which reverses submitHyo's selectedDate * 24 +
                            // selectedHour.
                            selectedDate = hyo.alarmCycle / 24;
                            selectedHour = hyo.alarmCycle % 24;
                        }
                    }
                    // Spinners are moved only when the values are in range: day 1..9 goes to
                    // positions 0..8, and hour 0..23 goes to the same position.
                    if (selectedDate >= 1 && selectedDate <= 9)
                        ((Spinner) findViewById(R.id.spinner1)).setSelection(selectedDate - 1);
                    if (selectedHour >= 0 && selectedHour < 24)
                        ((Spinner) findViewById(R.id.spinner2)).setSelection(selectedHour);

                    if (submitType == 0 && isReg) {
                        isReg = false;
                        alert("알림 등록에 실패하였습니다.");
                    }

                    if (submitType == 1) {
                        submitType = 0;
                        String number = Utils.loadString(getApplicationContext(), "phoneNumber");
                        boolean isExist = false;

                        for (Hyo item : hyos) {
                            if (item.telephoneKey.equals(number)) {
                                isExist = true;
                            }
                        }

                        if (isExist == false) {
                            ArrayList<Hyo> insertArr = new ArrayList<>();
                            Hyo insert = new Hyo();
                            insert.telephoneKey = number;
                            insertArr.add(insert);
                        }
                    }

                    // A finished delete clears the flag, so the next reply is handled as a plain
                    // refresh.
                    if (submitType == 2) {
                        submitType = 0;
                    }
                }
            }
        });

    }

    /**
     * Splits entries by whether their row button is selected (toggled by onItemClick) and asks for
     * confirmation only when at least one row is selected. On confirm it rebuilds the keep-list
     * from homeStates.hyos, drops every entry whose telephoneKey matches a selected one, and
     * submits that list. Deletion works by sending the full list without the removed numbers.
     */
    public void onDelete(View v) {


        final ArrayList<Hyo> updateArr = new ArrayList<>();

        final ArrayList<Hyo> deleteArr = new ArrayList<>();


        int[] row = {R.id.btn_row01, R.id.btn_row02, R.id.btn_row03, R.id.btn_row04, R.id.btn_row05};
        // Row i pairs with hyos.get(i), the same order OnReceived used to label the rows.
        for (int i = 0; i < hyos.size(); i++) {
            Hyo hyo = hyos.get(i);
            Button rowi = (Button) findViewById(row[i]);
            if (rowi != null) {
                if (rowi.isSelected()) {
                    deleteArr.add(hyo);
                } else {
                    updateArr.add(hyo);
                }
            }
        }
        if (deleteArr.size() > 0)
            confirm(getString(R.string.remotesetting_alarm_delete_list), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The split made before confirmation is discarded; the list is rebuilt from
                    // the shared homeStates.hyos so it reflects the latest reply.
                    updateArr.clear();
                    for (Hyo row : BaseActivity.homeStates.hyos) {
                        boolean isExist = false;


                        for (Hyo hyo : deleteArr) {
                            // Matching by telephoneKey removes every entry with that key, not only
                            // the selected row.
                            if (hyo.telephoneKey.equals(row.telephoneKey)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (isExist == false) {
                            updateArr.add(row);
                        }

                    }
                    submitType = 2;
                    submitHyo(updateArr);
                }
            });
        else {
            alert(getString(R.string.popup_msg_alarm_select));
        }
    }

    /**
     * Adds this phone's number. It refuses when five entries already exist, matching the five
     * rows; otherwise, after a confirmation, it opens a masked numeric input dialog. The number
     * must be exactly 8 characters long. It is saved under "phoneNumber" before the duplicate
     * check, and then submitHyo() appends and submits it.
     */
    public void onSave(View v) {
        Log.e("hyos size !!", "" + hyos.size());
        if (hyos.size() >= 5) {
            alert(getString(R.string.popup_msg_maximum_alert));
        } else {
            confirm(getString(R.string.popup_msg_outer_alert_push), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {


                    ContryCodeHeadNumber.getPhoneNumber(getApplicationContext(), false);

                    AlertDialog.Builder alert = Utils.getOSDefaultDialog(RemoteSettingsHyo.this);
                    alert.setTitle(R.string.agree_alert);
                    alert.setMessage(R.string.popup_msg_alarm_phone_number);

                    LinearLayout layout = new LinearLayout(RemoteSettingsHyo.this);

                    final EditText input = new EditText(RemoteSettingsHyo.this);
                    input.requestFocus();
                    input.setFocusable(true);
                    input.setTextIsSelectable(true);
                    input.setHint(R.string.txt_alarm_phone_number_hint);
                    // Masks the digits like a password, while the input type limits the keyboard
                    // to numbers.
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    InputMethodManager imm = (InputMethodManager) RemoteSettingsHyo.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    int dip20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, RemoteSettingsHyo.this.getResources()
                            .getDisplayMetrics());

                    layout.addView(input);
                    // LinearLayout gives the EditText its own LayoutParams in addView, so the
                    // params can only be fetched and cast after that call; 20 dp side margins are
                    // then applied.
                    LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) input.getLayoutParams();
                    lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
                    lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
                    lp.leftMargin = dip20;
                    lp.rightMargin = dip20;
                    input.setLayoutParams(lp);

                    alert.setView(layout);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // 확인 버튼 처리

                                    CurrentPhoneNumber = input.getText().toString();
                                    int numberlen;
                                    numberlen = CurrentPhoneNumber.length();

                                    // Only the length is checked. For example, the 7-character
                                    // "1234567" is rejected, while any 8 characters pass.
                                    if (numberlen != 8) {
                                        alert(getString(R.string.popup_msg_alarm_phone_number_miss));
                                        InputMethodManager imm;
                                        imm = (InputMethodManager) RemoteSettingsHyo.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                        return;
                                    }
                                    InputMethodManager imm;
                                    imm = (InputMethodManager) RemoteSettingsHyo.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                    // Saved before the duplicate check, so even a rejected
                                    // duplicate becomes this phone's stored number.
                                    Utils.saveString(getApplicationContext(), "phoneNumber", CurrentPhoneNumber);
                                    String uniqueId = pushMap.get("UNIQUE_ID");
                                    boolean isCurrentNumberExist = false;
                                    if (uniqueId == null) {
                                        uniqueId = "";
                                        for (Hyo row : hyos) {
                                            // The comparison trims the stored key but not the
                                            // typed input.
                                            if (CurrentPhoneNumber.equals(row.telephoneKey.trim())) {
                                                isCurrentNumberExist = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (isCurrentNumberExist) {
                                        alert(getString(R.string.alert_number_error2));
                                        return;
                                    }
                                    if (CurrentPhoneNumber.trim().equals(uniqueId.trim())) {
                                        submitHyo();
                                        return;
                                    }
                                    submitHyo();
                                }
                            }

                    );

                    alert.setNegativeButton(R.string.cancle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {

                                    // 취소 버튼 처리
                                    InputMethodManager imm;
                                    imm = (InputMethodManager) RemoteSettingsHyo.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                }
                            });

                    alert.setCancelable(false);
                    alert.show();

                }
            });
        }
    }

    /**
     * Builds the new entry from the current controls. ordering comes after the last entry,
     * parentUseSetting is 2 when the checkbox is selected and 1 otherwise, and alarmCycle is in
     * hours; for example, day 2 and hour 6 give 2 * 24 + 6 = 54. The entry is appended to hyos and
     * the whole list is sent, so the device receives the existing entries plus the new one.
     */
    public void submitHyo() {
        Utils.loadString(getApplicationContext(), "AWS_TOKEN");

        if (myPhoneNumber == null || "".equals(myPhoneNumber)) {
            myPhoneNumber = Utils.loadString(getApplicationContext(), "phoneNumber");
        }
        Button checkBox = (Button) findViewById(R.id.btnCheckBox01);
        final ArrayList<Hyo> updateArr = new ArrayList<>();
        Hyo update = new Hyo();
        update.ordering = hyos.size() + 1;
        update.telephoneKey = CurrentPhoneNumber;
        update.parentUseSetting = checkBox.isSelected() ? 2 : 1;
        update.alarmCycle = selectedDate * 24 + selectedHour;
        hyos.add(update);
        submitHyo(hyos);
    }

    /**
     * Sends arr through commands2nd as the complete parent-alarm list, after registering this
     * activity to receive the reply. As in requestHyo, progress is queued for 100 ms later and
     * updateTimer is scheduled ten seconds on.
     */
    public void submitHyo(ArrayList<Hyo> arr) {
        BaseActivity.commands2nd.activity = this;
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
        BaseActivity.commands2nd.activity = this;

        BaseActivity.commands2nd.requestParentAlarmControl(arr);
        m_CommonHandler.postDelayed(updateTimer, 10000);

    }

    public void btnClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
        // When selected, hides the list container and the rows that hold entries. Rows past
        // hyos.size() are left GONE, as OnReceived set them.
        if (v.getId() == R.id.btn_hyo_list) {
            ImageButton btn_2_2 = (ImageButton) v;
            btn_2_2.setSelected(!btn_2_2.isSelected());
            btn_2_2.setImageResource(btn_2_2.isSelected() ? R.drawable.btn_2_2_s : R.drawable.btn_2_2);
            findViewById(R.id.hyo_list).setVisibility(btn_2_2.isSelected() ? View.INVISIBLE : View.VISIBLE);
            int[] row = {R.id.btn_row01, R.id.btn_row02, R.id.btn_row03, R.id.btn_row04, R.id.btn_row05};
            for (int i = 0; i < row.length; i++) {
                if (i >= hyos.size())
                    break;
                Button rowi = (Button) findViewById(row[i]);
                rowi.setVisibility(btn_2_2.isSelected() ? View.GONE : View.VISIBLE);
            }

        }
        // submitHyo() reads this selection to set parentUseSetting.
        if (v.getId() == R.id.btnCheckBox01) {
            v.setSelected(!v.isSelected());
        }
    }

    /**
     * Toggles a row's selection, which onDelete reads to choose entries for removal.
     */
    public void onItemClick(View v) {
        v.setSelected(!v.isSelected());
    }
}
