/*
 * Lists four account rows: logout, profile change, account deletion and app version, and acts on
 * taps by list position. Logout and deletion each ask for confirmation in a non-cancelable dialog.
 * The confirm button then calls goLogOut, which clears auto-login and returns to LoginMain, or
 * goJoinOut, which calls the DeregisterUser Lambda off the UI thread. Only success code 3 from
 * that call wipes the stored credentials before returning to LoginMain. While the screen is
 * resumed, a receiver for "com.package.ACTION_LOGOUT" closes it.
 */
package com.kd.SmartTok.activity.tabs.setting.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.login.LoginMain;
import com.kd.SmartTok.adapter.CustomListViewAdapter;
import com.kd.SmartTok.aws.helper.LambdaHelper;
import com.kd.SmartTok.aws.message.lambda.RequestDeregisterUser;
import com.kd.SmartTok.aws.message.lambda.ResponseDeregisterUser;
import com.kd.SmartTok.common.Constants;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.contents.LoginInfoData;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.NwUtil;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteSettingLogin extends BaseActivity {
	
	private static final String TAG = "com.kd.SmartTok.activity.tabs.setting.login.RemoteSettingLogin";

	private NwUtil util;
	private CustomListViewAdapter mCustomListViewAdapter;
	private ListView mListView;
	
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	
	/**
	 * Counts taps on the version row. It lives as long as this activity instance.
	 */
	private int tapCount = 0;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_remote_setting_login);
		
		// The private "setting" preferences and this editor are shared with goLogOut and
		// goJoinOut.
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE); 
		
		editor = setting.edit();
		
		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.setting_login_info);
		((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);
		
		util = new NwUtil(this);
		
		
		// Shown as the version only if the package lookup below throws NameNotFoundException.
		String version = "2.0.0";
		try {

			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			version = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		
		
		
		ArrayList<LoginInfoData> listData = new ArrayList<LoginInfoData>();
		
		// The order of these four rows must match the position checks in onItemClick (0 to 3). The
		// first row shows the cached login ID wrapped in an orange font tag, turned into styled
		// text by Html.fromHtml.
		listData.add(new LoginInfoData(getString(R.string.logout_title), Html.fromHtml(String.format("<font color='#ffa500'>%s</font> %s", (String) util.LoginCacheRead().get("id") , getString(R.string.login_lnfo_id_contnet))) , "" , true));
		listData.add(new LoginInfoData(getString(R.string.login_lnfo_change_title), getString(R.string.login_lnfo_change_content) ,"" ,true));
		listData.add(new LoginInfoData(getString(R.string.login_lnfo_drop_title), getString(R.string.login_lnfo_drop_content) ,"" ,true));
		listData.add(new LoginInfoData(getString(R.string.login_lnfo_version_title),  Html.fromHtml(String.format("%s %s", getString(R.string.setting_version) , version)) , "" ,false));
		
		mCustomListViewAdapter = new CustomListViewAdapter(this, listData);
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mCustomListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Positions follow the order of listData built above.
				if(position == 0) {
					
					AlertDialog.Builder OSDialog = Utils.getOSDefaultDialog(RemoteSettingLogin.this);
					OSDialog.setTitle(getString(R.string.logout_title));
					OSDialog.setMessage(getString(R.string.login_lnfo_id_content_alertdialog));
					OSDialog.setPositiveButton(getString(R.string.popup_title_noti), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							goLogOut();
						}

						
					});
					
					// A null listener means the negative button only dismisses the dialog.
					OSDialog.setNegativeButton(getString(R.string.cancle), null);
					// The back key and outside taps cannot dismiss the dialog, so the user must
					// pick one of the two buttons.
					OSDialog.setCancelable(false);
					OSDialog.show();
					
				} else if(position == 1) {
					
					Intent i = new Intent();
					i.setClass(getApplicationContext(), RemoteSettingLoginUserChange.class);
					startActivity(i);
					
				} else if(position == 2) {	
					
					AlertDialog.Builder OSDialog = Utils.getOSDefaultDialog(RemoteSettingLogin.this);
					OSDialog.setTitle(getString(R.string.login_lnfo_drop_title));
					OSDialog.setMessage(getString(R.string.login_lnfo_drop_content_alertdialog));
					OSDialog.setPositiveButton(getString(R.string.popup_title_noti), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							goJoinOut();
						}
					});
					
					OSDialog.setNegativeButton(getString(R.string.cancle), null);
					OSDialog.setCancelable(false);
					OSDialog.show();	
					
				} else if(position == 3) {
					
					// Tapping the version row more than 10 times shows the device ID
					tapCount++;
					// tapCount is only reset here, so taps may be spread over any length of time
					// while the screen stays alive. The eleventh tap shows the ID and starts the
					// count again.
					if(tapCount > 10) {
						// Resetting here means each further ID display takes another eleven taps.
						tapCount = 0;
						
						// Guards against homeStates not being set, in which case the taps are
						// counted but nothing is shown.
						if(homeStates != null) {
							alert(homeStates.deviceID);
						}
					}
					
				}
				
			}  
		});

	}
	
	
	
	public void btnClick(View v) {
		if (v.getId() == R.id.btn_left)
			finish();
	}


	/**
	 * Created with the activity and registered or unregistered in step with onResume and onPause.
	 */
	MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast closes this screen.
			finish();
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.package.ACTION_LOGOUT");
		// Registration here is paired with unregisterReceiver in onPause, so the receiver is
		// active only while the screen is in the foreground. Unregistering a receiver that was
		// never registered throws IllegalArgumentException, which this pairing avoids.
		this.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();


		unregisterReceiver(mReceiver);
	}
	
	
	private void goLogOut() {
		
		getConnectUrl(Constants.LOGOUT_URL);
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		
		
		params.put("UserID", (String) util.LoginCacheRead().get("id"));
		
		Log.e("UserID" , (String) util.LoginCacheRead().get("id"));
		
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE); 
		
		editor = setting.edit(); 
		
		// Turns off auto-login. commit writes synchronously, so the flag is stored before
		// LoginMain starts.
		editor.putBoolean("Auto_Login_enabled", false);
		editor.commit(); 

		
		util.setLoginState("0", "T", "", "", "");
		
		
		// The saved ID and PW are copied into MyGlobals, whereas goJoinOut sets the same globals
		// to null.
		String Id = Utils.loadString(getApplicationContext(), "ID");
		String PW = Utils.loadString(getApplicationContext(), "PW");
		
		MyGlobals.ID2 = Id;
		MyGlobals.PW2 = PW;
		
		
		// The server connection is closed and the shared reference cleared, so later screens do
		// not use a disconnected RemoteMains.
		if (remoteMains != null) {
			remoteMains.disconnServer(true, false);
			remoteMains = null;
		}
		
		Intent i = new Intent(RemoteSettingLogin.this, LoginMain.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();

	}
	
	/**
	 * Sends a deregistration request for the cached user ID and the current device ID; homeStates
	 * must be non-null here or reading deviceID throws.
	 */
	private void goJoinOut() {
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("userID", (String) util.LoginCacheRead().get("id"));
		
		params.put("DeviceID" , homeStates.deviceID);
		
		RequestDeregisterUser request_body = new RequestDeregisterUser();
		
		request_body.userID = params.get("userID");
		request_body.deviceID = params.get("DeviceID");

		// doInBackground runs on a worker thread for the network call; onPostExecute runs on the
		// UI thread, where the toasts and navigation happen.
		new AsyncTask<RequestDeregisterUser, Void, ResponseDeregisterUser>() {
			@Override
			protected ResponseDeregisterUser doInBackground(RequestDeregisterUser... params) {
				
				try {
					// The start message is posted to the handler from the worker thread and
					// handled on the handler's own thread 100 ms later.
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					
					return LambdaHelper.getInterface().DeregisterUser(params[0]);
				} catch (LambdaFunctionException lfe) {

				} catch (Exception e) {
					Logs.e("Exception"+e);
				}

				// Any exception, including a Lambda error, ends up as a null result, which
				// onPostExecute reports with the no-server message.
				return null;
			}

			@Override
			protected void onPostExecute(ResponseDeregisterUser result) {
				// PROCESS_END uses the same 100 ms delay as PROCESS_START. It is posted later, so
				// the two messages keep their order.
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
				
				if (result == null) {
					MainApp.showToastShort(getString(R.string.register_check_no_server));
					return;
				}
		
				// Only code 3 counts as success. Codes 0, 1, 2, 201, 202 and 203 each map to a
				// message, and any other code falls back to the no-server message.
				if (result.successCode == 0) {
					MainApp.showToastShort(getString(R.string.register_check_no_server));
				} else if (result.successCode == 1) {
					MainApp.showToastShort(getString(R.string.register_check_no_pid));
				} else if (result.successCode == 2) {
					MainApp.showToastShort(getString(R.string.register_check_pid));
				} else if (result.successCode == 3) {
					
				
						// Passing null to putString works like remove, so the stored ID and PW
						// keys are deleted, not set to an empty value.
						editor.putString("ID", null);
						editor.putString("PW", null);
						editor.putBoolean("Auto_Login_enabled", false);
						editor.commit();
						
						
						MyGlobals.ID2 = null;
						MyGlobals.PW2 = null;
						
						
						if (remoteMains != null) {
							remoteMains.disconnServer(true, false);
							remoteMains = null;
						}

						Intent i = new Intent(RemoteSettingLogin.this, LoginMain.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// This extra is sent only on the deletion path, not by goLogOut.
						i.putExtra("logout_data", "logout_data");
						startActivity(i);
						finish();
					

						
						MainApp.showToastShort(getString(R.string.join_out_success));
					} else if (result.successCode == 201) {
						MainApp.showToastShort(getString(R.string.loginMain_error201));
					} else if (result.successCode == 202) {
						MainApp.showToastShort(getString(R.string.loginMain_error202));
					} else if (result.successCode == 203) {
						MainApp.showToastShort(getString(R.string.loginMain_error203));
					} else {
						MainApp.showToastShort(getString(R.string.register_check_no_server));
					}

			}
		}.execute(request_body);
		
	}

	

	

}
