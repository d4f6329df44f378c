/*
 * Shows a paged help guide whose pages depend on the current device's thingsType, and lets the
 * user step through it with previous and next buttons. onCreate picks one of three pager adapters
 * and stores its page count in totalSize. mOnClick reads that count so that the next button
 * advances a page, or on the last page returns to RemoteMains with a refresh flag.
 */
package com.kd.SmartTok.activity.tabs.setting.help;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.adapter.Viewpager_help_40d_Adapter;
import com.kd.SmartTok.adapter.Viewpager_help_Adapter;
import com.kd.SmartTok.adapter.Viewpager_help_nrm35d_Adapter;
import com.kd.SmartTok.utils.Utils;

public class RemoteSettingHelp extends BaseActivity {
	/**
	 * Page count of the chosen adapter, set once in onCreate and read by mOnClick to detect the
	 * last page; it stays 0 if onCreate has not run.
	 */
	int totalSize = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_remote_setting_help);


		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.setting_help);
		((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);

		ViewPager vp = (ViewPager) findViewById(R.id.help_pager);

		// homeStates comes from BaseActivity; thingsType must be non-null here, or equals throws
		// before any adapter is set.
		if(homeStates.thingsType.equals("003")) {
			Viewpager_help_40d_Adapter adapter = new Viewpager_help_40d_Adapter(getLayoutInflater());
			totalSize = adapter.getCount();
			vp.setAdapter(adapter);
		} else if(homeStates.thingsType.equals("011")) {
			Viewpager_help_nrm35d_Adapter adapter = new Viewpager_help_nrm35d_Adapter(getLayoutInflater());
			totalSize = adapter.getCount();
			vp.setAdapter(adapter);
		} else {
			Viewpager_help_Adapter adapter = new Viewpager_help_Adapter(getLayoutInflater());
			totalSize = adapter.getCount();
			vp.setAdapter(adapter);
		}

	}

	public void mOnClick(View v) {
		ViewPager vp = (ViewPager) findViewById(R.id.help_pager);

		switch (v.getId()) {
		case R.id.button_pre:
			// On the first page this asks for item -1, which ViewPager clamps to 0, so the tap has
			// no visible effect.
			int pre = vp.getCurrentItem() - 1;
			vp.setCurrentItem(pre, true);
			break;
		case R.id.button_next:
			int position = vp.getCurrentItem();

			Log.e("position", ""+totalSize);
			// Pages are numbered from 0, so with totalSize 5 the last page is 4; tapping next
			// there leaves the guide instead of advancing.
			if(position == totalSize - 1) {
				Intent intent = new Intent(RemoteSettingHelp.this, RemoteMains.class);
				// With CLEAR_TOP and SINGLE_TOP, an existing RemoteMains in the back stack is
				// reused and the activities above it are removed, rather than a new instance being
				// stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("refresh", true);
				startActivity(intent);
				finish();
				break;
			} else {
				vp.setCurrentItem(position + 1, true);
			}
			break;
		}
	}

	/**
	 * Only the back button is handled; any other view passed here is ignored.
	 */
	public void btnClick(View v) {
		if (v.getId() == R.id.btn_left)
			finish();
	}
}
