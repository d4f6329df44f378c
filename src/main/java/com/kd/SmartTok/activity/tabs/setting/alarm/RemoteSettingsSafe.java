/*
 * Shows and edits the remote device's safety-alarm list, where each entry is a phone number with
 * an on/off flag and a minimum and maximum temperature, over MQTT. onCreate wires two temperature
 * spinners, draws whatever homeStates already holds, then requestSafe publishes a status request.
 * Replies arrive in OnReceived, which copies the entries into safes and redraws up to five row
 * buttons and the controls for this phone's own entry. onSave and onDelete both change the list
 * locally and resend the whole list through submitSafe(list). The list, the selected temperatures
 * and submitType are shared by the callbacks.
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
import com.kd.SmartTok.aws.message.mqtt.Request2ndStatus;
import com.kd.SmartTok.aws.message.mqtt.Response2ndStatus;
import com.kd.SmartTok.aws.message.mqtt.Safe;
import com.kd.SmartTok.utils.ContryCodeHeadNumber;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteSettingsSafe extends BaseActivity{
	final String TAG = RemoteSettingsSafe.class.getSimpleName();
	private HashMap<String, String> pushMap = new HashMap<String, String>();
	/**
	 * Local copy of the alarm entries; index i is drawn on the i-th row button, so at most five
	 * entries fit.
	 */
	private ArrayList<Safe> safes = new ArrayList<Safe>();
	private String myPhoneNumber;
	/**
	 * Defaults match spinner position 5 on both spinners: 5 + 5 = 10 and 25 + 5 = 30.
	 */
	private float selectedMin = 10f;
	private float selectedMax = 30f;
	/**
	 * 0 means a plain network update, 1 means after writing and 2 means after a delete; OnReceived
	 * resets it to 0 once handled.
	 */
	private int submitType = 0;
	private boolean isReg = false;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_remote_settings_safe);
		Utils.setVisible(sView , R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView , R.id.btn_left,        View.VISIBLE);
		((TextView)findViewById(R.id.txt_model_title)).setText(R.string.remotesetting_safe);
		((Button)  findViewById(R.id.btn_left)).setText(R.string.model_cancle_btn);


		// 안전 알림 설정 최소 온도 설정
        Spinner spinner = (Spinner)findViewById(R.id.spinner1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            	// Position maps to degrees with an offset of 5, so position 0 is 5 and position 5
            	// is 10.
            	selectedMin = pos + 5;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter adapter = new ArrayAdapter(this,
        		R.layout.spinner_item , R.id.text1, getResources().getTextArray(R.array.safe_min));
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(adapter);
        spinner.setSelection(5);


        // 안전 알림 설정 최대 온도 설정
        Spinner spinner2 = (Spinner)findViewById(R.id.spinner2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            	// The maximum spinner starts at 25, so position 5 gives 30.
            	selectedMax = pos + 25;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter adapter2 = new ArrayAdapter(this,
        		R.layout.spinner_item , R.id.text1, getResources().getTextArray(R.array.safe_max));
        adapter2.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner2.setAdapter(adapter2);
        spinner2.setSelection(5);

        // Draws the cached homeStates list right away; with data null the JSON parse is skipped.
        OnReceived(null, null); //초기화

        requestSafe();
	}

	private void requestSafe(){

		// Posts the progress-start message on the inherited handler 100 ms from now.
		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

		// Subscribes to the response topic before the request is published, so a quick reply
		// already has a subscription to land on.
		AWSIoTMqttHelper.subscribe(AWSIoTMqttHelper.getInstance().createDefaultResponseTopic("res/safety-alarm"));

		commands2nd.activity=this;

		Request2ndStatus current = new Request2ndStatus(); // 해당 변수를 json 으로 변환하여 사용한다.
		// Adding the current millisecond time makes each request's session ID differ from the last
		// one sent by the same client.
		current.sessionID =AWSIoTMqttHelper.getClientId()+System.currentTimeMillis(); // 세션아이디 = 클라이언트 아이디 + 시간값
		current.clientID = AWSIoTMqttHelper.getClientId(); // 클라이언트 아이디
		current.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status/safety-alarm"); // 생성된 토픽
		current.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res/safety-alarm");
		// Needs a device ID of at least 16 characters: characters 0–11 go out as the MAC address
		// and 12–15 as the additional value.
		current.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0, 12);
		current.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12, 16);
		Logs.e("payload2nd : " + current);


		AWSIoTMqttHelper.getInstance().publish(
				AWSIoTMqttHelper.getInstance().createSendTopic("status/safety-alarm"),
				new Gson().toJson(current));
		// Schedules updateTimer on the handler 10 seconds after the request.
		m_CommonHandler.postDelayed(updateTimer, 10000);

	}
	/**
	 * Handles both the initial redraw (data null) and MQTT replies. The entries are stored in
	 * homeStates first, so later screens and redraws use the new list.
	 */
	@Override
	public void OnReceived(final String data, final String result) {
		// HomeStates 에 저장된 목록을 보여준다.
		safes.clear();
		// Only parses when the topic text contains "safety-alarm" at index 2 or later; other
		// messages just redraw from the cache.
		if (data != null && result.indexOf("safety-alarm") > 1) {
			Response2ndStatus response=new Gson().fromJson(data, Response2ndStatus.class);
			homeStates.safes = response.response.safetyAlarm;
		}
		if (homeStates != null && homeStates.safes != null) {
			for (Safe s : homeStates.safes) {
				safes.add(s);
			}
		}


		super.OnReceived(data, result);
		Log.e("Safe !!data", data + ", result  :" + result);
		// When SafeAlarmRegister has an instance, the data goes to it and this screen's rows are
		// not redrawn.
		SafeAlarmRegister alarmRegister = SafeAlarmRegister.getInstance();
		if(alarmRegister != null){
			alarmRegister.OnReceivedData(data, result);
			return;
		}

		RemoteSettingsSafe.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (homeStates.safes != null) {

					// A shallow copy, so that submitSafe() appending to safes does not also grow
					// homeStates.safes; the Safe objects themselves are shared.
					safes = (ArrayList<Safe>) homeStates.safes.clone();

					String uniqueId     = pushMap.get("UNIQUE_ID");
					if(uniqueId!=null) {
						uniqueId = uniqueId.trim();
					}
					myPhoneNumber=uniqueId;

					Button cb = (Button) findViewById(R.id.btnCheckBox01);
					cb.setSelected(false);
					// Reset before matching. If this phone's number is not in the list, the
					// checkbox clears and the spinners fall back to 10 and 30.
					selectedMin = 10f;
					selectedMax = 30f;

					// 안전 알림 스마트폰 이름 순서대로 지정
					final int[] ids = {R.id.btn_row01, R.id.btn_row02, R.id.btn_row03, R.id.btn_row04, R.id.btn_row05};
					// Every row is hidden and unselected first, so rows left over from a longer
					// earlier list do not stay on screen.
					for (int i = 0; i < 5; i++) {
						Button tv = (Button) findViewById(ids[i]);
						tv.setVisibility(View.GONE);
						tv.setSelected(false);
					}


					String matchedName = "";
					// This phone's own number is the one last registered from it (see onSave);
					// myPhoneNumber stays as it is, so submitSafe() registers the number just typed.
					String ownNumber = Utils.loadString(getApplicationContext(), "phoneNumber");
					for (int i = 0; i < safes.size(); i++) {
						Safe safe = safes.get(i);
						Button tv = (Button) findViewById(ids[i]);
						// Stored keys hold the digits after the "010" prefix, so an 8-digit key is
						// shown as an 11-digit number.
						String name = "010" + safe.telephoneKey;
						tv.setText(name);
						tv.setVisibility(View.VISIBLE);

						// Only the row whose key equals the saved phoneNumber drives the checkbox
						// and spinners, and it gets the "my phone" suffix.
						if (ownNumber != null && ownNumber.trim().equals(safe.telephoneKey.trim())) {
							cb.setSelected(safe.safetyUseSetting == 2);
							selectedMin = safe.safetyTemperatureMin;
							selectedMax = safe.safetyTemperatureMax;
							matchedName = tv.getText().toString() + " " + getString(R.string.myphone);
							tv.setText(matchedName);
						}
					}

					// Values outside the spinner ranges leave the selection unchanged. For
					// example, a minimum of 12 selects position 7, while 20 is ignored.
					if (selectedMin >= 5 && selectedMin <= 15) {
						Spinner spinner = (Spinner) findViewById(R.id.spinner1);
						spinner.setSelection((int) selectedMin - 5);
					}
					if (selectedMax >= 25 && selectedMax <= 40) {
						Spinner spinner = (Spinner) findViewById(R.id.spinner2);
						spinner.setSelection((int) selectedMax - 25);
					}

					if (submitType == 0) { //네트웍을 통해서 받았을때.
						if (isReg) {
							isReg = false;
							alert("알림 등록에 실패하였습니다.");
						}
					}
					if (submitType == 1) { //작성한 이후
						submitType = 0;
						String number = Utils.loadString(getApplicationContext(), "phoneNumber");
						boolean isMatched = false;
						for (Safe safe : safes) {
							if (safe.telephoneKey.equals(number)) {
								isMatched = true;
							}
						}

						if (isMatched == false) {
							ArrayList<Safe> submits = new ArrayList<Safe>();
							Safe submitSafe = new Safe();
							submitSafe.telephoneKey = number;
							submits.add(submitSafe);
						}
					}
					// Reached after a delete request issued from onDelete; clearing it makes the
					// next reply count as a normal update.
					if (submitType == 2) { //삭제 이후
						submitType = 0;
					}
				}
			}
		});
	}

    /**
     * Builds a Korean summary line. Only setting 2 reads as "설정" and anything else as "해제". Floats
     * pass through %s, so (2, 10f, 30f) yields "… 최저 온도 : 10.0 , 최고 온도 : 30.0".
     */
    public String create_safe_minmax_temperature_string(int safetyUseSetting, float safetyTemperatureMin, float safetyTemperatureMax) {
        String super_str_safe_minmax_temperature = "사용 설정 :%s, 최저 온도 : %s , 최고 온도 : %s";

        String str_safe_use_set = null;
        if(safetyUseSetting==2){
            str_safe_use_set ="설정";
        }else{
            str_safe_use_set ="해제";
        }

        super_str_safe_minmax_temperature = String.format(super_str_safe_minmax_temperature, str_safe_use_set, safetyTemperatureMin, safetyTemperatureMax);

        return super_str_safe_minmax_temperature;
	}


	/**
	 * Rows toggled by onItemClick are split into entries to delete and entries to keep, by their
	 * position in safes.
	 */
	public void onDelete(View v){
		final ArrayList<Safe> deleteList = new ArrayList<Safe>();
		final ArrayList<Safe> updateList = new ArrayList<Safe>();
		int[] ids = {R.id.btn_row01 , R.id.btn_row02 , R.id.btn_row03 , R.id.btn_row04 ,  R.id.btn_row05};
		for (int i = 0; i < safes.size(); i++) {
			Safe safe = safes.get(i);
			Button tv = (Button) findViewById(ids[i]);
			if (tv != null) {
				if (tv.isSelected()) {
					deleteList.add(safe);
				} else {
					updateList.add(safe);
				}
			}
		}
		if (deleteList.size() > 0) {
			// Nothing is sent until the user confirms, and with no row selected only a hint is
			// shown.
			confirm(getString(R.string.remotesetting_alarm_delete_list), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The kept list is rebuilt from homeStates.safes by telephone key, so every
					// entry sharing a deleted key is dropped. Deleting means resending the list
					// without those entries.
					updateList.clear();
					for (Safe safe : homeStates.safes) {
						boolean isSelected = false;
						for (Safe s : deleteList) {
							if (s.telephoneKey.equals(safe.telephoneKey)) {
								isSelected = true;
								break;
							}
						}
						if (isSelected == false) {
							updateList.add(safe);
						}
					}
					submitType = 2;
					submitSafe(updateList);

				}
			});
		} else {
			alert(getString(R.string.popup_msg_alarm_select));
			return;
		}


	}

    public void onSave(View v) {
		Log.e("safes size !!", ""+safes.size());
    	// Five is the row-button count, so a sixth entry is refused before the number prompt
    	// opens.
    	if(safes.size() >= 5) {
			alert(getString(R.string.popup_msg_maximum_alert));
			return;
		}
        confirm(getString(R.string.popup_msg_outer_alert_push), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				/* 원격 알림 설정 - 휴대폰 입력 화면 호출  */
				ContryCodeHeadNumber.getPhoneNumber(getApplicationContext(),false);
				AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteSettingsSafe.this);
				builder.setTitle(R.string.agree_alert);
				builder.setMessage(R.string.popup_msg_alarm_phone_number);
				LinearLayout layout = new LinearLayout(RemoteSettingsSafe.this);
				final EditText input = new EditText(RemoteSettingsSafe.this);
				input.requestFocus(); //입력포커스
				input.setFocusable(true);
				input.setTextIsSelectable(true);
				input.setHint(R.string.txt_alarm_phone_number_hint);
				// Input is numeric and masked like a password.
				input.setTransformationMethod(PasswordTransformationMethod.getInstance());
				input.setInputType(InputType.TYPE_CLASS_NUMBER);  //숫자

                InputMethodManager imm = (InputMethodManager) RemoteSettingsSafe.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); //InputMethodManager .SHOW_FORCED : 키보드 강제구현

				/* setting layout */
				final int margin_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics()); // 여백 변수값
				// The view is attached first because addView gives the EditText
				// LinearLayout.LayoutParams; the cast below relies on them, and before attaching
				// getLayoutParams returns null.
				layout.addView(input);
				/* set layout param */
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) input
						.getLayoutParams();
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				// The 20 dp margin is converted to pixels for the screen, so at density 2.0 it is
				// 40 px on each side.
				params.leftMargin = margin_px;
				params.rightMargin = margin_px;
				input.setLayoutParams(params);
				builder.setView(layout);

				/* 원격 - 확인 */
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						// Exactly eight digits are required, which matches the key format shown
						// with the "010" prefix. Any other length shows an error and the dialog
						// closes.
						if (value.length() != 8) {
                            alert(getString(R.string.popup_msg_alarm_phone_number_miss));

                            InputMethodManager imm =
                                    (InputMethodManager) RemoteSettingsSafe.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); //키보드 토글

							return;
						} else {
                            InputMethodManager imm =
                                    (InputMethodManager) RemoteSettingsSafe.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); //키보드 토글

							// Saved before the duplicate check; this stored value is what
							// OnReceived later matches as this phone's entry.
							Utils.saveString(getApplicationContext(), "phoneNumber", value); //전화번호를 저장한다.

							String uniqueId = pushMap.get("UNIQUE_ID");

							boolean isRegistered = false;
							// The duplicate-number check runs only when pushMap has no UNIQUE_ID.
							// A number already in safes is then rejected.
							if (uniqueId == null) {
								uniqueId = "";
								for (Safe safe : safes) {
									if (value.equals(safe.telephoneKey.trim())) {
										isRegistered = true;
									}
								}
							}
							if (isRegistered) {
								alert(getString(R.string.alert_number_error2));
							} else if (value.trim().equals(uniqueId.trim())) {
								submitSafe();
							} else {
								submitSafe();
							}

						}
					}
				});

				builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                        InputMethodManager imm = (InputMethodManager) RemoteSettingsSafe.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); //키보드 토글
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});
    }


    /**
     * Appends one entry for this phone to safes and sends the whole list. With no myPhoneNumber
     * set, it falls back to the number saved in onSave.
     */
    public void submitSafe() {
    	// 원격 알림기능을 설정한다.
    	if(myPhoneNumber == null || "".equals(myPhoneNumber)) {
			myPhoneNumber = Utils.loadString(getApplicationContext(), "phoneNumber");
		}
		Button cb = (Button) findViewById(R.id.btnCheckBox01);
		ArrayList<Safe> submits = new ArrayList<Safe>();
		Safe safe = new Safe();
		// Ordering continues after the current entries, so with two entries the new one is 3.
		safe.ordering = safes.size()+1;
		safe.telephoneKey = myPhoneNumber;
		safe.safetyUseSetting = cb.isSelected()? 2: 1; // 2 = 사용, 1 = 사용안함
		safe.safetyTemperatureMin = selectedMin;
		safe.safetyTemperatureMax = selectedMax;
		// The entry is added to the local list before the device confirms; the next reply in
		// OnReceived replaces the list with the device's version.
		safes.add(safe);

		submitSafe(safes);
    }
    /**
     * Sends the complete list to the device, so any entry missing from the list is dropped on the
     * device too. The progress message and updateTimer follow the same 100 ms and 10 s timing as
     * requestSafe.
     */
    public void submitSafe(ArrayList<Safe> safes){ // 디바이스에 요청합니다.
		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
		// Points the command helper at this activity before the request is made.
		commands2nd.activity=this;
		commands2nd.requestSafetyAlarmControl(safes);
		m_CommonHandler.postDelayed(updateTimer, 10000);

	}
	public void btnClick(View view) {
		if (view.getId() == R.id.btn_left) { // 닫기버튼 클릭시 액티비티를 종료한다.
			finish();
		}
		if (view.getId() == R.id.btn_safe_list) {

			ImageButton img = (ImageButton) view;
			// The selected state stores whether the list is collapsed. Collapsed keeps the list
			// container's space (INVISIBLE) but removes the filled rows (GONE).
			img.setSelected(!img.isSelected());
			img.setImageResource(img.isSelected()?R.drawable.btn_2_2_s:R.drawable.btn_2_2);
			LinearLayout ll = (LinearLayout) findViewById(R.id.safe_list);
			ll.setVisibility(img.isSelected()?View.INVISIBLE:View.VISIBLE);

			final int[] ids = {R.id.btn_row01 , R.id.btn_row02 , R.id.btn_row03 , R.id.btn_row04 , R.id.btn_row05};
			for (int i = 0; i < ids.length; i++) {
				// Only rows that have an entry are shown again, so empty rows stay hidden when the
				// list is expanded.
				if (i < safes.size()) {
					Button tv = (Button) findViewById(ids[i]);
					tv.setVisibility(img.isSelected()?View.GONE:View.VISIBLE);
				}
			}

		}

		if (view.getId() == R.id.btnCheckBox01) {
			view.setSelected(!view.isSelected());
		}

	}
	
	/**
	 * The selected state of a row marks it for onDelete.
	 */
	public void onItemClick(View v) {
		v.setSelected(!v.isSelected());
	}

}
