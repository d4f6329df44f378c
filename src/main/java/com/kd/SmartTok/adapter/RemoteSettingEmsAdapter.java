/*
 * Binds a list of RemoteSettingEmsData to row_setting_ems rows for a ListView. Rows are reused
 * through a ViewHolder stored in each row's tag.
 */
package com.kd.SmartTok.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.contents.RemoteSettingEmsData;

import java.util.ArrayList;

/**
 * EMS menu list. Each row shows the title and the detail of its RemoteSettingEmsData entry.
 */
public class RemoteSettingEmsAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * The caller's list itself is kept, not a copy, so changes to it show after
	 * notifyDataSetChanged.
	 */
	ArrayList<RemoteSettingEmsData> datas;

	public RemoteSettingEmsAdapter(LayoutInflater inflater,
			ArrayList<RemoteSettingEmsData> datas) {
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
		// The position doubles as the id, so ids shift when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating against the parent without attaching gives the row its layout params, and the
		// ListView adds the row itself. The holder caches both TextViews, so recycled rows skip
		// findViewById.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_setting_ems, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.content = (TextView) convertView.findViewById(R.id.txt_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts are set on every call, because a recycled row still shows its previous entry.
		holder.title.setText(datas.get(position).getTitle());
		holder.content.setText(datas.get(position).getDetail());

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
	}
}
