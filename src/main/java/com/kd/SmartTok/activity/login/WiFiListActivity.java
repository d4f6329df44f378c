/*
 * Scans for Wi-Fi networks and keeps only those whose SSID starts with "NR" and is nine characters
 * long, sorted strongest first. It then gets the phone onto the chosen network before passing its
 * SSID to the next step. Progress is shown through PROCESS_START and PROCESS_END messages on the
 * inherited m_CommonHandler, with a 20-second timeout runnable as a backstop. A match of the
 * current connection is detected either directly in onClick or by the connectivity receiver.
 * Whichever path sees the match calls requestAP, and the receiver is unregistered first if it is
 * still registered. requestAP either opens APListActivity and finishes when it returns, or calls
 * the inherited requestWiFiListFromScan.
 */
package com.kd.SmartTok.activity.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kd.SmartTok.R;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;
import com.kd.SmartTok.utils.WiFiConnecter;
import com.kd.SmartTok.utils.WiFiScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WiFiListActivity extends APListActivity {

	/**
	 * Used as the request code for APListActivity; any result that comes back under it closes this
	 * screen in onActivityResult.
	 */
	public static int REQUEST_AP_LIST = 5426;
	public static int REQUEST_WIFI_SETTINGS = 5427;
	public String TAG = WiFiListActivity.class.getSimpleName();
	private WifiManager wifiManager = null;
	/**
	 * Set true when a scan starts and cleared by the timeout runnable or after results are
	 * handled; the receiver's scan-results branch only acts while this is true.
	 */
	private boolean isScanning = false;
	// 찾아낸 WiFi AP들을 저장
	private ArrayList<ScanResult> wifiResults = null;
	/**
	 * The network the OK action works on. Each non-null scan result resets it, then sets it to the
	 * strongest match; a list tap can change it afterwards.
	 */
	private ScanResult selectedWiFi = null;
	private WiFiScanner mWiFiScan = null;
	private WiFiConnecter mWiFiConnecter = null;
	private CustomAdapter adapterList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_wifi);

		// requestAP calls status.equals, so this extra must be present by the time a connection is
		// confirmed.
		status  = getIntent().getStringExtra("status");

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		Log.e(TAG," broadCast = broadCast = android.net.conn.CONNECTIVITY_CHANGE");
		// Only CONNECTIVITY_ACTION is in the filter. The field is set to null after each
		// unregister, so the connect path and onDestroy never unregister it twice.
		registerReceiver(receiver, new IntentFilter(intentFilter));

		EditText editSsid = (EditText)findViewById(R.id.editSsid);
		editSsid.setEnabled(false);

		// The list starts as null; the adapter's getCount treats null as empty, and setScanResults
		// swaps in each new scan list.
		adapterList = new CustomAdapter(this, R.layout.wifilist_row, wifiResults);
		ListView list = (ListView) findViewById(R.id.list_wifi);
		list.setAdapter(adapterList);

		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(mItemClickListener);

		mWiFiScan = new WiFiScanner(this);
		mWiFiConnecter = new WiFiConnecter(this);

		startScanWifi();
	}

	/**
	 * The 20-second timeout. It marks scanning as over and sends PROCESS_END 100 ms later. Every
	 * caller removes a pending copy before reposting, so only one timeout is live.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			isScanning = false;
			m_CommonHandler.post(new Runnable() {
				@Override
				public void run() {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.close_Btn){
			finish();
		}
		if(v.getId() == R.id.btnRefresh){
			startScanWifi();
		}
        if(v.getId() == R.id.btnOk){
			if (wifiResults == null || wifiResults.size() == 0) {
				// 연결 가능한 장비가 없습니다.
		            AlertDialog.Builder dialogBuilder = Utils.getOSDefaultDialog(this);
		            dialogBuilder.setTitle(R.string.agree_alert);
		            dialogBuilder.setMessage(R.string.rc_not_apmode_chcek_rc_status);
		            dialogBuilder.setPositiveButton(R.string.popup_title_noti, null);
		            dialogBuilder.setCancelable(false);
		            dialogBuilder.show();
			} else {
				// On API 29 and up this path does not connect by itself. It only checks whether
				// the phone is already on the selected SSID and proceeds if so; checkWifiStatus
				// returns false when nothing is selected.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					EditText editSsid = (EditText) findViewById(R.id.editSsid);
					editSsid.setText(getWiFiSSID(this));

					v.setTag(null);
					boolean isconect = checkWifiStatus(selectedWiFi);
					if(isconect) {
						// As in the broadcast path, the receiver unregisters itself before requestAP.
						if (receiver != null) {
							unregisterReceiver(receiver);
							receiver = null;
						}
						requestAP();
					}
				} else {
					((EditText) findViewById(R.id.editSsid)).setText(selectedWiFi.SSID);

					if (v.getTag() == null) {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					}
					v.setTag(null);

					m_CommonHandler.removeCallbacks(runnable);
					m_CommonHandler.postDelayed(runnable, 20000);
					Log.e(TAG, "broadcast onClick selectedWifi @@ :" + selectedWiFi);
					// Returning here still leaves the timeout just posted, which ends the progress
					// after 20 seconds.
					if (selectedWiFi == null) return;

					// If the phone is already on the network, it goes straight on. Otherwise
					// WiFiConnecter tries with an empty password, and on failure connectWifi
					// configures the network through WifiManager; the receiver then sees the
					// resulting connectivity change.
					boolean isconect = checkWifiStatus(selectedWiFi);
					if (isconect) {
						requestAP();
					} else {
						mWiFiConnecter.connect(selectedWiFi, "", new WiFiConnecter.ActionListener() {
							@Override
							public void onStarted(String message) {

							}
							@Override
							public void onSuccess(WifiInfo info) {

							}
							@Override
							public void onFailure() {
								connectWifi(selectedWiFi);
							}
							@Override
							public void onFinished(boolean result) {

							}
						});
					}
				}
				}
			}
	}

	/**
	 * Order matters: the flag is set and the timeout restarted before the scan, so a scan that
	 * never reports still ends through the runnable.
	 */
	private void startScanWifi() {
		isScanning = true;
		m_CommonHandler.post(new Runnable() {
			@Override
			public void run() {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
			}
		});
		m_CommonHandler.removeCallbacks(runnable);
		m_CommonHandler.postDelayed(runnable, 20000);
		mWiFiScan.scan(new WiFiScanner.WiFiScanListener() {
			@Override
			public void onFinished(List<ScanResult> results) {
				getWifiScanResult(results);
			}
		});
	}

	/**
	 * A null result leaves the list and selection unchanged and only redoes the adapter refresh
	 * and auto-OK step.
	 */
	private void getWifiScanResult(List<ScanResult> result) {
		if (result != null) {
			selectedWiFi = null;
			wifiResults = new ArrayList<ScanResult>();
			for (int i = 0; i < result.size(); i++) {
				ScanResult scanResult = result.get(i);
				String name = scanResult.SSID;
				if (!Utils.isNull(name)) {
					// For example, "NR1234567" (nine characters) is kept, while "NR123" or
					// "AB1234567" is dropped.
					if (name.startsWith("NR") && name.length() == 9) {
						wifiResults.add(scanResult);
						Logs.e(TAG, String.format("?@?@?@?@ SSID : %s, LEVEL : %d", scanResult.SSID, scanResult.level));
					}
				}
			}
			// With no match the list is emptied and the method returns before isScanning is
			// cleared.
			if (wifiResults == null || wifiResults.size() == 0) {
				((EditText) findViewById(R.id.editSsid)).setText("");
				adapterList.setScanResults(wifiResults);
				adapterList.notifyDataSetChanged();

	            AlertDialog.Builder dialogBuilder = Utils.getOSDefaultDialog(this);
				dialogBuilder.setTitle(R.string.agree_alert);
				dialogBuilder.setMessage(R.string.rc_not_apmode_chcek_rc_status);
				dialogBuilder.setPositiveButton(R.string.popup_title_noti, null);
				dialogBuilder.setCancelable(false);

				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
		            dialogBuilder.show();
				return;
			}
			// After sorting, index 0 is the strongest match and becomes the default selection.
			Collections.sort(wifiResults, comparator);
			selectedWiFi = wifiResults.get(0);
			((EditText) findViewById(R.id.editSsid)).setText(selectedWiFi.SSID);
		}
		adapterList.setScanResults(wifiResults);
		adapterList.notifyDataSetChanged();
		isScanning = false;

		EditText editSsid = (EditText) findViewById(R.id.editSsid);
		// On API 29 and up the field shows the connected network and OK is always pressed
		// automatically. Below that, it is pressed only when exactly one device matched.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

			editSsid.setText(getWiFiSSID(this));

			View v = findViewById(R.id.btnOk);
			// The true tag marks this as an automatic press, so onClick does not send a second
			// PROCESS_START.
			v.setTag(true);
			onClick(v);
		} else {
			// With several matches the user must pick one from the list and press OK; PROCESS_END
			// is then sent to end the progress.
			if (wifiResults != null && wifiResults.size() == 1) {
				selectedWiFi = wifiResults.get(0);
				editSsid.setText(selectedWiFi.SSID);

				View v = findViewById(R.id.btnOk);
				v.setTag(true);
				onClick(v);
			} else {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
			}
		}
	}

	/**
	 * Returns true only when the current network name, with quotes removed, equals wifi.SSID
	 * exactly; for example, a connection SSID of "\"NR1234567\"" matches a scan SSID of NR1234567.
	 * It turns Wi-Fi on as a side effect. When the Wi-Fi SSID is empty, it falls back to the
	 * active network's extra info, and it returns false for a null argument.
	 */
	public boolean checkWifiStatus(ScanResult wifi){
		if(wifi != null){
			wifiManager.setWifiEnabled(true);
			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String network ="";
			WifiInfo info = wifiManager.getConnectionInfo();
			network = info.getSSID();
			if (TextUtils.isEmpty(network)) {
				// check mobile network
				ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if ((netInfo != null)&&(netInfo.isConnected())) {
					network = netInfo.getExtraInfo();
				}
			}
			if(network != null && network.length() > 0) {
				String reformattedSSID = network.replaceAll("\"","");
				if(reformattedSSID.equals(wifi.SSID)){
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Keeps its own list reference instead of the ArrayAdapter's storage; getCount and getView
	 * read only mScanResults, so new scans appear through setScanResults followed by
	 * notifyDataSetChanged.
	 */
	public class CustomAdapter extends ArrayAdapter<ScanResult> {

		private Context mContext = null;
		private ArrayList<ScanResult> mScanResults;

		public CustomAdapter(Context context, int resource, ArrayList<ScanResult> scanResult) {
			super(context, resource, scanResult);
			mContext = context;
			mScanResults = scanResult;
		}

		public void setScanResults(ArrayList<ScanResult> scanResult){
			mScanResults = scanResult;
		}

		@Override
		public int getCount() {
			return (mScanResults == null) ? 0: mScanResults.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScanResult sr = mScanResults.get(position);
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.wifilist_row, null);
			if (sr.SSID != null) {
				TextView t = (TextView) row.findViewById(R.id.mainlist_row_name);
				t.setText(sr.SSID);
				ImageView wifi = (ImageView) row.findViewById(R.id.mainlist_row_image);
				// Signal buckets have inclusive lower bounds: -45 gives wifi_1, -50 gives wifi_1,
				// -55 gives wifi_2, -65 gives wifi_3, and -75 gives wifi_4.
				if (sr.level >= -50) {
					wifi.setImageResource(R.drawable.wifi_1);
				} else if (sr.level >= -60 && sr.level < -50) {
					wifi.setImageResource(R.drawable.wifi_2);
				} else if (sr.level >= -70 && sr.level < -60) {
					wifi.setImageResource(R.drawable.wifi_3);
				} else {
					wifi.setImageResource(R.drawable.wifi_4);
				}
			}
			return row;
		}
	}

	// 신호 세기 내림차순 정렬
	private static final Comparator<ScanResult> comparator = new Comparator<ScanResult>() {
		@Override
		public int compare(ScanResult a, ScanResult b) {
			// Stronger signals sort first: with a.level -70 and b.level -40, the result is 30,
			// which is positive, so b comes before a.
			return (b.level - a.level);
		}
	};


	/**
	 * The position indexes wifiResults, which is the same list the adapter was last given, so rows
	 * and entries line up.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			selectedWiFi = wifiResults.get(position);
			((EditText) findViewById(R.id.editSsid)).setText(selectedWiFi.SSID);
		}
	};

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		mWiFiScan.onDestroy();
		mWiFiConnecter.onDestroy();
		super.onDestroy();
	}

	/**
	 * Both API branches do the same thing: once the phone is on the selected SSID, the receiver
	 * removes itself so requestAP runs once, then moves on.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)){
				if (isScanning) {
					m_CommonHandler.removeCallbacks(runnable);
					getWifiScanResult(null);
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					final boolean result = checkWifiStatus(selectedWiFi);
					if(result) {
						Logs.e("broadCast222 = android.net.conn.CONNECTIVITY_CHANGE");
						if (receiver != null) {
							unregisterReceiver(receiver);
							receiver = null;
						}
						requestAP();
					}
				} else {
					final boolean result = checkWifiStatus(selectedWiFi);
					if (result) {
						if (receiver != null) {
							unregisterReceiver(receiver);
							receiver = null;
						}
						requestAP();
					}
				}
			}
		}
	};


	/**
	 * Builds a configuration from the scan's capability string: WPA, WEP or open. Each uses an
	 * empty password and a pinned BSSID. It then adds, enables and reconnects. A failed reconnect
	 * shows a toast. A successful one sends PROCESS_START and leaves the connection outcome to the
	 * receiver.
	 */
	private void connectWifi(ScanResult scanResult) {
			if (scanResult == null) return;
			boolean result = checkWifiStatus(scanResult);
			if (result) {
				requestAP();
			} else{
				String networkSSID = scanResult.SSID;
				String networkPass = "";
				WifiConfiguration wifiConfig = new WifiConfiguration();
				if (scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("WPA2")) {
					// WPA
					wifiConfig.SSID = "\"" + networkSSID + "\"";
					wifiConfig.BSSID = scanResult.BSSID;
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfig.preSharedKey = "\"" + networkPass + "\"";
				} else if (scanResult.capabilities.contains("WEP")) {
					// WEP
					wifiConfig.SSID = "\"" + networkSSID + "\"";
					wifiConfig.BSSID = scanResult.BSSID;
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

					wifiConfig.wepKeys[0] = "\"".concat(networkPass).concat("\"");
					wifiConfig.wepTxKeyIndex = 0;
				} else {
					// Open network
					wifiConfig.SSID = "\"" + networkSSID + "\"";
					wifiConfig.BSSID = scanResult.BSSID;
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedAuthAlgorithms.clear();
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				}
				// The returned network id is passed straight to enableNetwork with true, which
				// asks the system to prefer this network.
				int newId = wifiManager.addNetwork(wifiConfig);
				Logs.d(TAG, "add Network returned " + newId);
				boolean isEnableNet = wifiManager.enableNetwork(newId, true);
				Logs.d(TAG, "enableNetwork returned " + isEnableNet);
				boolean success = wifiManager.reconnect();
				Logs.d(TAG, "reconnect returned " + success);
				if (success == false) {
					Toast.makeText(getApplicationContext(), R.string.rc_not_apmode_chcek_rc_status, Toast.LENGTH_LONG).show();
				} else {
					m_CommonHandler.post(new Runnable() {
						@Override
						public void run() {
							m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
						}
					});
				}
			}
	}

	/**
	 * Uses the same lookup as checkWifiStatus but returns the name with quotes stripped. The
	 * result can be empty, or null when the fallback extra info is null.
	 */
	public String getWiFiSSID(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();

		String ssid = "";
		if (!TextUtils.isEmpty(info.getSSID())) {
			ssid = info.getSSID(); //Returns the service set identifier (SSID) of the current 802.11 network.
		}
		if (TextUtils.isEmpty(ssid)) {
			// check mobile network
			ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if ((netInfo != null) && (netInfo.isConnected())) {
				ssid = netInfo.getExtraInfo();
			}
		}

		if (ssid != null && ssid.length() > 0) {
			return ssid.replaceAll("\"", "");
		} else {
			return ssid;
		}
	}

	/**
	 * Needs a non-null status and selectedWiFi. "regist" and "connect" open APListActivity with
	 * the SSID; any other status stays here, records the SSID in the inherited selectedSSID and
	 * starts the inherited scan.
	 */
	private void requestAP() {
		if(status.equals("regist") || status.equals("connect")){
			Intent intent = new Intent(WiFiListActivity.this, APListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("SSID", selectedWiFi.SSID);
			startActivityForResult(intent, REQUEST_AP_LIST);
		}else {
			m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
			selectedSSID = selectedWiFi.SSID;
			requestWiFiListFromScan(0);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_AP_LIST) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
