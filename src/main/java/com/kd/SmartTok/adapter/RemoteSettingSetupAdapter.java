/*
 * Binds a list of RemoteSettingSetupData to row_setting rows for a ListView. A ViewHolder in each
 * row's tag lets recycled rows skip the view lookup.
 */
package com.kd.SmartTok.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.contents.RemoteSettingSetupData;

import java.util.ArrayList;

/**
 * Settings sub-menu list. Each row shows only the name of its RemoteSettingSetupData entry.
 */
public class RemoteSettingSetupAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * The caller's list is held by reference, so changes to it show after notifyDataSetChanged.
	 */
	ArrayList<RemoteSettingSetupData> datas;

	public RemoteSettingSetupAdapter(LayoutInflater inflater,
			ArrayList<RemoteSettingSetupData> datas) {
		super();
		this.inflater = inflater;
		this.datas = datas;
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating with the parent but without attaching gives the row the parent's layout
		// params.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_setting, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.txt_setting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The text is set on every call, because a recycled row still shows the previous name.
		holder.title.setText(datas.get(position).getName());

		return convertView;
	}

	static class ViewHolder {
		TextView title;
	}
}
