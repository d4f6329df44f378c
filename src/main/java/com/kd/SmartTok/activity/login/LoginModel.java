/*
 * Shows a screen of model buttons under a header with a title and a left cancel button. Tapping a
 * model stores that button's tag under "USER_MODEL" and opens the next login step, chosen by which
 * intent extra this screen was started with: "member", "id" or "deivce". The cancel button closes
 * the screen.
 */
package com.kd.SmartTok.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.utils.Utils;

public class LoginModel extends BaseActivity{

	private Button model1;
	private Button model2;
	private Button model3;

	private Button model4;
	private Button model5;

	String memberExtra;
	String idExtra;
	String deviceExtra;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login_model);

		// The header views are made visible as a group; the right button is hidden again just
		// below, so only the title and the left button end up showing.
		int[] id = {
				R.id.txt_model_title, R.id.btn_left, R.id.btn_right
		};
		for (int i = 0 ; i < id.length; i++){
			View v = findViewById(id[i]);
			if (v != null && v instanceof View){
				v.setVisibility(View.VISIBLE);
			}
		}

		((TextView)findViewById(R.id.txt_model_title)).setText(R.string.model_title);
		((Button)findViewById(R.id.btn_left)).setText(R.string.model_cancle_btn);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE); // button을 안보이도록

		// The extras are read under exactly these keys, including the spelling "deivce", which
		// btnClick compares against the same literal.
		Intent intent = getIntent();
		memberExtra = intent.getStringExtra("member");
		idExtra = intent.getStringExtra("id");
		deviceExtra = intent.getStringExtra("deivce");
	
		/*
		 *  model Button
		 */
		model1 = (Button)findViewById(R.id.model1);
		model2 = (Button)findViewById(R.id.model2);
		model3 = (Button)findViewById(R.id.model3);
		model4 = (Button)findViewById(R.id.model4);
		model5 = (Button)findViewById(R.id.model5);

	}

	/**
	 * The saved model value comes from the tapped view's tag, so each model button needs a tag;
	 * String.valueOf stores the text "null" when the tag is missing.
	 */
	public void btnClick(View v){
		Intent intent;
		int id = v.getId();

		if (id == R.id.btn_left) {
			finish();
		} else if (id == R.id.model1 || id == R.id.model2 || id == R.id.model3
				|| id == R.id.model4 || id == R.id.model5) {

			intent = null;

			if("deivce".equals(deviceExtra)){
			}
			Utils.saveString(getApplicationContext(), "USER_MODEL", String.valueOf(v.getTag()));
			// The extras are tested in a fixed order, so if both "member" and "id" are present,
			// the sign-up path wins.
			if("member".equals(memberExtra)){
				//회원가입
				intent = new Intent(this, LoginAgree.class);
			}else if("id".equals(idExtra)){
				//아이디 + 비밀번호 찾기
				intent = new Intent(this, LoginFind.class);
			}else if("deivce".equals(deviceExtra)){
				intent = new Intent(this, LoginDeviceUpdate.class);
			}
			startActivity(intent);
		}
	}


}
