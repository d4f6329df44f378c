/*
 * Drives a screen for setting a daily repeat reservation (hour and minute) for the selected room,
 * along with go-out and power toggles. refreshUI reads the selected room's RoomState from the
 * shared homeStates and fills the hour and minute text views. The plus and minus handlers edit
 * only those text views, and btnClick reads them back when saving. Save, go-out and power each ask
 * for confirmation, then send a mode string and parameter list through commands1st and/or
 * commands2nd and schedule updateTimer after 10 seconds. For things type "011", a room spinner and
 * horizontal flings switch rooms, and received messages refresh the view; for other types a
 * received message closes the screen.
 */
package com.kd.SmartTok.activity.tabs.reserve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.server.RoomState;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public class RemoteReserveRepeat extends BaseActivity {
	/**
	 * Built in refreshUI only for type "011" with more than one room; while it is null,
	 * dispatchTouchEvent skips gesture handling.
	 */
	public GestureDetector gestureDetector;	
	/**
	 * Shared parameter list reused by every request, so each send path clears and refills it
	 * before calling requestControl; it holds Integers (hour, minute) and a String room mask.
	 */
	ArrayList AWSRequestParam = new ArrayList();
	/**
	 * Set before each dialog is shown and read when OK is pressed, so the mode chosen at click
	 * time is the one that gets sent.
	 */
	private String AWSRequestControlMode;
	 /**
	  * Eight-character room mask with a '1' at index nrmRoom-1, or all '1's when the room number
	  * is 0.
	  */
	 private String StringNRMRoom = "00000000";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_remote_reserve_repeat);
		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		Utils.setText(sView, R.id.txt_model_title , getString(R.string.reserve_repeate));
		((Button)findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);
		final LinearLayout spinnerLayout = (LinearLayout)findViewById(R.id.lly_right);
		// The room selector stays hidden unless the things type is "011", checked below.
		spinnerLayout.setVisibility(View.INVISIBLE);
		final Spinner spinner = (Spinner)findViewById(R.id.spinner1);
		// Runs before the adapter is built, because the adapter is backed by roomName.
		reloadRooms();
		ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, R.id.text1, roomName);
		spinner.setAdapter(adapter);
		spinner.setSelection(roomSelectedIdx);
		adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				roomSelectedIdx = position;
				refreshUI();

			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Only type "011" exposes room selection; for other types the spinner stays hidden.
		if (homeStates.thingsType.equals("011")) {
			spinnerLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.lly_spinner1).setVisibility(View.VISIBLE);
			findViewById(R.id.spinner1).setVisibility(View.VISIBLE);

		}
		refreshUI();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Points commands2nd's callbacks at this screen only while it is in the foreground;
		// onPause detaches it again.
		if (homeStates != null && homeStates.thingsType.equals("011") && commands2nd != null) commands2nd.activity = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (homeStates != null && homeStates.thingsType.equals("011") && commands2nd != null) commands2nd.activity = null;
	}

	private void refreshUI(){
		// Without home state there is no RoomState to show, so the view is left unchanged.
		if(BaseActivity.homeStates == null) {
			System.out.println("BaseActivity.homeStates is null");
			return;
		}
		RoomState roomState = homeStates.getRoomState(roomSelectedIdx);
		byte mode = roomState.currentMode;
		// The buttons, overlay and swipe handling are set up only for type "011"; the repeat-time
		// text below is filled for every type.
		if (homeStates.thingsType.equals("011")) {
			Button goOutButton = (Button)findViewById(R.id.btn_heat_goOut);
			goOutButton.setVisibility(View.VISIBLE);
			goOutButton.setSelected(false);
			goOutButton.setEnabled(true);		
		
			ImageView powerButton = (ImageView)findViewById(R.id.btn_heat_power);
			powerButton.setVisibility(View.VISIBLE);
			powerButton.setSelected(true);		
		
			ImageView lineImage1 = (ImageView)findViewById(R.id.title_right_line1);
			lineImage1.setVisibility(View.VISIBLE);
			ImageView lineImage2 = (ImageView)findViewById(R.id.title_right_line2);
			lineImage2.setVisibility(View.VISIBLE);
		
			// The overlay starts transparent and lets touches through; modes 1 and 2 below turn it
			// into a blocking layer.
			LinearLayout hiddenWindow = (LinearLayout)findViewById(R.id.Layout_hidden_window);
			if (hiddenWindow != null) {
				if (homeStates.thingsType.equals("011")) {
					hiddenWindow.setOnTouchListener(null);
					hiddenWindow.setBackgroundColor(Color.TRANSPARENT);
					hiddenWindow.setVisibility(View.VISIBLE);
				} else {
					hiddenWindow.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent ev) {
							return true;
						}
					});
					hiddenWindow.setBackgroundColor(Color.argb(150, 0, 0, 0));
					hiddenWindow.setVisibility(View.INVISIBLE);
				}	

			}	
			// Go-out and power are enabled only when homeStates reports the matching usable flag
			// as 2.
			if (!homeStates.thingsType.equals("001")) {
				goOutButton.setEnabled (homeStates.usableGoout == 2);
				powerButton.setEnabled (homeStates.usablePower == 2);
			}
			// In mode 1, power is shown as not selected and go-out is disabled. The overlay dims
			// the controls (black at alpha 150) and consumes every touch, so nothing beneath it
			// can be pressed.
			if (mode == 1) {
				powerButton.setSelected(false);
				goOutButton.setEnabled(false);
				if (hiddenWindow != null) {
					hiddenWindow.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent ev) {
							return true;
						}
					});
					hiddenWindow.setBackgroundColor(Color.argb(150, 0, 0, 0));
					hiddenWindow.setVisibility(View.VISIBLE);
				}
			}
			// In mode 2, go-out is shown as selected and the same blocking overlay covers the
			// controls.
			if (mode == 2) {
				goOutButton.setSelected(true);
				if (hiddenWindow != null) {
					hiddenWindow.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent ev) {
							return true;
						}
					});
					hiddenWindow.setBackgroundColor(Color.argb(150, 0, 0, 0));
					hiddenWindow.setVisibility(View.VISIBLE);
				}
			}
			final Spinner spinner = (Spinner)findViewById(R.id.spinner1);
			if (homeStates.thingsType.equals("011") && homeStates.roomCnt > 1) {
				gestureDetector = new GestureDetector(getApplicationContext(),
					new GestureDetector.SimpleOnGestureListener() {
						private static final int SWIPE_THRESHOLD = 100;
						private static final int SWIPE_VELOCITY_THRESHOLD = 100;
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
							// Checked again at fling time because homeStates can change after the
							// detector was built.
							if (!homeStates.thingsType.equals("011") || homeStates.roomCnt <= 1) {
								return false;
							}
							try {
								float d1 = e2.getY() - e1.getY();
								float d0 = e2.getX() - e1.getX();
								// A swipe counts only when horizontal travel exceeds vertical
								// travel and both distance and horizontal speed exceed 100.
								if (Math.abs(d0) > Math.abs(d1) && Math.abs(d0) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
									if (d0 > 0) { // Right
										// A right swipe selects the previous room and wraps
										// around; with 3 rooms at position 0, (0 - 1 + 3) % 3 = 2.
										// setSelection fires onItemSelected, which updates
										// roomSelectedIdx and refreshes.
										spinner.setSelection((spinner.getSelectedItemPosition() - 1 + spinner.getCount()) % spinner.getCount());
									} else { // Left
										// A left swipe selects the next room; with 3 rooms at
										// position 2, (2 + 1 + 3) % 3 = 0.
										spinner.setSelection((spinner.getSelectedItemPosition() + 1 + spinner.getCount()) % spinner.getCount());
									}
								}
								return true;
							} catch (Exception exception) { exception.printStackTrace(); }
							return false;
						}
					});
			}	
		}
		
		final int repeatReserveHour = roomState.repeatReserveHour;
		final int repeatReserveMinu = roomState.repeatReserveMinu;
		String strtext = String.format(getString(R.string.reserve_repeate_hour), repeatReserveHour, repeatReserveMinu);
		TextView quickText = (TextView)findViewById(R.id.txt_time);
		quickText.setText(strtext);
		quickText.setTextColor(Color.DKGRAY);
		// Mode 5 switches to the working-variant string and turns the text orange.
		if(roomState.currentMode == 5){
			strtext = String.format(getString(R.string.reserve_repeate_hour_work), repeatReserveHour, repeatReserveMinu);
			quickText.setText(strtext);
			quickText.setTextColor(Color.rgb(255, 167, 0));
		}
		// The steppers and the save dialog parse these two-digit texts with Integer.parseInt, so
		// they must stay purely numeric.
		strtext = String.format("%02d", repeatReserveHour);
		TextView tempText = (TextView) findViewById(R.id.Text_RepeatTime);
		tempText.setText(strtext);
		strtext = String.format("%02d", repeatReserveMinu);		
			tempText = (TextView) findViewById(R.id.Text_RepeatMinute);
			tempText.setText(strtext);
	}

	public void btnClick(View v) {
		// The mode and parameter list are reset on every click, including the back button.
		AWSRequestControlMode = "time-cycle-reservation";
		AWSRequestParam.clear();
		if(v.getId() == R.id.btn_left) {
			finish();
			}
		if(v.getId() == R.id.Btn_Repeat_save) {
			TextView tempText = (TextView) findViewById(R.id.Text_RepeatTime);
			// The time is read from the stepper texts, not from RoomState, so unsaved edits are
			// what get sent.
			final String hour = (String)tempText.getText();
			tempText = (TextView) findViewById(R.id.Text_RepeatMinute);
			final String minu = (String)tempText.getText();
			final String dMessage = String.format(getString(
					R.string.reserve_repeate_dialog), hour, minu);
			AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteReserveRepeat.this);
			builder.setTitle(R.string.reserve_repeate_control);
			builder.setMessage(dMessage);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// PROCESS_START is posted 100 ms later, after the request calls below have been
				// made.
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100L);
				int H = Integer.parseInt(hour);
				int M = Integer.parseInt(minu);
				// commands1st, and commands2nd for types other than "011", receive [hour, minute].
				AWSRequestParam.add(H);
				AWSRequestParam.add(M);
				if (commands1st != null) {
					commands1st.activity = RemoteReserveRepeat.this;		
					commands1st.requestControl(AWSRequestControlMode, AWSRequestParam);
				}
				if (commands2nd != null) {
					commands2nd.activity = RemoteReserveRepeat.this;			
					if (homeStates.thingsType.equals("011")) {
							// For "011", the parameters become [mask, hour, minute]; for example,
							// room 3 gives "00100000" and room 0 gives "11111111".
							int nrmRoom = room[roomSelectedIdx];							
							// one flag per room; room 0 selects all rooms
							if(nrmRoom == 0) {
								StringNRMRoom = "11111111";
							} else {
								StringNRMRoom = "00000000";
								StringNRMRoom = StringNRMRoom.substring(0,nrmRoom-1) + "1" + StringNRMRoom.substring(nrmRoom,StringNRMRoom.length());								
							}
							AWSRequestParam.clear();
							AWSRequestParam.add(StringNRMRoom);
							AWSRequestParam.add(H);
							AWSRequestParam.add(M);
							commands2nd.requestControl(AWSRequestControlMode, AWSRequestParam);		}
						else{
							commands2nd.requestControl(AWSRequestControlMode, AWSRequestParam);
						}
					}
					// updateTimer runs 10 seconds after the request.
					m_CommonHandler.postDelayed(updateTimer, 10000L); 
				}
			});
			builder.setNegativeButton(R.string.cancle, null);
			builder.setCancelable(false);
			builder.show();
		}
	}
	public void onGoOut(View v) {
		final Button goOutButton = (Button)findViewById(R.id.btn_heat_goOut);		
		AWSRequestControlMode = "goout-on";
		// The button's selected state, set by refreshUI from the room mode, decides between off
		// and on; the dialog text follows the same test.
		if (goOutButton.isSelected()) {
			AWSRequestControlMode = "goout-off";
		} 
		AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteReserveRepeat.this);
		builder.setTitle(goOutButton.isSelected() ? R.string.heat_out_title_off : R.string.heat_out_title_on);
		builder.setMessage(goOutButton.isSelected() ? R.string.heat_out_content_off : R.string.heat_out_content_on);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface arg0, int arg1) {
	    		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100L);
				if(commands1st != null){ 
					// commands1st gets no parameters, and neither does commands2nd for types other
					// than "011"; type "011" sends only the room mask.
					commands1st.requestControl(AWSRequestControlMode, null);
				}
				if (commands2nd != null) {
					if (homeStates.thingsType.equals("011")) {
						int nrmRoom = room[roomSelectedIdx];						
						if(nrmRoom == 0) {
						StringNRMRoom = "11111111";
						} else {
							StringNRMRoom = "00000000";
							StringNRMRoom = StringNRMRoom.substring(0,nrmRoom-1) + "1" + StringNRMRoom.substring(nrmRoom,StringNRMRoom.length());							
						}
						AWSRequestParam.clear();
						AWSRequestParam.add(StringNRMRoom);
						commands2nd.requestControl(AWSRequestControlMode, AWSRequestParam);
					} else {
						commands2nd.requestControl(AWSRequestControlMode, null);
	    		}
	    	}
			m_CommonHandler.postDelayed(updateTimer, 10000L); 
		}
		});
		builder.setNegativeButton(R.string.cancle, null);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Works like onGoOut, using the power modes; refreshUI clears the power button's selection in
	 * mode 1, which makes this send power-on.
	 */
	public void onPower(View v) {
		final ImageView powerButton = (ImageView)findViewById(R.id.btn_heat_power);
		AWSRequestControlMode = "power-on";
		if (powerButton.isSelected()) {
			AWSRequestControlMode = "power-off";
		} 
		AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteReserveRepeat.this);
		builder.setTitle(powerButton.isSelected() ? R.string.heat_power_title_off : R.string.heat_power_title_on);
		builder.setMessage(powerButton.isSelected() ? R.string.heat_power_content_off : R.string.heat_power_content_on);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface arg0, int arg1) {
	    		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100L);
				if(commands1st != null){ 
					commands1st.requestControl(AWSRequestControlMode, null);
				}
				if (commands2nd != null) {
					if (homeStates.thingsType.equals("011")) {
						int nrmRoom = room[roomSelectedIdx];						
						if(nrmRoom == 0) {
						StringNRMRoom = "11111111";
						} else {
							StringNRMRoom = "00000000";
							StringNRMRoom = StringNRMRoom.substring(0,nrmRoom-1) + "1" + StringNRMRoom.substring(nrmRoom,StringNRMRoom.length());							
						}
						AWSRequestParam.clear();
						AWSRequestParam.add(StringNRMRoom);
						commands2nd.requestControl(AWSRequestControlMode, AWSRequestParam);
					} else {
						commands2nd.requestControl(AWSRequestControlMode, null);
	    		}
	    	}
			m_CommonHandler.postDelayed(updateTimer, 10000L); 
		}
		});
		builder.setNegativeButton(R.string.cancle, null);
		builder.setCancelable(false);
		builder.show();
	}
	@Override
	public void OnReceived(String data, String topic) { 
		super.OnReceived(data, topic);
		// The update is posted 10 ms later through m_CommonHandler. For type "011" it reattaches
		// commands2nd and redraws; any other type closes the screen.
		m_CommonHandler.postDelayed(new Runnable() { public void run() { 
			if (homeStates.thingsType.equals("011")) {
				if (commands2nd != null) commands2nd.activity = RemoteReserveRepeat.this;
				refreshUI();
			}
			else
			{							 
				finish();
			}
		}}, 10);
	}

	public void left_plus(View v) {
		TextView tempText = (TextView) findViewById(R.id.Text_RepeatTime);
		int hour = Integer.parseInt((String)tempText.getText()) + 1;
		// The hour cycles 1 to 24 for type "011" and 1 to 12 otherwise; for example, 24 + 1 = 25
		// wraps to 1.
		hour = homeStates.thingsType.equals("011") ? (hour >= 25 ? 1 : hour) : (hour >= 13 ? 1 : hour);
		String strtext = String.format("%02d", hour);
		tempText.setText(strtext);
		tempText.invalidate();
	}

	public void left_minus(View v) {
		TextView tempText = (TextView) findViewById(R.id.Text_RepeatTime);
		int hour = Integer.parseInt((String)tempText.getText()) - 1;
		// Going down from 1 gives 0, which wraps to 24 for "011" or to 12 otherwise.
		hour = homeStates.thingsType.equals("011") ? (hour <= 0 ? 24 : hour) : (hour <= 0 ? 12 : hour);
		String strtext = String.format("%02d", hour);
		tempText.setText(strtext);
		tempText.invalidate();
	}

	public void right_plus(View v) {
		TextView tempText = (TextView) findViewById(R.id.Text_RepeatMinute);
		int minu = Integer.parseInt((String)tempText.getText()) + 10;
		// The minute steps by 10 and cycles 10 to 50; 50 + 10 = 60 wraps to 10, and a stored 00
		// becomes 10.
		minu = minu == 60 ? 10 : minu;
		String strtext = String.format("%02d", minu);
		tempText.setText(strtext);
		tempText.invalidate();
	}

	public void rigt_minus(View v) {
		TextView tempText = (TextView) findViewById(R.id.Text_RepeatMinute);
		int minu = Integer.parseInt((String)tempText.getText()) - 10;
		// 10 - 10 = 0 wraps to 50, so 00 is never produced by the steppers.
		minu = minu <= 0 ? 50 : minu;
		String strtext = String.format("%02d", minu);
		tempText.setText(strtext);
		tempText.invalidate();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector sees every touch on the screen before normal dispatch, so a fling
			// anywhere can switch rooms while child views still receive the event.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
