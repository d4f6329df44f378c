/*
 * Drives the heating tab of the remote screen. It reads the shared home and room state, shows or
 * hides panels, status badges and the outdoor temperature, and sets up a temperature slider for
 * either inside or ondol heating. refreshUI() reads the activity's checkMode and hands off to
 * refreshUI(int), which also sets heatType, the field that decides what the save button sends.
 * Clicking the inside or ondol panel re-runs refreshUI with mode 3 or 4. The save button asks for
 * confirmation, then sends the slider value through whichever command object on BaseActivity is
 * present; for thingsType "011" it also sends an 8-character room mask. Spinner picks and
 * horizontal flings change the selected room and trigger a full redraw.
 */
package com.kd.SmartTok.activity.tabs.heats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.Help;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.activity.tabs.common.RemoteBase;
import com.kd.SmartTok.activity.tabs.setting.ems.RemoteSettingGas;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.helper.AWSIoTObserverInterface;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public class RemoteHeats extends RemoteBase implements
        AWSIoTObserverInterface {
	public static String TAG = "RemoteHeats";
	/**
	 * Sets what the save button targets. NONE makes save show only an informational dialog, while
	 * INSIDE and ONDOL choose the "inside-heat" or "ondol-heat" control mode. Only refreshUI(int)
	 * assigns it.
	 */
	private HeatType heatType = HeatType.NONE;
	private ArrayAdapter<String> adapter = null;
	/**
	 * Parameters for the next control request, filled when save is pressed and read later when the
	 * dialog is confirmed. The commands2nd path rebuilds it, putting the room mask string before
	 * the slider value for thingsType "011".
	 */
	ArrayList AWSRequestParam = new ArrayList();
	/**
	 * Chosen when save is pressed but read only inside the confirm callback, so it holds the mode
	 * of the last save press.
	 */
	private String AWSRequestControlMode;
	/**
	 * One character per room, with '1' marking a targeted room; rebuilt on each confirmed save for
	 * thingsType "011".
	 */
	private String StringNRMRoom = "00000000";

	/**
	 * Detaches this instance from AWSIoTMqttHelper's observers and binds it to the owning
	 * RemoteMains. The rest of the class reads and writes that activity's room selection, handler
	 * and gesture detector.
	 */
	public RemoteHeats(RemoteMains activity) {
		AWSIoTMqttHelper.removeObserver(this);
		setActivity(activity);
	}

	public void onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, final Throwable throwable) {
		if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting) {

		} else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {

		} else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost) {

		} else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting) {
		}
	}

	public void refreshUI() {
		// Resets tabIdx to 0 before the base refresh, then redraws with the activity's current
		// checkMode. The spinner listener also returns through here.
		tabIdx = 0;
		super.refreshUI();
		int mode = checkMode;// 3:내부난방,4:온돌난방
		refreshUI(mode);
	}

	public void refreshUI(int mode) {

		// Every view below depends on the shared home state, so the method exits before touching
		// any view.
		if (BaseActivity.homeStates == null) {
			System.out.println("BaseActivity.homeStates is null");
			return;
		}

		TextView tv = (TextView) tabView.findViewById(R.id.txt_model_title);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.heat_tab_text);

		TextView tv0 = (TextView) tabView.findViewById(R.id.txt_model_title0);
		tv0.setGravity(Gravity.CENTER);
		tv0.setVisibility(View.INVISIBLE);
		tv0.setText("");

		if (!BaseActivity.homeStates.thingsType.equals("001")) {
			tv0.setVisibility(View.VISIBLE);
			int tv0Value = BaseActivity.homeStates.boilerStr;

			if (tv0Value > 0) {
				// The int overload of setText treats tv0Value as a string resource id, so
				// boilerStr must hold one; a value of 0 or less leaves the label empty.
				tv0.setText(tv0Value);
			}
		}

		LinearLayout lly_left1 = (LinearLayout) tabView.findViewById(R.id.lly_left1);
		LinearLayout lly_left2 = (LinearLayout) tabView.findViewById(R.id.lly_left2);
		ImageButton btn_refresh = (ImageButton) tabView.findViewById(R.id.btn_refresh);

		// thingsType "001" hides both left panels and does not show the refresh button here; every
		// other type shows the second panel and the refresh button.
		if (BaseActivity.homeStates.thingsType.equals("001")) {
			lly_left1.setVisibility(View.INVISIBLE);
			lly_left2.setVisibility(View.GONE);
		}
		else {
			lly_left1.setVisibility(View.GONE);
			lly_left2.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.VISIBLE);
		}

		LinearLayout lly_remote_heats1 = (LinearLayout) tabView.findViewById(R.id.lly_remote_heats1);
		LinearLayout lly_remote_heats2 = (LinearLayout) tabView.findViewById(R.id.lly_remote_heats2);

		// Only thingsType "011" gets the second heats layout and starts with INSIDE as the save
		// target. Every other type starts at NONE until mode 3 or 4 below changes it.
		if (BaseActivity.homeStates.thingsType.equals("011")) {
			lly_remote_heats1.setVisibility(View.INVISIBLE);
			lly_remote_heats2.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.VISIBLE);
			heatType = HeatType.INSIDE;
		}
		else {
			lly_remote_heats1.setVisibility(View.VISIBLE);
			lly_remote_heats2.setVisibility(View.INVISIBLE);
			heatType = HeatType.NONE;
		}

		//=========================  Spinner Start==============================
		Spinner spinner = (Spinner) tabView.findViewById(R.id.spinner1);
		// The adapter and listener are built only when the activity raises NRMRoomNameSetting, and
		// the flag is cleared at once. Later refreshes therefore reuse the existing spinner setup
		// instead of replacing it.
		if (this.activity.NRMRoomNameSetting)
		{
			this.activity.NRMRoomNameSetting = false;
			adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, R.id.text1,
					this.activity.roomName);
			spinner.setAdapter(adapter);
			spinner.setSelection(this.activity.roomSelectedIdx);

			adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					// Stores the picked room on the activity and redraws the whole tab, which
					// reads roomState for that room.
					RemoteHeats.this.activity.roomSelectedIdx = position;
					refreshUI();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
//========================= Spinner End==============================

		FrameLayout layout_heat_insideTemp = (FrameLayout) tabView.findViewById(R.id.layout_heat_insideTemp);
		layout_heat_insideTemp.setSelected(false);

		FrameLayout layout_heat_ondolTemp = (FrameLayout) tabView.findViewById(R.id.layout_heat_ondolTemp);
		layout_heat_ondolTemp.setSelected(false);

		if (!BaseActivity.homeStates.thingsType.equals("001"))
		{
			// Each panel is clickable only when its unit count is at least 2; for "001" the
			// enabled state is left as it was.
			layout_heat_insideTemp.setEnabled(BaseActivity.homeStates.insideHeatUnit >= 2);
			layout_heat_ondolTemp.setEnabled(BaseActivity.homeStates.ondolHeatUnit >= 2);
		}

		Button temp_state1 = (Button) tabView.findViewById(R.id.temp_state1);
		Button temp_state2 = (Button) tabView.findViewById(R.id.temp_state2);
		Button temp_state3 = (Button) tabView.findViewById(R.id.temp_state3);
		Button temp_state4 = (Button) tabView.findViewById(R.id.temp_state4);

		// All badges start hidden so that each refresh rebuilds them from current state.
		// temp_state4 uses GONE so it takes no space while temp_state3 holds the slot.
		temp_state1.setVisibility(View.INVISIBLE);
		temp_state2.setVisibility(View.INVISIBLE);
		temp_state3.setVisibility(View.INVISIBLE);
		temp_state4.setVisibility(View.GONE);

		if (roomState.isActive)
		{
			temp_state3.setVisibility(View.VISIBLE);
			temp_state4.setVisibility(View.GONE);
		}

		// A stop-outer-temp status of 2 overrides the active badge: temp_state3 is removed and
		// temp_state4 takes its place, which also turns the outdoor temperature red below.
		if (BaseActivity.homeStates.statusHeatStopOuterTemp == 2)
		{
			temp_state3.setVisibility(View.GONE);
			temp_state4.setVisibility(View.VISIBLE);
		}

		// Modes 5 and 6 share one badge, and the text shows which of the two applies.
		if (mode == 5 || mode == 6)
		{
			temp_state1.setVisibility(View.VISIBLE);
			if (mode == 5)
				temp_state1.setText(getActivity().getString(R.string.temp_state1));
			else
				temp_state1.setText(getActivity().getString(R.string.temp_state4));
		}

		if (roomState.usableWeekly == 2)
		{
			temp_state2.setVisibility(View.VISIBLE);
		}

		String outdoor_temp_value = Float.toString(BaseActivity.homeStates.currentOuterTemp);
		TextView tv_outdoor_temp = (TextView) tabView.findViewById(R.id.outdoor_temp);
		tv_outdoor_temp.setText(outdoor_temp_value);
		tv_outdoor_temp.setTextColor(temp_state4.getVisibility() == View.VISIBLE ? Color.RED :
				Color.BLACK);
		View viewOuterDoor = (View) tv_outdoor_temp.getParent();

		// The status flags on homeStates use 2 as the shown value; any other value hides the
		// matching view.
		if (BaseActivity.homeStates.statusDisplayOuterTemp == 2)
		{
			viewOuterDoor.setVisibility(View.VISIBLE);
		}
		else
		{
			viewOuterDoor.setVisibility(View.INVISIBLE);
		}

		Button outside_degree = (Button) tabView.findViewById(R.id.outside_degree);

		if (BaseActivity.homeStates.statusControlOuterTemp == 2)
		{
			outside_degree.setVisibility(View.VISIBLE);
		}
		else
		{
			outside_degree.setVisibility(View.INVISIBLE);
		}

		LinearLayout lly_heat_gas = (LinearLayout) tabView.findViewById(R.id.lly_heat_gas);
		lly_heat_gas.setVisibility(View.GONE);

		if (BaseActivity.homeStates.usableGasAmount == 2)
		{
			lly_heat_gas.setVisibility(View.VISIBLE);
		}

		// Inside-heating limits and target load first as the default; mode 4 below replaces them
		// with ondol values.
		float heatMin = BaseActivity.homeStates.insideHeatMin;
		float heatMax = BaseActivity.homeStates.insideHeatMax;
		float unit = BaseActivity.homeStates.iUnit;
		float currentTemp = roomState.currentInsideTemp;
		float nTarget = roomState.insideHeatTemp;// 내부온도 초기값

		TextView Txt_tempTitle = (TextView) tabView.findViewById(R.id.Txt_tempTitle);
		Txt_tempTitle.setText(R.string.temp_title);

		TextView insidetemp_heat_text = (TextView) tabView.findViewById(R.id.insidetemp_heat_text);
		insidetemp_heat_text.setText(Float.toString(currentTemp));

		// The slider is created once per instance and reconfigured with range, unit and target on
		// every refresh. Later refreshUI calls on it overwrite the value shown here.
		if (customSlider == null)
		{
			customSlider = new CustomSlider(tabView);
		}

		customSlider.unit = unit;
		customSlider.minValue = heatMin;
		customSlider.maxValue = heatMax;
		customSlider.isShowTemp = true;
		customSlider.hideUI();
		customSlider.refreshUI(nTarget);

		// Room modes 5, 6 and 8 put 10 on the slider. That value stays only when mode is neither 3
		// nor 4, because both branches below set their own target.
		if (roomState.currentMode == 5 || roomState.currentMode == 6 || roomState.currentMode == 8)
		{
			customSlider.refreshUI(10);
		}

		if (mode == 3)// 내부온도
		{
			layout_heat_insideTemp.setSelected(true);
			heatType = HeatType.INSIDE;
			customSlider.refreshUI(nTarget);

			// The badge check is repeated using the room's own current mode, since the earlier
			// check used the mode argument. Example: mode 3 with the room in mode 6 shows the
			// temp_state4 text.
			byte CurrentMode = roomState.currentMode;
			if (CurrentMode == 5 || CurrentMode == 6)
			{
				temp_state1.setVisibility(View.VISIBLE);
				if (CurrentMode == 5)
					temp_state1.setText(getActivity().getString(R.string.temp_state1));
				else
					temp_state1.setText(getActivity().getString(R.string.temp_state4));
			}
		}

		if (mode == 4)// 온돌난방
		{
			layout_heat_ondolTemp.setSelected(true);
			heatType = HeatType.ONDOL;

			Txt_tempTitle.setText(R.string.temp_title_ondol);

			// Ondol limits, unit and target come from homeStates, not roomState, so they are the
			// same for every room. The label then shows this target instead of the room's current
			// inside temperature.
			heatMin = BaseActivity.homeStates.ondolHeatMin;
			heatMax = BaseActivity.homeStates.ondolHeatMax;
			unit = BaseActivity.homeStates.oUnit;
			nTarget = BaseActivity.homeStates.ondolHeatTemp;

			customSlider.minValue = heatMin;
			customSlider.maxValue = heatMax;
			customSlider.unit = unit;
			customSlider.refreshUI(nTarget);

			insidetemp_heat_text.setText(Float.toString(nTarget));

			byte CurrentMode = roomState.currentMode;
			if (CurrentMode == 5 || CurrentMode == 6)
			{
				temp_state1.setVisibility(View.VISIBLE);
				if (CurrentMode == 5)
					temp_state1.setText(getActivity().getString(R.string.temp_state1));
				else
					temp_state1.setText(getActivity().getString(R.string.temp_state4));
			}
		}

		// The swipe handler is installed only for thingsType "011" with more than one room, and it
		// replaces the activity's gestureDetector on each redraw.
		if (BaseActivity.homeStates.thingsType.equals("011") && BaseActivity.homeStates.roomCnt > 1)
		{
			this.activity.gestureDetector = new GestureDetector(tabView.getContext(), new GestureDetector.SimpleOnGestureListener() {
				private static final int SWIPE_THRESHOLD = 100;
				private static final int SWIPE_VELOCITY_THRESHOLD = 100;
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

					// Conditions are checked again at fling time because the detector outlives
					// this refresh. Another selected tab or a change of home type turns the swipe
					// off.
					if (RemoteHeats.this.activity.selectedIdx != 0
							|| BaseActivity.homeStates.thingsType.equals("011") == false
							|| BaseActivity.homeStates.roomCnt <= 1) return false;

					try {
						float diffY = e2.getY() - e1.getY();
						float diffX = e2.getX() - e1.getX();
						// A fling changes the room only when it is mostly horizontal and moves
						// over 100 pixels at over 100 pixels per second.
						if (Math.abs(diffX) > Math.abs(diffY)) {
							if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
								// Horizontal swipe moves to the previous or next room
								if (diffX > 0) {
									// Swiping right steps back with wraparound. With 3 rooms at
									// position 0, (0 - 1 + 3) % 3 = 2 selects the last room;
									// swiping left from position 2 gives (2 + 1 + 3) % 3 = 0. The
									// selection change reaches the spinner listener if one is set.
									spinner.setSelection(
											(spinner.getSelectedItemPosition() - 1 + spinner.getCount()) % spinner.getCount()
									);
								} else {
									spinner.setSelection(
											(spinner.getSelectedItemPosition() + 1 + spinner.getCount()) % spinner.getCount()
									);
								}
							}
						}
						// Any fling that passed the first check is reported as handled, even if it
						// was too short or too vertical to change rooms.
						return true;
					} catch (Exception exception) {
						// An exception, such as a missing start event, is printed and the fling is
						// reported as unhandled.
						exception.printStackTrace();
					}

					return false;
				}
			});
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_heat_gas:
				// Confirming opens the gas settings screen through the static RemoteMains
				// activity; cancel only closes the dialog.
				AlertDialog.Builder alertD = Utils.getOSDefaultDialog(getActivity());
				alertD.setTitle(R.string.agree_alert);
				alertD.setMessage(R.string.heat_gas_content);

				alertD.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RemoteSettingGas.class);
						RemoteMains.activity.startActivity(intent);
					}
				});

				alertD.setNegativeButton(R.string.cancle, null);
				alertD.setCancelable(false);
				alertD.show();

				break;

			case R.id.btn_HelpBox_heat:
				Intent intent = new Intent();
				intent.setClass(getActivity(), Help.class);
				intent.putExtra("RemoteHeats", "RemoteHeats");
				RemoteMains.activity.startActivity(intent);
				break;

			case R.id.btnMinus:
				customSlider.goMinus();
				break;
			case R.id.btnPlus:
				customSlider.goPlus();
				break;

			// Selecting a panel redraws with mode 3 or 4, and that redraw is what sets heatType to
			// INSIDE or ONDOL for the save button.
			case R.id.layout_heat_insideTemp:
				refreshUI(3);
				break;

			case R.id.layout_heat_ondolTemp:
				refreshUI(4);
				break;

			case R.id.btn_heat_save:
				// With no heating target picked, save only informs the user and sends nothing; the
				// dialog button just closes it.
				if (heatType == HeatType.NONE) {
					DialogInterface.OnClickListener mOnclick = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					};

					AlertDialog.Builder alert = Utils.getOSDefaultDialog(getActivity());
					alert.setTitle(R.string.agree_alert);
					alert.setMessage(R.string.popup_msg_heat_save_none);
					alert.setPositiveButton(R.string.popup_title_noti, mOnclick);
					alert.setCancelable(false);
					alert.show();
					break;
				}

				// Inside heating is the default. The ONDOL branch swaps the message and the
				// control mode but keeps the same slider value as the only parameter.
				String notice = String.format(getActivity().getString(R.string.popup_msg_heat_save_inside), customSlider.revValue);

				AWSRequestParam.clear();
				AWSRequestParam.add(customSlider.revValue);
				AWSRequestControlMode = "inside-heat";

				if (heatType == HeatType.ONDOL) {
					notice = String.format(getActivity().getString(R.string.popup_msg_heat_save_ondol), customSlider.revValue);
					AWSRequestControlMode = "ondol-heat";
				}

				AlertDialog.Builder alert = Utils.getOSDefaultDialog(getActivity());
				alert.setTitle(R.string.agree_alert);
				alert.setMessage(notice);

				DialogInterface.OnClickListener mOnclick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// PROCESS_START is sent 100 ms after confirming, before the control request is
						// issued.
						RemoteHeats.this.activity.m_CommonHandler.sendMessageDelayed(Message.obtain(RemoteHeats.this.
								activity.m_CommonHandler, BaseActivity.PROCESS_START), 100);
						// commands1st takes priority and receives the parameters prepared at save
						// time; commands2nd is used only when commands1st is null.
						if (BaseActivity.commands1st != null)
							BaseActivity.commands1st.requestControl(AWSRequestControlMode, AWSRequestParam);
						else if (BaseActivity.commands2nd != null) {

							if (BaseActivity.homeStates.thingsType.equals("011")) {
								// room maps the spinner index to a room number. 0 means all rooms,
								// and numbers 1 to 8 each mark one position of the mask.
								int NRMRoomSelectIdx =
										RemoteHeats.this.activity.room[RemoteHeats.this.activity.roomSelectedIdx];

								// 0 selects every room; otherwise set the bit for the selected room
								if (NRMRoomSelectIdx == 0)
									StringNRMRoom = "11111111";
								else {
									StringNRMRoom = "00000000";
									// Room numbers start at 1. For room 3, "00" + "1" + "00000"
									// gives "00100000", and any number above 8 makes substring
									// throw.
									StringNRMRoom = StringNRMRoom.substring(0, NRMRoomSelectIdx - 1) +
											"1" + StringNRMRoom.substring(NRMRoomSelectIdx,
											StringNRMRoom.length());
								}

								// For "011" the mask goes first and the slider value second. Other
								// types send only the value, replacing the list built when save
								// was pressed.
								AWSRequestParam.clear();
								AWSRequestParam.add(StringNRMRoom);
								AWSRequestParam.add(customSlider.revValue);
							}
							else {
								AWSRequestParam.clear();
								AWSRequestParam.add(customSlider.revValue);
							}
							BaseActivity.commands2nd.requestControl(AWSRequestControlMode, AWSRequestParam);
						}
						// A status update is scheduled 10 seconds after every confirmation,
						// whichever command path ran, and even when neither command object exists.
						activity.m_CommonHandler.postDelayed(activity.updateTimer, 10000);
					}
				};
				alert.setPositiveButton(R.string.popup_title_noti, mOnclick);
				alert.setNegativeButton(R.string.cancle, null);

				alert.setCancelable(false);
				alert.show();
				break;
		}
	}

}
