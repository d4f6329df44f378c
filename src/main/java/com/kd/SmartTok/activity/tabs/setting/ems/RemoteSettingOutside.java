/*
 * Shows and edits a device's outside-temperature settings over MQTT. On create it subscribes to
 * the outside-mode response topic and publishes a status request. OnReceived parses the reply into
 * homeStates.outer, copies it into outer, then rebuilds three checkboxes, the state and city
 * spinners from SQLite, and a 20 to 40 degree stop-temperature spinner. Saving builds a new Outer
 * from the checkboxes, the chosen city's region and selectedTemp, and sends it through
 * commands2nd. isRequested makes the next OnReceived refresh the main screen and wait for a
 * broadcast that ends the progress state.
 */
package com.kd.SmartTok.activity.tabs.setting.ems;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.Help;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.message.mqtt.Outer;
import com.kd.SmartTok.aws.message.mqtt.Request2ndStatus;
import com.kd.SmartTok.aws.message.mqtt.Response2ndStatus;
import com.kd.SmartTok.common.CustomBroadcastReceiver;
import com.kd.SmartTok.sqlite.Local;
import com.kd.SmartTok.sqlite.SQLiteHelper;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class RemoteSettingOutside extends BaseActivity {
	private CustomBroadcastReceiver dataReceiveReceiver;

	private ArrayAdapter<String > statesAdapter = null;
	private ArrayAdapter<String > citiesAdapter = null;

	private Outer outer = new Outer();
	private int selectedCityIdx = 0;
	private int selectedTemp = 0;
	private SQLiteHelper helper = null;
	private ArrayList<String> stateList = new ArrayList<>();
	private ArrayList<String> cityList = new ArrayList<>();
	/**
	 * City rows for the currently selected state; submitOuter reads the region code from the row
	 * at selectedCityIdx.
	 */
	private ArrayList<Local> localList = new ArrayList<>();
	/**
	 * Labels such as "25" plus the degree string; spinner3 maps a position back to a number
	 * through this list.
	 */
	private ArrayList<String> tempList = new ArrayList<>();

	/**
	 * Set by submitOuter and cleared by the next OnReceived, which then triggers the main-screen
	 * refresh.
	 */
	private boolean isRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_remote_setting_outside);
		Utils.setVisible(sView, R.id.txt_model_title,View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left,View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_right,View.VISIBLE);

		((TextView)findViewById(R.id.txt_model_title)).setText(R.string.remotesetting_ems_outside_temp);
		Button btnHelp = (Button) findViewById(R.id.btn_HelpBox_heat);
		if(BaseActivity.homeStates.thingsType.equals("011")){
			btnHelp.setVisibility(View.INVISIBLE);
		}
		((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);
		((Button) findViewById(R.id.btn_right)).setText(R.string.save);
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			confirm(getString(R.string.popup_msg_outer_alert), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitOuter();
					}
				});
			}
		});

		int[] list = {
				R.id.list2,
				R.id.list3
		};

		// Swallow touches on these lists
		for(int id : list) {
			View v = findViewById(id);
			if(v != null) {
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}

		// The database must be initialised before helper is built, because OnReceived looks up
		// regions, states and cities through helper.
		SQLiteHelper.initDB(getApplicationContext(), "db.sqlite", false);
		helper = new SQLiteHelper(getApplicationContext(), "db.sqlite", null, 1);

		requestOuter();

		// One-shot receiver: on ACTION_DATA_RECEIVED it ends the progress state 100 ms later, and
		// it unregisters itself after any broadcast, so OnReceived registers it again after each
		// save.
		dataReceiveReceiver = new CustomBroadcastReceiver(this) {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(ACTION_DATA_RECEIVED.equals(intent.getAction())) {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
				}
				dataReceiveReceiver.unregisterReceiver();
			}
		};
	}

	protected void onDestroy() {
		if(dataReceiveReceiver != null) {
			dataReceiveReceiver.unregisterReceiver();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Throughout this class 2 means on or usable; submitOuter writes 2 for a selected checkbox
		// and 1 otherwise.
		if (BaseActivity.homeStates.usableControlOuterTemp != 2){
			findViewById(R.id.ControlLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.HeatStopLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.device_icon).setVisibility(View.INVISIBLE);
		}
		// Redraws from the cached homeStates.outer; with a null message no parsing happens, so the
		// null topic is never read.
		OnReceived(null,null);
	}

	private void requestOuter() {
		// Runs on the handler, so the request is sent after onCreate has finished.
		m_CommonHandler.post(new Runnable() {
			@Override
			public void run() {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

				// Subscribes before publishing so the reply on res/outside-mode is not missed.
				AWSIoTMqttHelper.subscribe((AWSIoTMqttHelper.getInstance().createDefaultResponseTopic("res/outside-mode")));
				commands2nd.activity = RemoteSettingOutside.this;

				Request2ndStatus payload2nd = new Request2ndStatus();
				// Session ID is the client ID with the current millisecond time appended, making
				// each request distinct.
				payload2nd.sessionID = AWSIoTMqttHelper.getClientId()+System.currentTimeMillis();
				payload2nd.clientID = AWSIoTMqttHelper.getClientId();
				payload2nd.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status/outside-mode");
				payload2nd.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res/outside-mode");
				// The device ID is split into a 12-character MAC part and characters 12 to 15; it
				// must be at least 16 characters long or substring throws.
				payload2nd.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0,12);
				payload2nd.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12, 16);

				Logs.e("payload2nd : " + payload2nd);
				AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status/outside-mode"), new Gson().toJson(payload2nd));

				m_CommonHandler.postDelayed(updateTimer, 10000);
			}
		});
	}


	@Override
	public void OnReceived(String message, String topic) {
		// "outside-mode" must occur at index 2 or later in the topic; a topic that starts with it
		// is ignored.
		if (message!=null&&topic.indexOf("outside-mode")>1){
			Response2ndStatus data = new Gson().fromJson(message,Response2ndStatus.class);
			BaseActivity.homeStates.outer = data.response.outsideMode;
		}
		// Without a new reply, the cached state is used; if nothing is cached, outer keeps its
		// earlier value.
		if (BaseActivity.homeStates != null
				&& BaseActivity.homeStates.outer != null)
			outer = BaseActivity.homeStates.outer;

		super.OnReceived(message,topic);

		Log.e("Safe !!data", message+", result  :"+topic);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View list2 = findViewById(R.id.list2);
				View list3 = findViewById(R.id.list3);
				Button checkBox01 = (Button)findViewById(R.id.btnCheckBox01);
				// First the checkboxes mirror the stored settings, then the usable flags disable
				// unsupported ones, then the rules below keep them consistent.
				if(outer.outsideTemperatureDisplayUseSetting == 2) {
					checkBox01.setSelected(true);
					list2.setVisibility(View.GONE);
				} else {
					checkBox01.setSelected(false);
					list2.setVisibility(View.VISIBLE);
				}
				Button checkBox02 = (Button)findViewById(R.id.btnCheckBox02);
				if(outer.outsideTemperatureControlUseSetting == 2) {
					checkBox02.setSelected(true);
					list3.setVisibility(View.GONE);
				} else {
					checkBox02.setSelected(false);
					list3.setVisibility(View.VISIBLE);
				}
				Button checkBox03 = (Button)findViewById(R.id.btnCheckBox03);
				if(outer.outsideTemperatureStopUseSetting == 2) {
					checkBox03.setSelected(true);
				}else
					checkBox03.setSelected(false);
				if (BaseActivity.homeStates.usableDisplayOuterTemp != 2) {
					checkBox01.setSelected(false);
					checkBox01.setEnabled(false);
				}
				if (BaseActivity.homeStates.usableControlOuterTemp != 2) {
					checkBox02.setSelected(false);
					checkBox02.setEnabled(false);
				}
				if (BaseActivity.homeStates.usableHeatStopOuterTemp != 2) {
					checkBox03.setSelected(false);
					checkBox03.setEnabled(false);
				}
				// Same rules as btnClick: control can only be chosen while display is on; turning
				// display off clears and locks control and clears stop. Example: display 1,
				// control 2 ends with control cleared and disabled.
				if (checkBox01.isSelected()){
					if (checkBox02.isSelected()){
						list2.setVisibility(View.GONE);
						list3.setVisibility(View.GONE);
						checkBox02.setEnabled(true);
					} else {
						list3.setVisibility(View.VISIBLE);
						checkBox02.setEnabled(true);
					}
				} else {
					list2.setVisibility(View.VISIBLE);
					list3.setVisibility(View.VISIBLE);
					checkBox02.setSelected(false);
					checkBox03.setSelected(false);
					checkBox02.setEnabled(false);
				}
			}
		});

		// If the region code has no row, the state and city spinners keep whatever they showed
		// before.
		Local row = helper.getCityListFromRegion(outer.regionCode);
		if(row != null) {
			stateList.clear();

			// idx ends at the last state matching the stored region's state, or 0 if none matches.
			ArrayList<Local> list = helper.getStateList();
			int idx = 0;
			for (int i=0; i<list.size(); i++) {
				Local l = list.get(i);
				if(row.state.equals(l.state)) {
					idx = i;
				}
				stateList.add(l.state);
			}
			final String cityStr = row.city;
			final ArrayList<Local> resultList = list;
			Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
			// Each state selection reloads localList and cityList and preselects the stored city,
			// or index 0 when that state does not contain it.
			spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectedCityIdx = 0;
					Local l = resultList.get(position);
					cityList.clear();
					localList = helper.getCityListFromState(l.state);
					for (int i=0; i<localList.size(); i++) {
						Local c = localList.get(i);
						if(c.city.equals(cityStr))
							selectedCityIdx = i;
						cityList.add(c.city);
					}
					settingCityAdapter(cityList, selectedCityIdx);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			statesAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, stateList);
			statesAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
			spinner1.setAdapter(statesAdapter);
			// Selecting idx fires the listener above, which fills the city spinner.
			spinner1.setSelection(idx);
		}

		// Index is temperature minus 20, so 20 maps to 0 and 40 to 20; a stored value outside 20
		// to 40 leaves tempIndex at -1.
		selectedTemp = (int) outer.outsideTemperatureStopSetting;
		final String tempFormat = "%d";
		int tempIndex = -1;
		String[] tempLabels = new String[21];
		for(int i=20; i<41; i++) {
			if(i == selectedTemp) tempIndex = i - 20;
			tempLabels[i - 20] = String.format(tempFormat, i);
		}
		// The loop always stops at i == 40, so with display off the selection becomes index 20,
		// the 40 degree label.
		if(!findViewById(R.id.btnCheckBox01).isSelected()) {
			for(int i=20; i<41; i++) {
				if(i==40) {
					tempIndex  = i - 20;
					break;
				}
			}
		}
		for(int i=0; i<21; i++) {
			tempLabels[i] = tempLabels[i] + getString(R.string.degree);
		}

		tempList = new ArrayList<String>(Arrays.asList(tempLabels));

		Spinner spinner3 = (Spinner) findViewById(R.id.spinner3);
		spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Strips the degree suffix to recover the number, for example "25" plus the degree
				// string gives 25; replaceAll treats that string as a regular expression.
				String string = tempList.get(position).replaceAll(getString(R.string.degree), "");
				selectedTemp = Integer.parseInt(string);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter adapter3 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, tempList);
		adapter3.setDropDownViewResource(R.layout.spinner_item_dropdown);
		spinner3.setAdapter(adapter3);
		spinner3.setSelection(tempIndex);

		// Only the first OnReceived after a save runs this branch.
		if(isRequested) {
			isRequested = false;
			if(BaseActivity.remoteMains != null) {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 0);
			}
			m_CommonHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Unregistering first keeps the receiver from being registered twice before it
					// is registered for ACTION_DATA_RECEIVED; the refresh should lead to that
					// broadcast, which ends the progress state.
					if(BaseActivity.remoteMains != null) {
						dataReceiveReceiver.unregisterReceiver();
						dataReceiveReceiver.registerReceiver(new IntentFilter(ACTION_DATA_RECEIVED));
						commands2nd.activity = RemoteSettingOutside.this;
						BaseActivity.remoteMains.onRefreshMain(null);
					}
				}
			}, 100);
		}
	}

	/**
	 * Replaces the city adapter each time a state is chosen; the listener keeps selectedCityIdx
	 * equal to the chosen position, which submitOuter uses to index localList.
	 */
	private void settingCityAdapter(ArrayList<String> cities, int select) {
		Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedCityIdx = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		citiesAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, cities);
		citiesAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
		spinner2.setAdapter(citiesAdapter);
		spinner2.setSelection(select);
	}

	public void btnClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.btn_left) {
			finish();
		}
		if(viewId == R.id.btn_HelpBox_heat) {
			Intent intent = new Intent(this, Help.class);
			intent.putExtra("RemoteSettingOutside", "RemoteSettingOutside");
			startActivity(intent);
		}
		if(viewId == R.id.btnCheckBox01) {
			boolean isChecked;
			Button btnCheckBox02 = (Button)findViewById(R.id.btnCheckBox02);
			Button btnCheckBox03 = (Button)findViewById(R.id.btnCheckBox03);
			View list3 = findViewById(R.id.list3);
			// Toggles the pressed checkbox; the rest of this branch applies the rules also used in
			// OnReceived.
			isChecked = !v.isSelected();
			v.setSelected(isChecked);
			View list2 = findViewById(R.id.list2);
			if (v.isSelected()){
				if (btnCheckBox02.isSelected()){
					list2.setVisibility(View.GONE);
					list3.setVisibility(View.GONE);
					btnCheckBox02.setEnabled(true);
				}else{
					list2.setVisibility(View.GONE);
					list3.setVisibility(View.VISIBLE);
					btnCheckBox02.setEnabled(true);
				}
			} else {
				list2.setVisibility(View.VISIBLE);
				list3.setVisibility(View.VISIBLE);
				btnCheckBox02.setSelected(false);
				btnCheckBox03.setSelected(false);
				btnCheckBox02.setEnabled(false);
			}
		}
		// Checking control hides list3; unchecking it also clears the stop checkbox.
		if(v.getId() == R.id.btnCheckBox02) {
			boolean isChecked;
			isChecked = !v.isSelected();
			v.setSelected(isChecked);
			View list3 = findViewById(R.id.list3);
			if (v.isSelected()){
				list3.setVisibility(View.GONE);
			} else {
				Button btnCheckBox03 = (Button)findViewById(R.id.btnCheckBox03);
				btnCheckBox03.setSelected(false);
				list3.setVisibility(View.VISIBLE);
			}
		}
		if(viewId == R.id.btnCheckBox03) {
			boolean isChecked;
			isChecked = !v.isSelected();
			v.setSelected(isChecked);
		}
	}

	public void submitOuter() {
		int[] checkboxs = {R.id.btnCheckBox01, R.id.btnCheckBox02, R.id.btnCheckBox03};
		String regionCode = "";
		for (int i = 0; i < checkboxs.length; i++) {
			View v = findViewById(checkboxs[i]);
			// Selected maps to 2 and unselected to 1, the encoding the display code above reads.
			byte value = (byte)(v.isSelected() ? 2 : 1);
			if(i == 0) {
				outer.outsideTemperatureDisplayUseSetting = value;
				Local l = new Local();
				// With no cities loaded the region comes from a new Local instead of from
				// localList.
				if(localList.size() > 0) {
					l = localList.get(selectedCityIdx);
				}
				regionCode = l.region;
			}
			if(i == 1) {
				outer.outsideTemperatureControlUseSetting = value;
			}
			if(i == 2) {
				outer.outsideTemperatureStopUseSetting = value;
			}
		}

		// Set before sending so the next OnReceived runs the refresh branch.
		isRequested = true;
		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

		commands2nd.activity = RemoteSettingOutside.this;

		// Copies the last reported readings and limits from outer, and takes the stop temperature
		// from the spinner value in selectedTemp rather than from outer.
		Outer data = new Outer();
		data.regionCode = regionCode;
		data.outsideTemperature = outer.outsideTemperature;
		data.outsideTemperatureControlMin = outer.outsideTemperatureControlMin;
		data.outsideTemperatureControlMax = outer.outsideTemperatureControlMax;
		data.outsideTemperatureStopSetting = selectedTemp;
		data.outsideTemperatureDisplayUseSetting = outer.outsideTemperatureDisplayUseSetting;
		data.outsideTemperatureControlUseSetting = outer.outsideTemperatureControlUseSetting;
		data.outsideTemperatureStopUseSetting = outer.outsideTemperatureStopUseSetting;
		commands2nd.activity = RemoteSettingOutside.this;
		commands2nd.requestOuterControl(data);
		m_CommonHandler.postDelayed(updateTimer, 10000);
	}
}
