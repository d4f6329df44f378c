/*
 * Checks on a background thread whether a URL answers a POST with status 200, then logs the result
 * on the UI thread. The URL is the first execute argument, and a null URL, any other status or any
 * exception gives false.
 */
package com.kd.SmartTok.server.network;

import android.os.AsyncTask;

import com.kd.SmartTok.utils.Logs;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkCheckAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final int CONNECT_TIMEOUT = 5000;

	public NetWorkCheckAsyncTask() {

	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isCheck = false;
		HttpURLConnection conn = null;
		try {
			// With no arguments this index throws, and the catch below turns that into false.
			if (params[0] !=  null) {
				URL url = new URL(params[0]);
				Logs.e("check url : " + params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);

				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// getResponseCode sends the request, with no body written.
				final int responseCode = conn.getResponseCode();
				Logs.e("check responseCode : " + responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					isCheck = true;
				}
			}
		} catch (Exception e) {

		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {

				}
			}
		}

		return isCheck;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		Logs.e("check NetWorkCheckAsyncTask : " + result);
		super.onPostExecute(result);
	}
}
