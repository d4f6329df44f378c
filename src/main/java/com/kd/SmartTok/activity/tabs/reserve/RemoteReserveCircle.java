/*
 * Shows a 24-hour repeating reservation grid for the selected room and sends the chosen hours,
 * along with go-out and power toggles, as control requests. refreshUI copies the room state from
 * homeStates into the hour cells and buttons. Tapping a cell toggles its selection, and after a
 * confirmation dialog the save button turns the cells into a string of 0s and 1s for commands1st
 * and commands2nd. When thingsType is "011", a room spinner and horizontal swipes choose
 * roomSelectedIdx, and requests to commands2nd carry an eight-character room flag string first.
 * Each confirmed request queues PROCESS_START on m_CommonHandler and runs updateTimer ten seconds
 * later.
 */
package com.kd.SmartTok.activity.tabs.reserve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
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
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public class RemoteReserveCircle extends BaseActivity {
	/**
	 * Last reservation string read by refreshUI; the save path uses its length to decide how many
	 * hour cells to encode.
	 */
	private String	hour24ReserveTime;
	/**
	 * Parameter list shared by all requests; each path clears it before adding its own values.
	 */
	ArrayList arrayList_ControlPararmeter = new ArrayList();

	public GestureDetector gestureDetector;
	private String sMode;
	/**
	 * Room flag string from the last room-specific request, rebuilt from roomNum each time.
	 */
	private String roomNRMStr = "00000000";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_remote_reserve_circle);

		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);

		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.reserve_circle);
		((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);


		LinearLayout lly_right = (LinearLayout) findViewById(R.id.lly_right);
		lly_right.setVisibility(View.INVISIBLE);
		LinearLayout lly_right1 = (LinearLayout) findViewById(R.id.lly_spinner1);
		lly_right1.setVisibility(View.GONE);

		// The room spinner and right-hand title area are shown only for thingsType "011";
		// otherwise they stay hidden and roomSelectedIdx is left as is.
		if(homeStates.thingsType.equals("011")){
			lly_right.setVisibility(View.VISIBLE);
			lly_right1.setVisibility(View.VISIBLE);
			Spinner spinner = (Spinner) findViewById(R.id.spinner1);
			spinner.setVisibility(View.VISIBLE);
			// reloadRooms runs before the adapter is built over roomName and before
			// roomSelectedIdx is applied as the initial selection.
			reloadRooms();
			final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, roomName);
			spinner.setAdapter(spinnerAdapter);
			spinner.setSelection(roomSelectedIdx);
			spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Picking a room, by hand or through a swipe calling setSelection, stores its
					// index and redraws the grid for that room.
					roomSelectedIdx = position;
					refreshUI();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		refreshUI();
	}

	public void onResume() {
		super.onResume();
		if (homeStates == null) {
			return;
		}

		// commands2nd points at this screen between onResume and onPause, and onPause clears the
		// reference again.
		if(homeStates.thingsType.equals("011")){
			if (commands2nd != null) {
				commands2nd.activity = this;
			}
		}
	}

	public void onPause() {
		super.onPause();
		if (homeStates == null) {
			return;
		}

		if(homeStates.thingsType.equals("011")){
			if (commands2nd != null) {
				commands2nd.activity = null;
			}
		}
	}

	private void refreshUI() {
		if (homeStates == null) {
			System.out.println("BaseActivity.homeStates is null");
			return;
		}
		byte mode = homeStates.getRoomState(roomSelectedIdx).currentMode;


		if(homeStates.thingsType.equals("011")){

			Button	goout = (Button) findViewById(R.id.btn_heat_goOut);
			goout.setVisibility(View.VISIBLE);
			goout.setSelected(false);
			goout.setEnabled(true);

			ImageView power = (ImageView) findViewById(R.id.btn_heat_power);
			power.setVisibility(View.VISIBLE);
			power.setSelected(true);

			ImageView line1 = (ImageView) findViewById(R.id.title_right_line1);
			line1.setVisibility(View.VISIBLE);
			ImageView line2 = (ImageView) findViewById(R.id.title_right_line2);
			line2.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.Layout_hidden_window);
			if (layout != null) {
				if (homeStates.thingsType.equals("011")) {
					layout.setOnTouchListener(null);
					layout.setBackgroundColor(Color.TRANSPARENT);
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
					layout.setVisibility(View.INVISIBLE);
				}
			}

			if (!homeStates.thingsType.equals("001")) {
				// Each button is enabled only when its usable flag on homeStates equals 2.
				goout.setEnabled(homeStates.usableGoout == 2);
				power.setEnabled(homeStates.usablePower == 2);
			}
			// Mode 1 shows power as off, disables go-out and raises the dimmed overlay, whose
			// listener returns true so touches on it are consumed.
			if (mode == 1) {
				power.setSelected(false);
				goout.setEnabled(false);
				if (layout != null) {
					layout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
					layout.setVisibility(View.VISIBLE);
				}
			}
			// Mode 2 marks go-out as active and raises the same touch-consuming overlay, while
			// power keeps the enabled state set from its usable flag.
			if (mode == 2) {
				goout.setSelected(true);
				if (layout != null) {
					layout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
					layout.setVisibility(View.VISIBLE);
				}
			}
			final Spinner spinner = (Spinner) findViewById(R.id.spinner1);
			// A new detector is built on every refresh, but only when more than one room exists;
			// dispatchTouchEvent feeds it.
			if (homeStates.thingsType.equals("011") && homeStates.roomCnt > 1) {
				gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
					private static final int SWIPE_THRESHOLD = 100;
					private static final int SWIPE_VELOCITY_THRESHOLD = 100;
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						boolean result = false;

						if (!homeStates.thingsType.equals("011") || homeStates.roomCnt <= 1) {
							return false;
						}
						try {
							float diffY = e2.getY() - e1.getY();
							float diffX = e2.getX() - e1.getX();

							// A fling counts only when it is mostly horizontal and exceeds 100 in
							// both distance and speed. For example, at position 1 of 3, a leftward
							// fling with diffX -150 and velocityX -300 selects min(2, 2) = 2. A
							// rightward fling at position 0 stays at max(-1, 0) = 0.
							if (Math.abs(diffX) > Math.abs(diffY)) {
								if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
									if (diffX > 0) {
										spinner.setSelection(Math.max(spinner.getSelectedItemPosition() - 1, 0)); // right swipe
									} else {
										spinner.setSelection(Math.min(spinner.getSelectedItemPosition() + 1, spinner.getCount() - 1)); // left swipe
									}
								}
							}
							// True is returned for any fling that gets here without an exception,
							// whether or not the selection moved.
							result = true;
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						return result;

					}

				});

			}

		}

		// Each character of the room's reservation string stands for one hour cell.
		hour24ReserveTime = homeStates.getRoomState(roomSelectedIdx).hour24ReserveTime;
		byte hour24ReserveTime2Int[] = new byte[hour24ReserveTime.length()];

		hour24ReserveTime2Int[0] = 1;

		Logs.e("hout24ReserveTime : " + hour24ReserveTime);

		for(int i = 0; i < hour24ReserveTime.length(); i++){
			// Hour cells are found as R.id.hour0 plus an offset, so the layout must give them
			// consecutive ids; each cell is cleared first and is selected only when its digit is
			// 1.
			findViewById(R.id.hour0 + i).setSelected(false);
			hour24ReserveTime2Int[i] = (byte) Integer.parseInt(hour24ReserveTime.substring(i, i + 1));
			if(hour24ReserveTime2Int[i] == 1)
				findViewById(R.id.hour0 + i).setSelected(true);
		}
	}

	public void btnClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {
			finish();
		} else if (id == R.id.Btn_Repeat_save) {
			String strDisplay;
			strDisplay = getString(R.string.reserve_content) + "\n";
			// The summary walks all 24 cells, and each selected hour i fills the format with i and
			// i+1, so selecting hours 2 and 3 adds lines for 2 to 3 and 3 to 4.
			for (int i = 0; i < 24; i++) {
				if (findViewById(R.id.hour0 + i).isSelected()) {
					strDisplay += String.format(getString(R.string.reserve_repeate_hour_work_save), i, i + 1);
					strDisplay += "\n";
				}
			}

			AlertDialog.Builder ab = Utils.getOSDefaultDialog(this);
			ab.setTitle(getString(R.string.reserve_circle1));
			ab.setMessage(strDisplay);
			ab.setPositiveButton(getString(R.string.popup_title_noti), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// PROCESS_START is queued 100 ms ahead of the requests.
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

					sMode = "day-cycle-reservation";
					arrayList_ControlPararmeter.clear();
					String send = "";
					// The sent string has one character per character of hour24ReserveTime, with 1
					// for a selected cell, so selecting hours 0 and 2 out of four gives "1010".
					for(int i = 0; i < hour24ReserveTime.length(); i++){
						if(findViewById(R.id.hour0 + i).isSelected())
							send += "1";
						else
							send += "0";
					}
					Logs.e("hour : " + hour24ReserveTime + "setting : " + send);
					// commands1st gets only the hour string; the list is then cleared so that
					// commands2nd can receive the room flags ahead of it.
					if (commands1st != null) {
						commands1st.activity = RemoteReserveCircle.this;
						arrayList_ControlPararmeter.add(send);
						commands1st.requestControl(sMode, arrayList_ControlPararmeter);
					}
					if (commands2nd != null) {
						commands2nd.activity = RemoteReserveCircle.this;
						arrayList_ControlPararmeter.clear();
						if (homeStates.thingsType.equals("011")) {
							// roomNum is taken from room at the selected index, and the substring
							// calls need it to be between 0 and 8; room 1 gives "10000000".
							byte roomNum = (byte) room[roomSelectedIdx];
							// The room flags come first, as in the go-out and power paths; room 0 selects all rooms.
							roomNRMStr = roomNum == 0 ? "11111111" : "00000000".substring(0, roomNum - 1) + "1" + "00000000".substring(roomNum);
							arrayList_ControlPararmeter.add(roomNRMStr);
						}
						arrayList_ControlPararmeter.add(send);
						commands2nd.requestControl(sMode, arrayList_ControlPararmeter);
					}

					// After ten seconds updateTimer runs on the same handler that received
					// PROCESS_START.
					m_CommonHandler.postDelayed(updateTimer, 10000L);
				}
			});
			ab.setNegativeButton(getString(R.string.cancle), null);
			ab.setCancelable(false);
			AlertDialog alertDialog = ab.show();
			// Centres the dialog title and message, looking the title view up by the platform's
			// alertTitle id name; any failure here is ignored.
			try {
				int textViewId = getResources().getIdentifier("alertTitle", "id", "android");
				TextView tv = (TextView) alertDialog.findViewById(textViewId);
				tv.setGravity(Gravity.CENTER);
				tv = (TextView) alertDialog.findViewById(android.R.id.message);
				tv.setGravity(Gravity.CENTER);
			} catch (Exception e) {
			}
		} else {
			// Any other click toggles the view's selected state, which is how hour cells are
			// picked before saving.
			v.setSelected(!v.isSelected());
		}
	}

	public void onGoOut(View v) {

		// The button's current selected state picks the opposite mode, so a selected go-out button
		// sends goout-off, and the dialog text follows the same choice.
		Button b = (Button) findViewById(R.id.btn_heat_goOut);
		sMode = "goout-on";
		if (b.isSelected()) {
			sMode = "goout-off";
		}

		AlertDialog.Builder ab = Utils.getOSDefaultDialog(this);
		ab.setTitle(b.isSelected() ? R.string.heat_out_title_off : R.string.heat_out_title_on);
		ab.setMessage(b.isSelected() ? R.string.heat_out_content_off : R.string.heat_out_content_on);
		ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
				if (commands1st != null) {
					// commands1st gets no parameters, while commands2nd gets the room flags only
					// for thingsType "011".
					commands1st.requestControl(sMode, null);
				}
				if (commands2nd != null) {
					commands2nd.activity = RemoteReserveCircle.this;

					if(!homeStates.thingsType.equals("011")){
						commands2nd.requestControl(sMode, null);
					} else{

						byte roomNum = (byte) room[roomSelectedIdx] ;
						Log.e("roomNum!!", ";" + roomNum);
						// Room 0 selects all rooms. Room n sets the character at n-1 in a string
						// rebuilt from zeros, so room 3 gives "00100000".
						roomNRMStr = roomNum == 0 ? "11111111" : "00000000".substring(0, roomNum - 1) + "1" + "00000000".substring(roomNum);
						arrayList_ControlPararmeter.clear();
						arrayList_ControlPararmeter.add(roomNRMStr);
						commands2nd.requestControl(sMode, arrayList_ControlPararmeter);
					}
				}
				m_CommonHandler.postDelayed(updateTimer, 10000L);

			}
		});
		ab.setNegativeButton(R.string.cancle, null);
		ab.setCancelable(false);
		ab.show();
	}

	public void onPower(View v) {

		ImageView b = (ImageView) findViewById(R.id.btn_heat_power);
		// As with go-out, a selected power image sends power-off and an unselected one sends
		// power-on.
		sMode = "power-on";

		if (b.isSelected()) {
			sMode = "power-off";
		}
		AlertDialog.Builder ab = Utils.getOSDefaultDialog(this);
		ab.setTitle(b.isSelected() ? R.string.heat_power_title_off : R.string.heat_power_title_on);
		ab.setMessage(b.isSelected() ? R.string.heat_power_content_off : R.string.heat_power_content_on);
		// The confirm callback reads sMode when the button is pressed, not when the dialog was
		// built.
		ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
				if (commands1st != null) {
					commands1st.requestControl(sMode, null);
				}
				if (commands2nd != null) {
					if(homeStates.thingsType.equals("011")){
						byte roomNum = (byte) room[roomSelectedIdx] ;
						Log.e("roomNum!!", ";" + roomNum);
						// This builds the same per-room flag string as the go-out path.
						roomNRMStr = roomNum == 0 ? "11111111" : "00000000".substring(0, roomNum - 1) + "1" + "00000000".substring(roomNum);
						arrayList_ControlPararmeter.clear();
						arrayList_ControlPararmeter.add(roomNRMStr);
						commands2nd.requestControl(sMode, arrayList_ControlPararmeter);
					}else{
						commands2nd.requestControl(sMode, null);
					}
				}
				m_CommonHandler.postDelayed(updateTimer, 10000L);
			}
		});
		ab.setNegativeButton(R.string.cancle, null);
		ab.setCancelable(false);
		ab.show();
	}

	public void OnReceived(String data, String topic) {
		super.OnReceived(data, topic);
		// After the base class handles the message, the redraw is posted 10 ms later through
		// m_CommonHandler; for any thingsType other than "011" the screen closes instead.
		m_CommonHandler.postDelayed(new Runnable() {
			public void run() {
				if (homeStates.thingsType.equals("011")) {
					if (commands2nd != null) {
						commands2nd.activity = RemoteReserveCircle.this;
					}

					refreshUI();
				} else {

					finish();
				}
			}
		}, 10);

	}

	/**
	 * Every touch reaches the swipe detector before normal dispatch, so flings register even over
	 * the overlay, whose listener consumes touches only at view level.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
