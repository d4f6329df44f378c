/*
 * Wraps one scan round trip. scan registers mReceiver and starts the scan; the receiver then
 * unregisters itself, takes the listener and reports the results. mListener and isRegistered are
 * the state shared between the two, and onDestroy clears both when the owner goes away.
 */
package com.kd.SmartTok.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Starts a Wi-Fi scan and hands the platform's scan results to the listener once
 * SCAN_RESULTS_AVAILABLE_ACTION arrives. The receiver is registered without a handler, so the
 * listener runs on the main thread. It stays registered until the first such broadcast, or until
 * onDestroy.
 */
public class WiFiScanner {

	public interface WiFiScanListener {
		void onFinished(List<ScanResult> results);
	}

	private Context mContext;
	private WifiManager mWifiManager;
	private WiFiScanListener mListener;
	private boolean isRegistered = false;

	public WiFiScanner(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * A scan started while another is pending replaces that scan's listener, so only the latest
	 * listener is called.
	 */
	public void scan(WiFiScanListener listener) {
		mListener = listener;
		// Registers once, however often scan is called while a scan is pending.
		if (!isRegistered) {
			mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			isRegistered = true;
		}
		mWifiManager.startScan();
	}

	public void onDestroy() {
		unregister();
		mListener = null;
	}

	private void unregister() {
		if (isRegistered) {
			try {
				// Throws for a receiver that is not registered. The exception is ignored and the
				// flag is reset either way.
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			isRegistered = false;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				// One delivery per scan: later broadcasts from scans the system runs on its own do
				// not reach the listener.
				unregister();
				// The listener is taken and cleared before the call. A listener that calls scan
				// again from onFinished therefore installs itself as the next listener without
				// being wiped afterwards.
				WiFiScanListener listener = mListener;
				mListener = null;
				if (listener != null) {
					listener.onFinished(mWifiManager.getScanResults());
				}
			}
		}
	};
}
