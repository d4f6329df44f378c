/*
 * Runs a step-by-step command exchange with a device over HTTP to list the access points it can
 * see, send it the chosen network's credentials, and record the resulting device id.
 * requestWiFiListFromScan stores a step number and schedules requestWiFiList after a delay.
 * requestWiFiList posts that step's command, and its OnFinish callback picks the next step from
 * stepLevel and the intent's "status" extra. stepLevel, retry, scanCount, the two device ids,
 * arrayWiFi and selectedWiFi are shared across these callbacks. A list click opens a dialog that
 * fills selectedWiFi and jumps to step 6, and a broadcast receiver closes the screen if Wi-Fi
 * leaves the SSID passed in.
 */
package com.kd.SmartTok.activity.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.common.Constants;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.server.network.http.ExHttpURLConnection;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

public class APListActivity extends BaseActivity{
	public String TAG = APListActivity.class.getSimpleName();
	public String status =  null;
	public String selectedSSID = null;
	
	/**
	 * Index into the three parallel command arrays below. It is set when a step is scheduled, not
	 * when it is sent, so a response is always read as belonging to the most recently scheduled
	 * step.
	 */
	private int stepLevel = 0;
	/**
	 * Extra-attempt counter: step 5 rescans once when the list is still empty, and step 3 restarts
	 * from step 0 once when the device id did not change.
	 */
	private int scanCount = 0;
	/**
	 * cmdId, cmdType and requestValue are parallel arrays of length 7 indexed by stepLevel 0 to 6.
	 * For example, step 4 sends cmdId[4] as "scan"/"set", step 5 reads the scan with "scan"/"get",
	 * and step 6 sends "join"/"set". A new step needs an entry in all three arrays.
	 */
	private String[] cmdId = {"kdone001", "kdone003", "kdone002", "kdone003", "kdone004", "kdone005", "kdone006"};
	private String[] cmdType = {"validproduct", "productid", "productid", "productid", "scan", "scan", "join"};
	private String[] requestValue = {"get", "get", "set", "get", "set", "get", "set"}; 
	/**
	 * deviceId_OLD holds the step 1 reply and deviceId_NEW the step 3 reply read after the step 2
	 * set. Equal values are treated as the set not having taken effect.
	 */
	private String deviceId_OLD = "";
	private String deviceId_NEW = ""; 
	/**
	 * Counts consecutive empty replies. Up to three retries are made, then the screen closes and
	 * the counter resets; onRefresh also resets it.
	 */
	private int retry = 0;
	
	/**
	 * Scan results keyed by ssid plus bssid, kept sorted strongest first. The adapter receives
	 * this same list object through setScanResults.
	 */
	private ArrayList<LinkedTreeMap<String, String>> arrayWiFi = new ArrayList<LinkedTreeMap<String, String>>();
	/**
	 * The access point chosen in the dialog. Its "password" is filled before step 6. For findid,
	 * changeID and changeDevice it is replaced by all-blank fields at step 6.
	 */
	private LinkedTreeMap<String, String> selectedWiFi = new LinkedTreeMap<String, String>();
	private CustomAdapter adapterList = null;

	/**
	 * Password field from the most recent dialog for a secured network. It stays null until the
	 * first such dialog.
	 */
	EditText input = null;

	/**
	 * Orders by descending rssi. compare(a, b) returns b.rssi - a.rssi, so a = -50 and b = -70
	 * gives -20 and a comes first. Any rssi that is not an integer string throws
	 * NumberFormatException.
	 */
	private static final Comparator<LinkedTreeMap<String, String>> comparator = new Comparator<LinkedTreeMap<String, String>>() 
	{
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(LinkedTreeMap<String, String> strWifiInfo1, LinkedTreeMap<String, String> strWifiInfo2) 
        {
        	return Integer.parseInt(strWifiInfo2.get("rssi")) - Integer.parseInt(strWifiInfo1.get("rssi"));
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// WiFiListActivity instances skip the layout, the list and the automatic start at step 0,
		// but they still read the extras and register the receiver.
		if (!(this instanceof WiFiListActivity))
		{
			setContentView(R.layout.login_ap_setup);
			
			adapterList = new CustomAdapter(this, R.layout.wifilist_row, null);
			
			ListView mScanList = (ListView)findViewById(R.id.list_wifi);
			mScanList.setAdapter(adapterList);
			mScanList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mScanList.setOnItemClickListener(mItemClickListener);
			mScanList.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}

			});
			
			// PROCESS_START is posted 100 ms ahead. The step 0 request fires after 500 ms, so
			// status, read just below, is set before requestWiFiList uses it. Every terminal path
			// later posts PROCESS_END.
			m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
			requestWiFiListFromScan(0);
		}
				
		// 인텐트 값을 가져온다.
		Intent intent = getIntent();
		// status selects the flow. The values compared are "regist", "connect", "changeDevice",
		// "findid" and "changeID".
		status = intent.getStringExtra("status");
		selectedSSID = intent.getStringExtra("SSID");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		Log.e(TAG," broadCast = android.net.conn.WIFI_STATE_CHANGED");
		Log.e(TAG," broadCast = " +  ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(appReceiver, filter);
	    
	}
	
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btnRefresh:
			onRefresh(null);
			break;
	
		case R.id.close_Btn:
			finish();
			break;
		}
	}
	
	// ----------------------------------------------------------------
	// Activity
	// ----------------------------------------------------------------
	@Override
	protected void onDestroy() {
		unregisterReceiver(appReceiver);
		super.onDestroy();
	}

	// ----------------------------------------------------------------
	// onClick
	// ----------------------------------------------------------------
	public void onRefresh(View v) {
		// Resets both counters. For regist, a non-empty list is cleared and rescanned from step 4.
		// An empty list restarts at step 0 while the two ids are still equal (including both still
		// empty), and otherwise rescans from step 4. Every other status clears the list and
		// rescans from step 4.
		retry = 0;
		scanCount = 0;
		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
		if(status.equals("regist")) {
			if(this.arrayWiFi.size() > 0){
				this.arrayWiFi.clear();
				requestWiFiListFromScan(4);
			}else{
				if(deviceId_NEW.equals(deviceId_OLD)) requestWiFiListFromScan(0); 
				else requestWiFiListFromScan(4);
			}
		} else {
			this.arrayWiFi.clear();
			requestWiFiListFromScan(4);
		}
		// Once the adapter holds arrayWiFi, this shows the cleared list straight away, before the
		// new scan arrives.
		if(adapterList != null) adapterList.notifyDataSetChanged();
	}
	
	public void requestWiFiListFromScan(int step) {		
		// Delay before sending: 100 ms for step 6, 3000 ms for steps 3 to 5, and 500 ms otherwise.
		// For example, requestWiFiListFromScan(4) sends the scan command after 3 s.
		int delay = 500;
		if(step == 6) {
			delay = 100;
		} else if(step == 3 || step == 4 || step == 5) {
			delay = 3000;			
		}
		
		// Assigned now rather than inside the Runnable. If two schedules overlap, both sends use
		// the later step number.
		stepLevel = step;
		m_CommonHandler.postDelayed(new Runnable() {
			public void run() {
				requestWiFiList();
			}
		}, delay);
	}
	
	// stepLevel에 해당하는 명령(cmdId, cmdType, requestValue)을 장비로 전송하고 결과에 따라 다음 단계를 진행
	private void requestWiFiList() {
		// Request body keys are command_id, command_type, request_value and data. data stays an
		// empty string for every step except 6.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("command_id", cmdId[stepLevel]);
		data.put("command_type", cmdType[stepLevel]);
		data.put("request_value", requestValue[stepLevel]);
		data.put("data", "");
		
		if(stepLevel == 6) {
			if(status.equals("findid") || status.equals("changeID") || status.equals("changeDevice")) {
				selectedWiFi = new LinkedTreeMap<String, String>();
				selectedWiFi.put("ssid", "");
				selectedWiFi.put("password", "");
				selectedWiFi.put("bssid", "");
				selectedWiFi.put("ch", "");
				selectedWiFi.put("security", "");
				selectedWiFi.put("pairwise", "");
				selectedWiFi.put("group", "");
			}
			
			// Step 6 sends data as a list of single-key maps in a fixed order:
			// [{"ssid":…},{"password":…},{"bssid":…},{"ch":…},{"security":…},{"pairwise":…},{"group":…}].
			// A key missing from selectedWiFi is sent with a null value.
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			String[] keys = new String[]{"ssid", "password", "bssid", "ch", "security", "pairwise", "group"};
			for(int i = 0; i < keys.length; i++) {
				String key = keys[i];
				HashMap<String, String> map  = new HashMap<String, String>();
				map.put(key, selectedWiFi.get(key));
				list.add(map);
			}
			data.put("data", list);
		}
				
		// POSTs the JSON as UTF-8 to Constants.INC_REQUEST_URL. All step transitions happen inside
		// OnFinish.
		ExHttpURLConnection.connect(Constants.INC_REQUEST_URL, "POST",
        new Gson().toJson(data),
        "UTF-8", true, new ExHttpURLConnection.ConnectListener() {
			@Override
			public void OnStart(){}

			@Override
			public void OnFinish(String s, int statusCode){
                // A failed request (-1, empty body) takes the no-answer path below.
                if((statusCode >= 200 && statusCode < 300 || statusCode == -1) && s != null) {
                    // The body is parsed into a map. A null result takes the retry path, and
                    // otherwise response_value decides the outcome.
                    Type jsonType = new TypeToken<HashMap<String, Object>>(){}.getType();
                    Gson gson = new Gson();
                    final HashMap<String, Object> resultMap = gson.fromJson(s, jsonType);
					Log.e("resultMap@@ :",""+resultMap);
                    String resultMessage = "WiFi setting done.";
                    if(resultMap == null) {
						// For regist and connect, an empty reply at steps 1 to 5 restarts from the
						// scan step 4, whichever step failed. With retry values 0, 1 and 2 a retry
						// is made, and the fourth empty reply closes the screen.
						if( stepLevel > 0 && stepLevel < 6 && (status.equals("regist") || status.equals("connect"))) {
                            if(retry < 3){
								Log.e("retry 공유기 : ",""+retry);
                                retry++;		
                                requestWiFiListFromScan(4);
                            }else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
										Toast.makeText(APListActivity.this, R.string.popup_msg_wifi_result_fail, Toast.LENGTH_LONG).show();
										finish();
									}
								});
								retry = 0;
							}
                        } else if( stepLevel == 0 && (status.equals("regist") || status.equals("connect"))) {
                            if(retry < 3){
								Log.e("retry!! KDONE001 : ",""+retry);
								retry++;
                                requestWiFiListFromScan(0);
                            }else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
										Toast.makeText(APListActivity.this, R.string.popup_msg_wifi_result_fail, Toast.LENGTH_LONG).show();
										finish();
									}
								});
								retry = 0;
							}
                        } else if(stepLevel == 6) {
							m_CommonHandler.post(new Runnable(){
								public void run() {
                                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                                }
                            });
							
							// Uses the new id for regist and changeDevice and the old id for
							// findid and changeID, with quote characters stripped. The id is
							// stored only when it is exactly 16 characters after trimming. For
							// connect the stored value is resultMessage instead.
							String deviceId = deviceId_NEW;							
							if (status.equals("regist") || status.equals("changeDevice")) {
								deviceId = deviceId_NEW;
							}
							else if (status.equals("findid") || status.equals("changeID")) {
								deviceId = deviceId_OLD;
							}

							if (deviceId.trim().contains("\"")) {
								deviceId = deviceId.replace("\"", "");
							}
							
							if (status.equals("connect") || (deviceId != null && deviceId.trim().length() == 16)) {
								MyGlobals.DEVICE_ID = (status.equals("connect") ? resultMessage : deviceId).trim();
								if(status.equals("regist") || status.equals("connect")) {
									finish();
								} else {
									finish();
								}
							} else {
								m_CommonHandler.post(new Runnable(){
									public void run() {
										m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
										Toast.makeText(APListActivity.this, R.string.popup_msg_wifi_deviceid_error, Toast.LENGTH_LONG).show();
										finish();
		                            }
								});
							}
							
							// Runs after whichever branch above called finish. Wi-Fi is switched
							// off and switched back on 500 ms later through the handler.
							final WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
							wifiManager.setWifiEnabled(false);
							m_CommonHandler.postDelayed(new Runnable() {
								public void run() {
									wifiManager.setWifiEnabled(true);
								}
							}, 500);
						} else {
							// Any other status with an empty reply at steps 1 to 6 closes the
							// screen without retrying.
							Log.e("retry!!","ERROR ");
							finish();
						}
                        return;
                    }else{
                        // response_value is compared case-insensitively with "ok". Any other
                        // value, including a missing one, closes the screen with the failure
                        // toast.
                        String response_value = (String) resultMap.get("response_value");
                        if ("ok".equalsIgnoreCase(response_value)) {
                            // connect skips the id steps and goes straight to scanning (step 4).
                            // Every other status reads the device id next (step 1).
                            if(stepLevel == 0) {// KDONE001
								if(status.equals("connect")) requestWiFiListFromScan(4);
								else requestWiFiListFromScan(1);
							} else if(stepLevel == 1) { // KDONE003 장비의 디바이스 ID 가져오기
								// The step 1 data becomes the old id. regist and changeDevice go
								// on to the set at step 2. findid and changeID blank the
								// credentials and jump to the join at step 6. Any other status
								// stops here with no further request.
								deviceId_OLD = (String) resultMap.get("data");
								if (status.equals("regist") || status.equals("changeDevice"))
								{
									requestWiFiListFromScan(2);
								}
								else if (status.equals("findid") || status.equals("changeID"))
								{
									// 장비 정보를 clear
									selectedWiFi.put("ssid", "");
									selectedWiFi.put("password", "");
									
									requestWiFiListFromScan(6);
								}
							} else if(stepLevel == 2) { // KDONE002
								// Only regist and changeDevice continue after the set. Other
								// statuses send nothing more.
								if(status.equals("regist") || status.equals("changeDevice")) {
									requestWiFiListFromScan(3);
								}
								
							} else if(stepLevel == 3) {  // KDONE03
								if(status.equals("regist") || status.equals("changeDevice") || status.equals("connect")) {
									
									if(status.equals("regist") || status.equals("changeDevice")) {
										// An id unchanged after the set is retried once from step
										// 0 (scanCount goes from 0 to 1). A second match shows an
										// alert and stops. changeDevice with a changed id goes
										// straight to step 6. regist with a changed id, and
										// connect, continue to scanning.
										deviceId_NEW = (String) resultMap.get("data");
										if (deviceId_NEW.equals(deviceId_OLD)) {
											if(adapterList != null) {
												runOnUiThread(new Runnable() {
													public void run() {
														m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
														if(scanCount < 1) {
															scanCount = scanCount + 1;
															requestWiFiListFromScan(0);
														} else {
															alert(getString(R.string.popup_msg_wifi_result_fail));
															adapterList.notifyDataSetChanged();
														}
													}
												});
											}
											return;
										} else {
											if (status.equals("changeDevice")) {
												requestWiFiListFromScan(6);
												return;
											}
										}
										
									}
									
									scanCount = 0;
									requestWiFiListFromScan(4);
								}
							} else if(stepLevel == 4) { // KDONE004
								// Step 4 starts the device scan. Step 5 reads the results 3 s
								// later, and only regist and connect proceed to it.
								if(status.equals("regist") || status.equals("connect")) {
									requestWiFiListFromScan(5);
								}
							} else if(stepLevel == 5) { // KDONE005
								String   bssid = ""; // bssid 저장
								String   ssid = ""; // ssid 저장
								String  level = "";  // RSSI 저장

								Logs.e("data=--------------",""+resultMap.get("data"));
								// The reply's data is expected to be an object whose "scan list"
								// array holds maps with ssid, bssid, rssi and other fields. A
								// missing array skips the merge.
								LinkedTreeMap list = (LinkedTreeMap)resultMap.get("data");

								ArrayList<LinkedTreeMap> dataStore = (ArrayList<LinkedTreeMap>)list.get("scan list");							

								 if(dataStore != null){
			                       int size = dataStore.size();					  
			                       for(int index=0; index<size; index++){
			                    	   LinkedTreeMap dataMap = dataStore.get(index);
			                    	   ssid = (String)dataMap.get("ssid");
			                    	   bssid = (String)dataMap.get("bssid");

			                    	   // 영문, 숫자, 특수문자가 하나라도 포함된 SSID만 사용한다.
									   boolean ssidCompareCheck = Pattern.compile(".*[a-zA-Z0-9`~!@#$%^&*()-=_+\\[\\]{}:;',./<>?\\\\|].*").matcher(ssid).matches();

									   if(!ssidCompareCheck) {
										   continue;
									  }

			                    	   // Merges by ssid plus bssid and keeps the stronger reading.
			                    	   // For example, a stored -70 and a new -60 for the same pair
			                    	   // replace the entry with the -60 map. Blank SSIDs are never
			                    	   // added.
			                    	   if(arrayWiFi.size() == 0){
			                    		   if(!"".equals(ssid.trim())) {
											   arrayWiFi.add(dataMap);
										   }
			               		   	   }else{
			               		   		boolean isAdd = true;
			               		   		for(int i=0;i<arrayWiFi.size();i++){
			               		   			LinkedTreeMap ap = arrayWiFi.get(i);
			               		   			level = (String)dataMap.get("rssi");
			
			               		   			String temp_ssid = (String)ap.get("ssid");
				                    	        String temp_bssid = (String)ap.get("bssid");
			               		   			if(temp_ssid.equals(ssid) && temp_bssid.equals(bssid)){
			               		   				isAdd = false;
			               		   				int temp_level = Integer.parseInt((String)ap.get("rssi"));
			               		   				if(Integer.parseInt(level) > temp_level){
														if(!"".equals(ssid.trim())) {
															arrayWiFi.remove(i);
															arrayWiFi.add(dataMap);
														}
											   		}
			               		   			}
			               		   		}
			               		   		
			               		   		if(isAdd) {
											   if(!"".equals(ssid.trim())) {
												   arrayWiFi.add(dataMap);
											   }
										   }
			               		   	}					                       
			                       }
								}
																
								// 목록이 비어 있으면 한 번 더 스캔한다.
								if(arrayWiFi.size() != 0 || scanCount > 0) {
									// Reached when the list has entries, or after one empty
									// rescan, in which case an empty list is shown. On the first
									// empty pass scanCount becomes 1 and step 4 runs again.
									Collections.sort(arrayWiFi, comparator);
									if(adapterList != null) {
										runOnUiThread(new Runnable(){
											public void run() {
												adapterList.setScanResults(arrayWiFi);
												adapterList.notifyDataSetChanged();
												m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                                            }
                                        });
                                    }
                                } else {
									scanCount = scanCount + 1;
                                    requestWiFiListFromScan(4);
                                }
							} else {
                                // Handles an "ok" reply at step 6. It repeats the id handling and
                                // the Wi-Fi toggle of the empty-reply step 6 path above.
                                m_CommonHandler.post(new Runnable(){
									public void run() {
										m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                                    }
                                });

								String deviceId = deviceId_NEW;							
								if (status.equals("regist") || status.equals("changeDevice")) {
									deviceId = deviceId_NEW;
								}
								else if (status.equals("findid") || status.equals("changeID")) {
									deviceId = deviceId_OLD;
								}

								if (deviceId.trim().contains("\"")) {
									deviceId = deviceId.replace("\"", "");
								}
								
								if (status.equals("connect") || (deviceId != null && deviceId.trim().length() == 16)) {
									MyGlobals.DEVICE_ID = (status.equals("connect") ? resultMessage : deviceId).trim();
									if(status.equals("regist") || status.equals("connect")) {
										finish();
									} else {
										finish();
									}
								} else {
									m_CommonHandler.post(new Runnable(){
										public void run() {
											m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
											Toast.makeText(APListActivity.this, R.string.popup_msg_wifi_deviceid_error, Toast.LENGTH_LONG).show();
			                                finish();
			                            }
									});
								}
								
								final WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
								wifiManager.setWifiEnabled(false);
								m_CommonHandler.postDelayed(new Runnable() {
									public void run() {
										wifiManager.setWifiEnabled(true);
									}
								}, 500);
							}
                        } else {
							m_CommonHandler.post(new Runnable(){
								public void run() {
                                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                                    Toast.makeText(APListActivity.this, R.string.popup_msg_wifi_result_fail, Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });
                        }
                    }				
                } else {
					// A non-2xx status other than -1, or a null body, ends the flow with the
					// failure toast.
					runOnUiThread(new Runnable() {
						public void run() {
							m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
							Toast.makeText(APListActivity.this, R.string.popup_msg_wifi_result_fail, Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		});		
	}
	
	/**
	 * Shows the tapped entry's fields in a dialog that cannot be dismissed by tapping outside. OK
	 * sends the join (step 6) and Cancel just closes the dialog.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View v, final int position, long id) {			
			selectedWiFi = arrayWiFi.get(position); 

			String ssid = selectedWiFi.get("ssid");
			String bssid = selectedWiFi.get("bssid");
			String ch = selectedWiFi.get("ch");
			String rssi = selectedWiFi.get("rssi");
			String security = selectedWiFi.get("security");
			String pairwise = selectedWiFi.get("pairwise");
			String group = selectedWiFi.get("group");
			String wps = selectedWiFi.get("wps");
			String mode = selectedWiFi.get("mode");
			
			String strMessage = String.format("%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s", 
					"SSID : " + ssid,
					"BSSID : " + bssid,
					"CH : " + ch,
					"RSSI : " + rssi,
					"SECURITY : " + security,
					"PAIRWISE : " + pairwise,
					"GROUP : " + group,
					"WPS : " + wps,
					"MODE : " + mode
					);
			
			AlertDialog.Builder alert = Utils.getOSDefaultDialog(APListActivity.this); 
			alert.setTitle(R.string.agree_alert);
			alert.setMessage(strMessage);
			final boolean isOpened;
			// A password is asked for when security is null or does not contain "OPEN" in any
			// letter case. For example, "WPA2" needs a password and "open" does not.
			if(security == null || !security.toUpperCase().contains("OPEN")) {
				// security에 OPEN이 있으면 패스워드가 없음
				int horizontalDj = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
				
				LinearLayout layout = new LinearLayout(APListActivity.this);
				
				input = new EditText(APListActivity.this);
				input.setHint(R.string.txt_name_wifi_pw);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				input.setTransformationMethod(PasswordTransformationMethod.getInstance());
				
				layout.addView(input);
				
				// The field must be added to the layout before this line, because the cast relies
				// on the parent having assigned LinearLayout.LayoutParams to it.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)input.getLayoutParams();
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.leftMargin = horizontalDj;
				params.rightMargin = horizontalDj;
				input.setLayoutParams(params);
				
				alert.setView(layout);
				isOpened = false;
			} else {
				isOpened = true;
			}
			
			// For an open network this may still hold an earlier dialog's field, but the isOpened
			// branch never reads it.
			final EditText edit = input;
			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { // ok			
					
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					
					if(isOpened) {
						selectedWiFi.put("password", "");
						requestWiFiListFromScan(6);
					} else {
						if(edit != null){
							String password = edit.getText().toString();
							// An empty password does not re-prompt: it shows a toast and closes
							// the screen.
							if (password != null && password.length() > 0) {
								selectedWiFi.put("password", password);
								requestWiFiListFromScan(6);
							} else{
								m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
								Toast.makeText(APListActivity.this, R.string.loginMain_no_pw, Toast.LENGTH_LONG).show();
								finish();
							}
						}
					}
				}
			}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.setCancelable(false);
			alert.show();
		}
	};
	
	// WiFi 상태변화 체크.
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) ||
					ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				
				boolean isDisconnected = false;
				// On a Wi-Fi state change, the current SSID with its quotes removed (for example
				// "\"AP\"" becomes AP) is compared with selectedSSID, and any mismatch counts as
				// disconnected.
				if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
					// 연결이 끊기거나 아예 와이파이가 꺼졌을때
					String connectedSSID = wifiManager.getConnectionInfo().getSSID();
					if(connectedSSID == null) connectedSSID = "";
					connectedSSID = connectedSSID.replaceAll("\"", "");
					Logs.e(TAG, connectedSSID);
					if(connectedSSID.equals(selectedSSID) == false) {
						isDisconnected = true;
					}					
				} else {
					// On a connectivity change with Wi-Fi enabled, an active Wi-Fi network that is
					// not CONNECTED counts as disconnected when its SSID differs. No available
					// active network also counts as disconnected.
					if (wifiManager.isWifiEnabled()) {
						ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						if (manager != null) {
							NetworkInfo networkInfo = manager.getActiveNetworkInfo();
							if (networkInfo != null && networkInfo.isAvailable()) {
								if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
									if(networkInfo.getState() != NetworkInfo.State.CONNECTED) {
										String connectedSSID = wifiManager.getConnectionInfo().getSSID();
										if(connectedSSID == null) connectedSSID = "";
										connectedSSID = connectedSSID.replaceAll("\"", "");
										Logs.e(TAG, connectedSSID);
										if(connectedSSID.equals(selectedSSID) == false) {
											isDisconnected = true;
										}
									}
								}
							} else {
								// 사용 가능한 네트워크가 없으면 연결이 끊긴 것으로 본다.
								isDisconnected = true;
							}
						}
					}
				}
				
				// Acts only when an SSID extra was supplied and the current step is not 6.
				// Connection changes during and after the join step, including the off/on toggle,
				// therefore never trigger this exit.
				if(isDisconnected && stepLevel != 6 && selectedSSID != null) {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
					Toast.makeText(APListActivity.this, R.string.rc_not_apmode_chcek_rc_status, Toast.LENGTH_SHORT).show();
					
					finish();
				}
			}
		}
	}; 
	
	// ----------------------------------------------------------------
	// CustomAdapterLayout
	// ----------------------------------------------------------------
	public class CustomAdapter extends ArrayAdapter<LinkedTreeMap<String, String>> {
		private Context mContext = null;
		private ArrayList<LinkedTreeMap<String, String>> mScanResults = null;
		
		public CustomAdapter(Context context, int resourceId, ArrayList<LinkedTreeMap<String, String>> objects) {
			super(context, resourceId, objects);
			mContext = context;
			mScanResults = objects;
		}

		public void setScanResults(ArrayList<LinkedTreeMap<String, String>> scanResults) {
			mScanResults = scanResults;
		}
		
		@Override
		public int getCount() {
			// Shows zero rows until the first scan results are handed over.
			return mScanResults == null ? 0 : mScanResults.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinkedTreeMap<String, String> strData = mScanResults.get(position);

			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
			// A new row is inflated on every call, and convertView is never reused.
			convertView = inflater.inflate(R.layout.wifilist_row, null);
			
			String ssid = strData.get("ssid");
			int rssi = Integer.parseInt(strData.get("rssi"));

			if (ssid != null){
				TextView text = (TextView)convertView.findViewById(R.id.mainlist_row_name);
				text.setText(ssid);
				
				ImageView line = (ImageView)convertView.findViewById(R.id.mainlist_row_image);
				// Signal bands: -55 and above gives wifi_1, -56 to -65 gives wifi_2, -66 to -75
				// gives wifi_3, -76 to -85 gives wifi_4, and anything lower gives wifi_5. For
				// example, -70 maps to wifi_3.
				if(rssi >= -55)	{
					line.setImageResource(R.drawable.wifi_1);
				} else if(rssi < -55 && rssi >= -65) {
					line.setImageResource(R.drawable.wifi_2);
				} else if(rssi < -65 && rssi >= -75) {
					line.setImageResource(R.drawable.wifi_3);
				} else if(rssi < -75 && rssi >= -85) {
					line.setImageResource(R.drawable.wifi_4);
				} else {
					line.setImageResource(R.drawable.wifi_5);
				}
			}
			
			return convertView;
		}
	}
}
