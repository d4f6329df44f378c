/*
 * Binds an ArrayList of LoginWifiData to list rows inflated from row_wifi with the inflater
 * supplied by the caller, reusing convertView when the list offers one. Each bind rewrites both
 * the name and the icon, so a recycled row never shows the previous entry's values.
 */
package com.kd.SmartTok.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.contents.LoginWifiData;

import java.util.ArrayList;

/**
 * Lists Wi-Fi rows, each showing a name and a strength icon chosen from getSignalLevel.
 */
public class LoginWifiAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<LoginWifiData> datas;

	public LoginWifiAdapter(LayoutInflater inflater,
			ArrayList<LoginWifiData> datas) {
		super();
		this.datas = datas;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_wifi, null);
		}
		TextView mainlist_row_name = (TextView) convertView
				.findViewById(R.id.mainlist_row_name);
		ImageView mainlist_row_image = (ImageView) convertView
				.findViewById(R.id.mainlist_row_image);

		int signalLevel = datas.get(position).getSignalLevel();
		mainlist_row_name.setText(datas.get(position).getName());

		// The thresholds are checked from strongest down. For example, -55 fails >= -50 and gets
		// wifi_2, -70 gets wifi_3, and anything below -70 gets wifi_4. The lower bounds in the
		// later branches are already implied by the earlier checks failing.
		if (signalLevel >= -50) {
			mainlist_row_image.setImageResource(R.drawable.wifi_1);
		} else if (signalLevel >= -60 && signalLevel < -50) {
			mainlist_row_image.setImageResource(R.drawable.wifi_2);
		} else if (signalLevel >= -70 && signalLevel < -60) {
			mainlist_row_image.setImageResource(R.drawable.wifi_3);
		} else {
			mainlist_row_image.setImageResource(R.drawable.wifi_4);
		}

		return convertView;
	}
}
