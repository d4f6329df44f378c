/*
 * Lets the user edit their account details. btnClick checks the five fields in a fixed order and
 * shows a toast for the first check that fails. When every check passes, it sends an UpdateUser
 * Lambda request on a worker thread. Result code 3 clears the form and closes the screen; other
 * codes only show a message. A gesture detector hides the soft keyboard on any single tap, and
 * dispatchTouchEvent still passes every touch on to the views.
 */
package com.kd.SmartTok.activity.tabs.setting.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.helper.LambdaHelper;
import com.kd.SmartTok.aws.message.lambda.RequestUpdateUser;
import com.kd.SmartTok.aws.message.lambda.ResponseUpdateUser;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;

import java.util.HashMap;

public class RemoteSettingLoginUserChange extends BaseActivity {
    /**
     * These hold the field values read at the moment btn_finish is pressed.
     */
    private String txt_setting_id;
    private String txt_setting_pw;
    private String txt_setting_name;
    private String txt_setting_phone;
    private String txt_setting_email;
    
    
    EditText setting_id;
    EditText setting_pw;
    EditText setting_name;
    EditText setting_phone;
    EditText setting_email;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_remote_setting_login_user_change);

		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.login_lnfo_change_title);
		((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);
		
		
		setting_id = (EditText) findViewById(R.id.setting_id);
		setting_pw = (EditText) findViewById(R.id.setting_pw);
		setting_name = (EditText) findViewById(R.id.setting_name);
		setting_phone = (EditText) findViewById(R.id.setting_phone);
		setting_email = (EditText) findViewById(R.id.setting_email);
		
		
		// setFilters replaces the view's whole filter array, so any filter set in the layout, such
		// as a maxLength, no longer applies. Phone and email get no filter; email is checked with
		// a pattern at submit.
		setting_id.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        setting_pw.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        setting_pw.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        setting_name.setFilters(new InputFilter[]{Utils.filterAlphaNumKor});
		
	}
	
	public void btnClick(View v) {

        if (v == null)
            return;

        // No return follows finish, but the btn_finish check below cannot also match, because a
        // view has only one ID.
        if (v.getId() == R.id.btn_left) {
            finish();
        }

        if (v.getId() == R.id.btn_finish) {
        	
        	txt_setting_id = Utils.getText(sView, R.id.setting_id);
        	txt_setting_pw = Utils.getText(sView, R.id.setting_pw);
        	txt_setting_name =Utils.getText(sView, R.id.setting_name);
        	txt_setting_phone =Utils.getText(sView, R.id.setting_phone);
        	txt_setting_email = Utils.getText(sView, R.id.setting_email);
        	
        	// Both length bounds are inclusive: an ID or password of 3 characters is rejected, 4
        	// to 12 are accepted, and 13 are rejected.
        	if (Utils.isNull(txt_setting_id)) {
        		MainApp.showToastShort(getString(R.string.remotesetting_user_id_empty));
            } 
        	else if(txt_setting_id.length() < 4 || txt_setting_id.length() >12) {
        		
        		MainApp.showToastShort(getString(R.string.register_login_length));
        		
        	}
        	else if (Utils.isNull(txt_setting_pw)) {
        		MainApp.showToastShort(getString(R.string.loginMain_no_pw));
            } 
        	else if(txt_setting_pw.length() < 4 || txt_setting_pw.length() > 12) {
        		
        		MainApp.showToastShort(getString(R.string.register_login_pw_length_4));
        		
        	}
        	else if (Utils.isNull(txt_setting_name)) {
        		MainApp.showToastShort(getString(R.string.remotesetting_user_change_empty));
            } 
        	else if (Utils.isNull(txt_setting_phone)) {
        		MainApp.showToastShort(getString(R.string.change_phone_num));
            }
        	else if (Utils.isNull(txt_setting_email)) {
        		MainApp.showToastShort(getString(R.string.remotesetting_email_empty));
            } else if (!Utils.EMAIL_ADDRESS.matcher(txt_setting_email).matches()) {
            	MainApp.showToastShort(getString(R.string.register_no_email));
            } else {                    
            	
            	HashMap<String, String> params = new HashMap<String, String>();

            	params.put("userID", txt_setting_id);
            	// The password sent is the ID joined to the typed password; for ID "user1" and
            	// password "pass" the request carries "user1pass".
            	params.put("password", txt_setting_id + txt_setting_pw);
            	params.put("userName", txt_setting_name);
            	params.put("userPhone", txt_setting_phone);
            	params.put("eMail", txt_setting_email);
            	
            	RequestUpdateUser request_body = new RequestUpdateUser();
            	
            	request_body.userID		 = params.get("userID");
            	request_body.password	 = params.get("password");
            	request_body.userName	 = params.get("userName");
            	request_body.userPhone	 = params.get("userPhone");
            	request_body.eMail		 = params.get("eMail");

            	new AsyncTask<RequestUpdateUser, Void, ResponseUpdateUser>() {
        			@Override
        			protected ResponseUpdateUser doInBackground(RequestUpdateUser... params) {
        				
        				try {
        					// Any exception is logged and turned into a null result, which
        					// onPostExecute reports with the no-server message.
        					return LambdaHelper.getInterface().UpdateUser(params[0]);
        				} catch (LambdaFunctionException lfe) {
        					Logs.e("LambdaFunctionException" + lfe);
        				} catch (Exception e) {
        					Logs.e("Exception"+e);
        				}

        				return null;
        			}

        			@Override
        			protected void onPostExecute(ResponseUpdateUser result) {
        				// Ends the progress state started by the PROCESS_START message posted
        				// after execute.
        				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
        				
        				if (result == null) {
        					MainApp.showToastShort(getString(R.string.register_check_no_server));
        					return;
        				}
        				
    					Logs.e("result ::"  , result.successCode +","+ result.message +","+result.successCode);
        		
        				if (result.successCode == 0) {
        					MainApp.showToastShort(getString(R.string.register_check_no_server));
        				} else if (result.successCode == 3) {
        					
        					MainApp.showToastShort(getString(R.string.change_success_alert));
        					setting_id.setText("");
            				setting_pw.setText("");
            				setting_name.setText("");
            				setting_phone.setText("");
            				setting_email.setText("");
            				finish();
            				
        				} else if (result.successCode == 4) {
        					MainApp.showToastShort(getString(R.string.id_pw_mismatch));
        				} else if (result.successCode == 201 || result.successCode == 202 || result.successCode == 203) {
        					MainApp.showToastShort(result.message);
        				} else {
        					MainApp.showToastShort(getString(R.string.register_check_no_server));
        				}

        			}
        		}.execute(request_body);
            	
            	// This is posted after execute, but onPostExecute also runs on the UI thread and
            	// cannot start until btnClick returns. Both messages use a 100 ms delay, so
            	// PROCESS_START is always queued before PROCESS_END.
            	m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
            	
            	
    			
        	
        }
    }
	
}

/**
 * On each single tap, the soft keyboard is hidden for whichever view holds focus; with no focused
 * view, nothing happens.
 */
private GestureDetector gestureDetector = new GestureDetector(
        new GestureDetector.SimpleOnGestureListener() {
           @Override
           public boolean onSingleTapUp(MotionEvent e) {
               if (getCurrentFocus() != null) {
                   InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

               }
               // The return value is ignored by dispatchTouchEvent, so consuming the tap here does
               // not stop it reaching the views.
               return true;
           }
        });

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first. The event is then dispatched normally, so buttons
        // and fields still get their touches.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
