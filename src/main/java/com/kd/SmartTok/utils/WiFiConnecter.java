/*
 * Runs one connection attempt at a time. connect builds a WifiConfiguration from the scan result
 * and password and hands it to WifiManager; mReceiver then confirms the join. connect and the
 * receiver share mScanResult and mListener, and the listener is cleared once a result is reported,
 * so an attempt reports its result at most once. onDestroy unregisters the receiver when the owner
 * goes away.
 */
package com.kd.SmartTok.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Joins the phone to a scanned access point through WifiManager.addNetwork and enableNetwork.
 * Every callback is posted to the main thread. When the platform refuses the network (addNetwork
 * gives -1 or enableNetwork gives false), onFailure and then onFinished(false) are called.
 * Otherwise onStarted is called and the connecter waits for NETWORK_STATE_CHANGED_ACTION to report
 * the phone connected to that SSID, then calls onSuccess and onFinished(true).
 */
public class WiFiConnecter {

	public interface ActionListener {
		void onStarted(String message);

		void onSuccess(WifiInfo info);

		void onFailure();

		void onFinished(boolean result);
	}

	private static final String TAG = "WiFiConnecter";

	private Context mContext;
	private WifiManager mWifiManager;
	/**
	 * A main-looper handler, so callbacks reach the listener on the UI thread even when connect
	 * runs on another thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ScanResult mScanResult;
	private ActionListener mListener;
	/**
	 * Guards registerReceiver, so repeated connect calls register mReceiver only once.
	 */
	private boolean isRegistered = false;

	public WiFiConnecter(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void connect(ScanResult scanResult, String password, ActionListener listener) {
		mScanResult = scanResult;
		mListener = listener;

		// The SSID and keys are wrapped in quotes, as WifiConfiguration expects for text values.
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + scanResult.SSID + "\"";
		config.BSSID = scanResult.BSSID;
		// capabilities is a bracketed string such as "[WPA2-PSK-CCMP][ESS]". "WPA" matches WPA and
		// WPA2 alike and is tested before WEP. Anything else is treated as an open network with no
		// key.
		if (scanResult.capabilities.contains("WPA")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + password + "\"";
		} else if (scanResult.capabilities.contains("WEP")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		// addNetwork gives -1 on refusal, and the && then skips enableNetwork. The true argument
		// asks the platform to connect to this network and disable the others.
		int networkId = mWifiManager.addNetwork(config);
		Logs.d(TAG, "addNetwork returned " + networkId);
		boolean enabled = networkId != -1 && mWifiManager.enableNetwork(networkId, true);
		Logs.d(TAG, "enableNetwork returned " + enabled);

		if (!enabled) {
			final ActionListener l = listener;
			// Clearing mListener before posting keeps any later broadcast from reporting success
			// for this failed attempt.
			mListener = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					l.onFailure();
					l.onFinished(false);
				}
			});
			return;
		}

		// Registration happens only after the platform accepted the network, so a refused attempt
		// adds no receiver.
		if (!isRegistered) {
			mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
			isRegistered = true;
		}
		final ActionListener l = listener;
		final String ssid = scanResult.SSID;
		// onStarted gets the bare SSID, without the quotes added to the configuration.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onStarted(ssid);
			}
		});
	}

	public void onDestroy() {
		unregister();
		mListener = null;
	}

	/**
	 * unregisterReceiver throws for a receiver that is not registered. The exception is swallowed
	 * and the flag is cleared either way.
	 */
	private void unregister() {
		if (isRegistered) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			isRegistered = false;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				return;
			}
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Disconnected and still-connecting states are skipped, and so are broadcasts that
			// arrive with no attempt pending.
			if (networkInfo == null || !networkInfo.isConnected() || mListener == null || mScanResult == null) {
				return;
			}
			final WifiInfo info = mWifiManager.getConnectionInfo();
			// getSSID wraps a UTF-8 name in double quotes, e.g. HomeAP comes back as "HomeAP" with
			// the quotes included, so the quotes are stripped before comparing. A connection to a
			// different network keeps the connecter waiting.
			if (info == null || info.getSSID() == null || !info.getSSID().replaceAll("\"", "").equals(mScanResult.SSID)) {
				return;
			}
			// Unregistering and clearing the listener before posting makes success report once,
			// even if more connected broadcasts follow.
			unregister();
			final ActionListener l = mListener;
			mListener = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					l.onSuccess(info);
					l.onFinished(true);
				}
			});
		}
	};
}
