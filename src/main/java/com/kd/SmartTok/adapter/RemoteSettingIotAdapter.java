/*
 * Shows one row per ProviderList entry, with the provider's logo and a check button whose selected
 * state mirrors providerSetting. Rows are recycled through a ViewHolder stored in the view's tag,
 * so findViewById runs only when a row is first inflated. Because of that, each bind must reset
 * both the logo and the selected state.
 */
package com.kd.SmartTok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.aws.message.lambda.ProviderList;

import java.util.ArrayList;

public class RemoteSettingIotAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<ProviderList> datas;
    Context context;
	
	public RemoteSettingIotAdapter(Context context, ArrayList<ProviderList> datas) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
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
			convertView = inflater.inflate(R.layout.row_iot, parent, false);
			holder.imgTitle = (ImageView) convertView.findViewById(R.id.img_Title);
			holder.buttonCheck = (Button) convertView.findViewById(R.id.button_Check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProviderList pList = datas.get(position);
        // provider logo is looked up by name from the provider code
        int imgResource = convertView.getResources().getIdentifier("iot_logo_" + pList.providerCode, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable named iot_logo_ plus the provider code exists,
        // and setBackgroundResource(0) then clears the background.
        holder.imgTitle.setBackgroundResource(imgResource);
        // Any nonzero providerSetting, not just 1, marks the button as selected.
        if(pList.providerSetting == 0){
            holder.buttonCheck.setSelected(false);
        }else {
            holder.buttonCheck.setSelected(true);
        }
		return convertView;
	}

	static class ViewHolder {
		ImageView imgTitle;
		Button buttonCheck;
	}
}
