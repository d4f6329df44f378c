/*
 * Shows SettingLoginInfoData titles and contents in row_login_info rows. Rows are recycled through
 * a ViewHolder in the view tag, so txt_title and txt_content are looked up once per inflated row
 * and only the texts are rewritten on each bind.
 */
package com.kd.SmartTok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.contents.SettingLoginInfoData;

import java.util.ArrayList;

public class SettingLoginInfoAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<SettingLoginInfoData> datas;
	
	
	public SettingLoginInfoAdapter(Context context,
			ArrayList<SettingLoginInfoData> datas) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			// Inflated against parent without attaching, so the row keeps its XML layout
			// parameters and the list adds it itself.
			convertView = inflater.inflate(R.layout.row_login_info, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.content = (TextView) convertView.findViewById(R.id.txt_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never shows the previous item's
		// values.
		holder.title.setText(datas.get(position).getTitle());
		holder.content.setText(datas.get(position).getContent());


		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
	}
}
