/*
 * Hosts a four-page remote-control screen (heating, reservation, hot water, settings) for a device
 * reached over AWS IoT MQTT, with paging only from code. onCreate builds each tab object beside
 * its inflated page, registers this activity as an MQTT observer and starts a ten-minute session
 * timer. Status requests go out through publishStatus, and every reply comes back through
 * subscribeMessage. There, error and end topics close the session, and 2nd-style feature topics go
 * to the waiting command handler. Other replies update the shared homeStates, pick a tab from the
 * room's mode and stop the pending progress timer. selectedIdx is the one tab index that the
 * pager, the bottom buttons and the tab list all follow.
 */
package com.kd.SmartTok.activity.tabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.common.RemoteBase;
import com.kd.SmartTok.activity.tabs.heats.RemoteHeats;
import com.kd.SmartTok.activity.tabs.hotwater.RemoteHotwaters;
import com.kd.SmartTok.activity.tabs.reserve.RemoteReserves;
import com.kd.SmartTok.activity.tabs.setting.RemoteSettings;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.helper.AWSIoTObserverInterface;
import com.kd.SmartTok.aws.message.mqtt.DayCycleReservation;
import com.kd.SmartTok.aws.message.mqtt.ErrorStatus;
import com.kd.SmartTok.aws.message.mqtt.Request1stStatus;
import com.kd.SmartTok.aws.message.mqtt.Request2ndStatus;
import com.kd.SmartTok.server.HomeStates;
import com.kd.SmartTok.server.HomeStates2nd;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;
import com.kd.SmartTok.widgets.ViewPagerFixed;

import java.util.ArrayList;

public class RemoteMains extends BaseActivity implements AWSIoTObserverInterface
{
	/**
	 * Last error payload parsed from an error topic. It is static, so every instance shares it.
	 */
	public static ErrorStatus errorStatus;
	/** Reservation 정보 */
	public static DayCycleReservation dayCycleReservation;
	/**
	 * dispatchTouchEvent feeds every touch to it when it is non-null. This class only reads it.
	 */
	public GestureDetector gestureDetector;

	private ArrayList<String> gatewayArray = null;
	/**
	 * Tab objects matched by index to views: 0 heating, 1 reservation, 2 hot water, 3 settings.
	 */
	private ArrayList<RemoteBase> tabs = null;

	private ViewPager mPager = null;
	public ArrayList<View> views = null;
	/**
	 * Current tab index, 0 to 3. setCurrentInflateItem sets it, and so does the pager on each
	 * setPrimaryItem.
	 */
	public int selectedIdx = 0;
	/**
	 * Time of the last back press that showed the exit toast, used for the two-press exit.
	 */
	private long backKeyPressedTime = 0;
	/**
	 * Control mode chosen when the dialog opens and read later in its OK callback. onGoOut and
	 * onPower share it.
	 */
	private String AWSRequestControlMode;
	/**
	 * Reused parameter list for NRM requests, cleared before each use.
	 */
	ArrayList AWSRequestParam =new ArrayList();
	/**
	 * Eight-character room mask for NRM control, one character per room.
	 */
	private String StringNRMRoom = "00000000";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_remote_main);
		remoteMains=this;

		gatewayArray = getIntent().getStringArrayListExtra("gatewayArray");
		// Without the gateway list passed in the intent, the screen closes.
		if(gatewayArray == null)
		{
			finish();
		}

		// Order must match the views list below, because one pager position indexes both lists.
		tabs = new ArrayList<>();
		tabs.add(new RemoteHeats(this));
		tabs.add(new RemoteReserves(this));
		tabs.add(new RemoteHotwaters(this));
		tabs.add(new RemoteSettings(this));

		LayoutInflater li = LayoutInflater.from(this);
		views = new ArrayList<>();
		views.add(li.inflate(R.layout.a_remote_heats, null)); //난방
		views.add(li.inflate(R.layout.a_remote_reserves, null)); //예약
		views.add(li.inflate(R.layout.a_remote_hotwaters, null)); //온수
		views.add(li.inflate(R.layout.a_remote_settings, null)); //설정

		mPager = findViewById(R.id.pager);
		// The adapter ignores its context argument and serves the fixed views list.
		mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
		// Returning true consumes every touch on the pager. Together with setEnableDrag(false),
		// tabs change only through setCurrentInflateItem.
		mPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		((ViewPagerFixed)mPager).setEnableDrag(false);

		// With no state from before, start with an empty 2nd-style state object.
		if (homeStates == null)
			homeStates = new HomeStates2nd();//2nd방식으로 초기화
		/**
		 * mqtt의 클라이언트에 현재 화면에 대한 등록을 진행함
		 */
		AWSIoTMqttHelper.registerObserver(this);

		// 업데이트 정보를 위한 핸들러
		if (m_CommonHandler != null) {
			// PROCESS_START is posted at 100 ms and updateTimer at 15 s. A status reply removes
			// updateTimer (see subscribeMessage).
			m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
			m_CommonHandler.postDelayed(updateTimer, 15*1000L);
		}

		// The MQTT session timer starts 100 ms later on the same handler.
		m_CommonHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				// AWS IoT mqtt 세션 처리
				connectAwsIoT();


			}
		},100);

	}


	@Override
	protected void onDestroy()
	{
		// Stops the session check so it cannot fire after destruction. Setting it to null lets a
		// later connectAwsIoT start a fresh timer.
		if (runnableSessionTimeout != null) {
			m_CommonHandler.removeCallbacks(runnableSessionTimeout);
			runnableSessionTimeout = null;
		}
		/**
		 * mqtt의 클라이언트에 현재 화면에 대한 등록을 해지함
		 */
		AWSIoTMqttHelper.removeObserver(this);
		super.onDestroy();
	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Only an intent carrying refresh=true re-selects a tab.
		if(intent.getBooleanExtra("refresh", false) == false)
			return;

		// The selected room's mode is read before posting. Modes 3 and 4 pick tab 0, 5 and 6 pick
		// tab 1, and 8 picks tab 2. Any other mode keeps the tab, except that settings falls back
		// to heating.
		final byte checkMode = homeStates.getRoomState(roomSelectedIdx).currentMode;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch(checkMode)
				{
					case 3:
					case 4: selectedIdx = 0; break;
					case 5:
					case 6: selectedIdx = 1; break;
					case 8: selectedIdx = 2; break;
					default:
						if (selectedIdx == 3) // 설정 탭에 있으면 난방 탭을 띄우도록
							selectedIdx = 0;
						break;
				}

				setCurrentInflateItem(selectedIdx);
			}
		});
	}

	/**
	 * A non-null view marks a user refresh, so refreshUI keeps the current tab instead of jumping
	 * by mode. A background thread schedules progress and the 15 s updateTimer, then asks for
	 * status.
	 */
	public void onRefresh(View view)
	{
		if(view != null)
			isRefresh = true;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 업데이트 정보를 위한 핸들러
				if (m_CommonHandler != null) {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					m_CommonHandler.postDelayed(updateTimer, 15*1000L);
				}

				// AWS IoT publish
				publishStatus();
			}
		}).start();
	}



	/**
	 * Same as onRefresh, but it sends only the status request, with no progress message and no
	 * updateTimer.
	 */
	public void onRefreshMain(View view)
	{
		if (view != null) {
			isRefresh = true;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				// AWS IoT publish
				publishStatus();
			}
		}).start();
	}




	@Override
	public void onBackPressed()
	{
		// A first press, or any press more than 2000 ms after the last one, only records the time
		// and shows a toast. For example, a press at t=10000 shows the toast, and a second press
		// at 11500 (≤12000) calls disconnServer(true,false).
		if (System.currentTimeMillis() > backKeyPressedTime + 2000)
		{
			backKeyPressedTime = System.currentTimeMillis();
			Toast.makeText(activity, getString(R.string.txt_back_end), Toast.LENGTH_SHORT).show();
			return;
		}
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000)
			disconnServer(true,false);
	}

	// AWS IoT mqtt Observer 의 상태 변환에 대한 callback을 구현
	@Override
	public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, final Throwable throwable) {
		if(status== AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting)
		{

		}
		else if(status== AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected)
		{

		}
		else if(status== AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost)
		{

		}
		else if(status== AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting)
		{

		}
	}

	// AWS IoT mqtt Observer 로 부터 topic과 message에 대한 콜백을 구현
	@Override
	public void subscribeMessage(String topic, final String message) {

		//구독 메시지 처리
			Logs.e(String.format("subscribeMessage topic: %s, message: %s", topic, message));
			// Topics are routed by substring, and indexOf > 1 counts a match only if it starts at
			// index 2 or later. For example, "x/error" gives index 2 and is routed here.
			if(topic.indexOf("error") > 1) //error
			{
				// The parsed error code goes to ErrorState, which ends the session.
				errorStatus = new Gson().fromJson(message, ErrorStatus.class);
				ErrorState(errorStatus.errorCode);
				return;
			}
			else if(topic.indexOf("end") > 1) //세션 종료
			{
				// The session was ended from the other side. The timeout text goes into popupMsg,
				// and the disconnect runs without the error flag.
				String msg = getString(R.string.socket_timeout);
				isDisconnect = false;
				isTimeout = true;
				popupMsg = msg;
				disconnServer(false,false);
			return;
			}
			else if((topic.indexOf("002")>1) ||(topic.indexOf("003")>1) ||(topic.indexOf("011")>1)) //2nd 제어요청 및 입력
		{
			// Feature topics for 002, 003 and 011 go straight to the waiting 2nd command handler
			// and skip homeStates. Unlike the general path below, they leave commands2nd.activity
			// set.
			if ((topic.indexOf("day-cycle")>1) || (topic.indexOf("parent-alarm")>1) || (topic.indexOf("safety-alarm")>1)
					|| (topic.indexOf("outside-mode")>1) || (topic.indexOf("gas-meter")>1))
			{
				if (commands2nd != null) {
					if (commands2nd.activity != null) {
						commands2nd.activity.OnReceived(message, topic);
					}
				}
				return;
			}
		}
			// A start topic triggers a status request, and the state reply arrives later on
			// another topic.
			if (topic.indexOf("start")>1) {
				Log.e("homeStates",topic);
				publishStatus();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("homeStates",homeStates+", remoteMains");

					if (homeStates != null) {
						// setState parses the message into homeStates and reports through the
						// listener whether it was a group change or an error.
						homeStates.setState(message, topic, new HomeStates.HomeStateListener() { //여기서 서버데이터 세팅함
							@Override
							public void onChanged(boolean isGroup, boolean isError) {
								if (isError)
								{
									int error = homeStates.errorCode;
									ErrorState(error);
								}
								else {
									// A reply on a "start" topic only updates homeStates. The UI
									// refresh comes from the status reply that publishStatus asks
									// for.
									if (topic.indexOf("start")>1) {

									}else{
										// On the settings tab, no refresh runs, and the progress
										// end and updateTimer removal are skipped too.
										if(selectedIdx !=3) {
											refreshUI();
											m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
											m_CommonHandler.removeCallbacks(updateTimer);

										}
									}
								}
							}
						});
					}

			// A waiting command callback gets the message once. It is then cleared, so each
			// request receives exactly one reply.
			m_CommonHandler.post(new Runnable() {
				@Override
				public void run() {
					if (commands1st != null) {
						if (commands1st.activity != null) {
							Log.e("!!!!1st control 제어", topic+" 데이터!!!!!!!!!" + message);
							commands1st.activity.OnReceived(message, topic);
							commands1st.activity = null;
						}
					}
					if (commands2nd != null) {
						if (commands2nd.activity != null) {
							Log.e("!!!!2nd control 제어 데이터!", message + " 수신 완!!!!!!!!" + topic);
							commands2nd.activity.OnReceived(message, topic);
							commands2nd.activity = null;
						}
					}
				}
			});

			// Sent for every message that reaches this point, including start replies.
			sendBroadcast(new Intent(ACTION_DATA_RECEIVED));

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {

							// When change_reg_id is true, a one-time notice is shown. The flag is
							// cleared when the dialog appears, so later messages do not show it
							// again.
							boolean isSwitchChecked = PreferenceManager.getDefaultSharedPreferences(RemoteMains.this).getBoolean("change_reg_id", false);
							if (isSwitchChecked) {

								AlertDialog builder = Utils.getOSDefaultDialog(RemoteMains.this)
										.setTitle(R.string.remotesetting_push_alert)
										.setMessage(R.string.change_push_id)
										.setNegativeButton(R.string.ok, null)
										.setCancelable(false).create();

								builder.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialog) {

										PreferenceManager.getDefaultSharedPreferences(RemoteMains.this).edit().putBoolean("change_reg_id", false).commit();
									}
								});

								builder.show();
							}
						}
					});

			}});


	}



	/**
	 * Starts from the generic message with the code, and codes 65533 and 65534 get their own text.
	 * For non-001 types, a code in the table is looked up as a string resource for a detailed
	 * message. Then the session is marked disconnected and closed.
	 */
	private void ErrorState(int errorCode) {


		String msg = String.format(getString(R.string.socket_error2), errorCode);

		// 커넥션 끊어지는 타입
		{
			if (errorCode == 65533 || errorCode == 65534) {
				msg = getString(R.string.error_code_65543);
			}
		}

		// 001 타입이 아닌 경우 상세 에러 메시지 사용
		if (homeStates.thingsType.equals("001") == false) {
			// 상세 메시지가 있는 에러코드
			int[] errorArray = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
					11, 12, 13, 14, 15, 16, 17, 18, 19, 21,
					22, 27, 28, 30, 31, 46, 47, 49, 56, 60,
					81, 82, 83, 84, 85, 86, 90, 91, 92, 94,
					109, 110, 127, 154, 157, 205, 218, 228, 250, 278,
					279, 302, 311, 351, 352, 353, 407, 421, 438, 439,
					480, 515, 517, 594, 615, 736, 740, 782,
			};

			boolean find = false;
			for (int i = 0; i < errorArray.length; i++) {
				if (errorArray[i] == errorCode) {
					find = true;
					break;
				}
			}

			// 에러를 찾은 경우
			if (find == true) {
				// %03d pads to three digits, so 5 gives "error_code_005" and 782 gives
				// "error_code_782".
				String key = String.format("error_code_%03d", errorCode);
				int resId = getResources().getIdentifier(key, "string", getPackageName());

				// getIdentifier returns 0 when no such resource exists, and then the generic
				// message stays.
				if (resId != 0) {
					msg = getString(resId);
					msg = String.format(getString(R.string.socket_error2_detail), errorCode, msg);
				}
			}
		}

		isDisconnect = true;
		ErrorpopupMsg = msg;
		disconnServer(false,false);


	}


	private void setCurrentInflateItem(int type)
	{
		// The hot-water tab is refused when hotwaterUnit and usableOnlyHotwater are both 1. A
		// dialog is shown, and selectedIdx stays unchanged.
		if (type == 2 && homeStates.hotwaterUnit == 1 && homeStates.usableOnlyHotwater == 1)
		{
			AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					dialogInterface.dismiss();
				}
			});
			builder.setTitle(R.string.hotwater_tab_text);
			builder.setMessage(R.string.hotwater_no_use);
			builder.setCancelable(false);
			builder.show();
			return;
		}

		selectedIdx = type;

		// Bottom icons and tab buttons follow tab order, so type must be 0 to 3 or the index goes
		// out of range.
		int[] bottomIds = {R.id.btn_bottom_icon1, R.id.btn_bottom_icon2, R.id.btn_bottom_icon3, R.id.btn_bottom_icon4};
		for (int i = 0; i < bottomIds.length; i++)
			findViewById(bottomIds[i]).setSelected(false);
		findViewById(bottomIds[type]).setSelected(true);

		int[] tabIds = {R.id.heat_tab, R.id.reserve_tab, R.id.hotwater_tab, R.id.setting_tab};
		for (int i = 0; i < tabIds.length; i++)
			findViewById(tabIds[i]).setSelected(false);
		findViewById(tabIds[type]).setSelected(true);

		// The pager moves first, then the chosen tab redraws from homeStates.
		mPager.setCurrentItem(selectedIdx);
		tabs.get(selectedIdx).refreshUI();
	}

	public void onClick(View v)
	{
		// Clicks from page layouts go to whichever tab is current.
		tabs.get(selectedIdx).onClick(v);
	}

	public void btnClick(View view)
	{
		switch (view.getId())
		{
			case R.id.heat_tab:
				setCurrentInflateItem(0);
				break;
			case R.id.reserve_tab:
				setCurrentInflateItem(1);
				break;
			case R.id.hotwater_tab:
				setCurrentInflateItem(2);
				break;
			case R.id.setting_tab:
				setCurrentInflateItem(3);
				break;
		}
	}


	public void onGoOut(View view)
	{
		// The selected state of the button on the current page decides the request. For example, a
		// selected button gives "goout-off".
		View currentView = views.get(selectedIdx);
		Button goOutBtn = currentView.findViewById(R.id.btn_heat_goOut);

		AWSRequestControlMode = "goout-on";
		if (goOutBtn.isSelected())
		AWSRequestControlMode = "goout-off";

		AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
		builder.setTitle(goOutBtn.isSelected() ? R.string.heat_out_title_off : R.string.heat_out_title_on);
		builder.setMessage(goOutBtn.isSelected() ? R.string.heat_out_content_off : R.string.heat_out_content_on);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// After OK, progress starts and the request is sent.
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);


				// With else-if, a 1st command object takes precedence, and only one request is
				// sent.
				if (commands1st!=null)
					commands1st.requestControl(AWSRequestControlMode, null);
				else if (commands2nd!=null) {
					// Room 0 gives all eight characters as '1'. Room n gives a '1' at position
					// n-1, so room 3 gives roomNum 2 and "00100000". The substring calls need a
					// room from 1 to 8.
					if (homeStates.thingsType.equals("011")) { //nrm 방식(각 방번호별로 ON/OFF 제어함)
						int roomNum = room[roomSelectedIdx]; // 0번 일때 마스터 제어
						if(roomNum==0) StringNRMRoom="11111111";
						else {
							StringNRMRoom = "00000000";
							roomNum = roomNum-1;
							Log.e("roomNum!!", ";" + roomNum);
							StringNRMRoom = StringNRMRoom.substring(0, roomNum) + "1" + StringNRMRoom.substring(roomNum + 1, StringNRMRoom.length());
						}
						AWSRequestParam.clear();
						AWSRequestParam.add(StringNRMRoom);
						commands2nd.requestControl(AWSRequestControlMode, AWSRequestParam);
					}
					else commands2nd.requestControl(AWSRequestControlMode, null);
				}


				// updateTimer is queued 10 s out. subscribeMessage removes it when a status reply
				// is handled.
				m_CommonHandler.postDelayed(updateTimer, 10*1000);
			}
		});
		builder.setNegativeButton(R.string.cancle, null);
		builder.setCancelable(false);
		builder.show();
	}

	public void onPower(View view)
	{
		View currentView = views.get(selectedIdx);
		ImageView powerBtn = currentView.findViewById(R.id.btn_heat_power);

		AWSRequestControlMode = "power-on";
		if (powerBtn.isSelected())
			AWSRequestControlMode = "power-off";

		AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
		builder.setTitle(powerBtn.isSelected() ? R.string.heat_power_title_off : R.string.heat_power_title_on);
		builder.setMessage(powerBtn.isSelected() ? R.string.heat_power_content_off : R.string.heat_power_content_on);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

				// These checks are independent, so if both command objects exist, both get the
				// request.
				if (commands1st!=null)
					commands1st.requestControl(AWSRequestControlMode, null);
				if (commands2nd!=null) {
					if (homeStates.thingsType.equals("011")) { //nrm 방식(각 방번호별로 ON/OFF 제어함)
						int roomNum = room[roomSelectedIdx]; // 0번 일때 마스터 제어
						if(roomNum==0) StringNRMRoom="11111111";
						else {
							StringNRMRoom = "00000000";
							roomNum = roomNum-1;
							Log.e("roomNum!!", ";" + roomNum);
							StringNRMRoom = StringNRMRoom.substring(0, roomNum) + "1" + StringNRMRoom.substring(roomNum + 1, StringNRMRoom.length());
						}
						AWSRequestParam.clear();
						AWSRequestParam.add(StringNRMRoom);
						commands2nd.requestControl(AWSRequestControlMode, AWSRequestParam);
					}
					else commands2nd.requestControl(AWSRequestControlMode, null);
				}

				m_CommonHandler.postDelayed(updateTimer, 10*1000);
			}
		});
		builder.setNegativeButton(R.string.cancle, null);
		builder.setCancelable(false);
		builder.show();
	}

	private class PagerAdapterClass extends PagerAdapter
	{
		/**
		 * Ensures the first-page refresh runs only once.
		 */
		private boolean isLoaded = false;

		public PagerAdapterClass(Context c) {}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			super.setPrimaryItem(container, position, object);
			// setPrimaryItem runs often, so selectedIdx is kept in step on every call, while the
			// refresh below runs once.
			selectedIdx = position;

			if (isLoaded == false) //한번만 수행하도록
			{
				isLoaded = true;

				RemoteBase tab = tabs.get(position);
				tab.refreshUI();
				if(tab.customSlider != null)
					tab.customSlider.refreshUI(20);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = views.get(position);

			ViewPager pager = (ViewPager) container;
			// The insert index is capped at the child count so addView stays in range. For
			// example, with 1 child, position 3 inserts at index 1.
			int idx = pager.getChildCount() <= position ? pager.getChildCount() : position;
			pager.addView(view, idx);
			return view;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager pager = (ViewPager) container;
			View view = (View) object;
			pager.removeView(view);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}



/** AWS IoT MQTT 처리 **/
	private void connectAwsIoT(){
		Log.e("RemoteMain", "connectAwsIoT");

		// The timer starts only when a device type is known and no timer is running.
		if(AWSIoTMqttHelper.getDeviceType() !=null) {										// deviceType이 있는 경우
			if (runnableSessionTimeout == null) {												// 세션 연결 시간 체크 (1분마다 확인, 10분 경과 시 세션 종료)
				startSessionTimeMillis = System.currentTimeMillis();
				// It checks every 60 s. Once 600000 ms have passed since the start, it flags a
				// timeout and disconnects. With a start at 0, the checks at 60 s through 540 s
				// re-post, and the check at 600 s closes the session.
				m_CommonHandler.postDelayed(runnableSessionTimeout = new Runnable() {
					@Override
					public void run() {
						if (runnableSessionTimeout != null) {
							Log.e("current-Session", (System.currentTimeMillis() - startSessionTimeMillis) / 1000 + " !  ");
							// Removing any queued copy before re-posting keeps a single pending
							// check.
							m_CommonHandler.removeCallbacks(runnableSessionTimeout);
							if ((System.currentTimeMillis() - startSessionTimeMillis) >= (60L * 10L * 1000L)) {	// 10분이 넘은경우
								startSessionTimeMillis = System.currentTimeMillis();
								isTimeout = true;
								disconnServer(false, true);
								return;
							}
							m_CommonHandler.postDelayed(runnableSessionTimeout, 60000L);
						}
					}
				}, 60*1000);
			}

			}


	}


	// 1ST인지 2ND인지에 따라 status 요청을 보냄
	private void publishStatus () {
		Log.e("RemoteMain", "publishStatus");
	// The device type picks the request format, and other types send nothing. The device ID must
	// have at least 16 characters: the first 12 are the MAC, and the next 4 are the additional
	// value.
	if (AWSIoTMqttHelper.getDeviceType().equals("001")) {

			final Request1stStatus request1stStatus = new Request1stStatus();
			// Client ID plus current milliseconds makes each request's session ID differ.
			request1stStatus.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
			request1stStatus.clientID = "mobile-" + AWSIoTMqttHelper.getClientId();
			request1stStatus.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status");
			request1stStatus.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res");
			request1stStatus.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0,12);
			request1stStatus.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12,16);
			String payload = new Gson().toJson(request1stStatus);
			AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status"), payload);

		}
		else if (AWSIoTMqttHelper.getDeviceType().equals("002") ||AWSIoTMqttHelper.getDeviceType().equals("003") ) {

		final Request2ndStatus request2ndStatus = new Request2ndStatus();
		request2ndStatus.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
		request2ndStatus.clientID = AWSIoTMqttHelper.getClientId();
		request2ndStatus.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status");
		request2ndStatus.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res");
		request2ndStatus.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0,12);
		request2ndStatus.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12,16);
		String payload2nd = new Gson().toJson(request2ndStatus);
		Logs.e("payload2nd : " +request2ndStatus);
		AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status"), payload2nd);
		}

		else if (AWSIoTMqttHelper.getDeviceType().equals("011") ) {  //NRM

			// The NRM type sends the same 2nd-style status request as 002 and 003.
			final Request2ndStatus request2ndStatus = new Request2ndStatus();
			request2ndStatus.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
			request2ndStatus.clientID = AWSIoTMqttHelper.getClientId();
			request2ndStatus.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status");
			request2ndStatus.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res");
			request2ndStatus.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0,12);
			request2ndStatus.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12,16);
			String payload2nd = new Gson().toJson(request2ndStatus);
			Logs.e("payload2nd NRM : " +request2ndStatus);
			AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status"), payload2nd);
		}
	}


	/** status data 조회 후 main refresh  ***/
	public void  refreshUI() {
		// NRM rooms reload before the mode is read, so roomSelectedIdx points into the current
		// room list.
		if(homeStates !=null)
			if (homeStates.thingsType.equals("011"))
				reloadRooms();




		final byte checkMode = homeStates.getRoomState(roomSelectedIdx).currentMode;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logs.e("checkMode :" + checkMode);
				// A user refresh (isRefresh) or an NRM type keeps the current tab. Otherwise the
				// mode picks it, and isRefresh is cleared after one use.
				if (!isRefresh && !(homeStates.thingsType.equals("011"))) { // NRM(011) 타입은 제외
					switch (checkMode) {
						case 3: // 난방
						case 4:
							selectedIdx = 0;
							break;
						case 5: //예약
						case 6:
							selectedIdx = 1;
							break;
						case 8: //온수
							// Not to the hot-water tab that setCurrentInflateItem refuses.
							if (homeStates.hotwaterUnit != 1 || homeStates.usableOnlyHotwater != 1)
								selectedIdx = 2;
							break;
					}
				}
				isRefresh = false;
				setCurrentInflateItem(selectedIdx);


			}
		});

	}





}
