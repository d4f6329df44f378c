/*
 * Renders reservation menu rows from RemoteReservesData and styles each row from the shared
 * BaseActivity.homeStates fields currentMode, thingsType and isActive, not from the row data
 * alone. Every call to getView inflates a fresh row_reserve view and ignores convertView, so no
 * colour or visibility carries over from a previous row.
 */
package com.kd.SmartTok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.contents.RemoteReservesData;

import java.util.ArrayList;

public class RemoteReservesAdapter extends BaseAdapter {
	private ArrayList<RemoteReservesData> datas;
	private Context context;

	public RemoteReservesAdapter(Context context,
			ArrayList<RemoteReservesData> data) {
		this.context = context;
		this.datas = data;
	}

	/**
	 * Only replaces the list reference; the list shows the new items once notifyDataSetChanged is
	 * called.
	 */
	public void setDatas(ArrayList<RemoteReservesData> datas) {
		this.datas = datas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the row keeps its XML layout parameters and the ListView adds
        // it itself.
        convertView = inflater.inflate(R.layout.row_reserve, parent, false);

		TextView title = (TextView) convertView.findViewById(R.id.txt_title);
        // datas is indexed directly, so position must be below getCount.
        title.setText(datas.get(position).getTitle());
        String StrContent = datas.get(position).getContent();

        TextView content = (TextView) convertView.findViewById(R.id.txt_content);
        content.setText(StrContent);

        // Mode 5 highlights the repeat row (menu index 0) and mode 6 the 24-hour row (menu index 1)
        // in orange. Every other row is gray with its content hidden. For things type "011" in
        // mode 5, the repeat row is also gray and its content is hidden.
        if (BaseActivity.homeStates.currentMode == 5) {
            if (datas.get(position).getMenuIdx() == 0) {
                if (BaseActivity.homeStates.thingsType.equals("011")) {
                    title.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    content.setVisibility(View.GONE);
                } else {
                    title.setTextColor(ContextCompat.getColor(context, R.color.orange));
                }
            } else {
                title.setTextColor(ContextCompat.getColor(context, R.color.gray));
                content.setVisibility(View.GONE);
            }
        } else if (BaseActivity.homeStates.currentMode == 6) {
            if (datas.get(position).getMenuIdx() == 1) {
                if (content == null || content.getText().equals("")) {
                    content.setVisibility(View.GONE);
                }
                title.setTextColor(ContextCompat.getColor(context, R.color.orange));
            } else {
                title.setTextColor(ContextCompat.getColor(context, R.color.gray));
                content.setVisibility(View.GONE);
            }
        } else {
            title.setTextColor(ContextCompat.getColor(context, R.color.gray));
            content.setVisibility(View.GONE);
        }

        ImageView Img_Repeat_operate = (ImageView) convertView.findViewById(R.id.Img_Repeat_operate); //운전신청 이미지
        // The icon starts hidden on every bind and is shown only when the row has a positive
        // drawable id and homeStates.isActive is true.
        Img_Repeat_operate.setVisibility(View.INVISIBLE);

        int imgResId = datas.get(position).getImg();
        if (imgResId > 0 && BaseActivity.homeStates.isActive) {
            Img_Repeat_operate.setVisibility(View.VISIBLE);
            Img_Repeat_operate.setImageResource(imgResId);
		}

        // This check runs after the icon logic, so things type "011" hides the icon even when the
        // row would otherwise show it.
        if (BaseActivity.homeStates.thingsType.equals("011")) {
            Img_Repeat_operate.setVisibility(View.INVISIBLE);
        }

		return convertView;
	}

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

	static class ViewHolder {
		TextView title;
		TextView content;
		ImageView img;
	}
}
