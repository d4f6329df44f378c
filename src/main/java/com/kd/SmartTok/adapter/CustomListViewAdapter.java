/*
 * Fills a ListView with one row per LoginInfoData entry. It inflates row_login_info only when the
 * list offers no recycled view, and then refills the title, content and second content text on
 * every call. The row background depends on whether the entry has a sub page, and both branches
 * set it, so a recycled row never keeps the previous entry's background.
 */
package com.kd.SmartTok.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.contents.LoginInfoData;

import java.util.List;

public class CustomListViewAdapter extends BaseAdapter {
	private List<LoginInfoData> mLoginInfoData;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public CustomListViewAdapter(Context context,
			List<LoginInfoData> loginInfoData) {
		mContext = context;
		mLoginInfoData = loginInfoData;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mLoginInfoData.size();
	}

	@Override
	public Object getItem(int position) {
		return mLoginInfoData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the list position, so ids shift whenever entries are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the XML root's layout parameters are not resolved
			// against the list.
			convertView = mLayoutInflater.inflate(R.layout.row_login_info, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		TextView content2 = (TextView) convertView.findViewById(R.id.content2);
		LinearLayout lly_row_info = (LinearLayout) convertView.findViewById(R.id.lly_row_info);
		LoginInfoData data = mLoginInfoData.get(position);
		content.setTextColor(Color.BLACK);
		title.setText(data.getTitle());
		content.setText(data.getContent());
		content2.setText(data.getContent2());
		if(data.hasSubPage()){
			lly_row_info.setBackgroundResource(R.drawable.login_btn_device_click);
		}
		else{
			lly_row_info.setBackgroundResource(R.drawable.device_info_cell_only);
		}
		return convertView;
	}
}
