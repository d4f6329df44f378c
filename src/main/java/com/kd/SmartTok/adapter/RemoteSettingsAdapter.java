/*
 * Lists RemoteSettings.RemoteSettingsData titles in row_setting rows. Recycled rows are reused
 * through a ViewHolder kept in the view's tag, so the title view is looked up only once per
 * inflated row.
 */
package com.kd.SmartTok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.tabs.setting.RemoteSettings;

import java.util.ArrayList;

public class RemoteSettingsAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<RemoteSettings.RemoteSettingsData> datas;
	
	
	public RemoteSettingsAdapter(Context context,
			ArrayList<RemoteSettings.RemoteSettingsData> datas) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.datas = datas;
	}

	/**
	 * Only swaps the list reference; the ListView redraws with the new items after
	 * notifyDataSetChanged.
	 */
	public void setDatas(ArrayList<RemoteSettings.RemoteSettingsData> datas) {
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
		// Ids are positions, not stable item ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			// attachToRoot is false because the ListView adds the returned row itself.
			convertView = inflater.inflate(R.layout.row_setting, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.txt_setting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(datas.get(position).getTitle());


		return convertView;
	}

	static class ViewHolder {
		TextView title;
	}
}
