/*
 * Picks one help title and body text from the starting intent's extras and shows them in the
 * a_help layout. The screen closes when the close button is pressed.
 */
package com.kd.SmartTok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;

/**
 * Help page for the screen that opened it. The caller names itself with an extra whose key and
 * value are both the screen name: "LoginRegisters", "RemoteHeats" or "RemoteSettingOutside".
 * Without a known extra the sign-up help is shown.
 */
public class Help extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_help);

		// Sign-up help stays when the intent names neither remote screen. That covers
		// "LoginRegisters" and a missing extra alike.
		int title = R.string.help_title_register;
		int content = R.string.help_content_register;

		Intent intent = getIntent();
		// The keys are checked in order, so an intent carrying both keys shows the heat help.
		// getStringExtra gives null for an absent key, and the constant-first equals then yields
		// false.
		if ("RemoteHeats".equals(intent.getStringExtra("RemoteHeats"))) {
			title = R.string.help_title_heat;
			content = R.string.help_content_heat;
		} else if ("RemoteSettingOutside".equals(intent.getStringExtra("RemoteSettingOutside"))) {
			title = R.string.help_title_outside;
			content = R.string.help_content_outside;
		}

		((TextView) findViewById(R.id.txt_model_title)).setText(title);
		((TextView) findViewById(R.id.txt_help_content)).setText(content);
	}

	/**
	 * Only the close button acts; clicks from any other view are ignored.
	 */
	public void btnClick(View v) {
		if (v.getId() == R.id.btn_help_close) {
			finish();
		}
	}
}
