/*
 * Lets the user pick one of three heating levels and send it to the device. The initial selection
 * comes from homeStates.heatLevel and is kept only as the buttons' selected state. Save reads that
 * state, asks for confirmation, and sends a "heat-intensity" control carrying the level 1–3, or 0
 * when no button is selected, through commands1st and commands2nd, whichever is non-null. A
 * progress message and a 10-second updateTimer start with the send. OnReceived stops both and
 * returns to RemoteMains.
 */
package com.kd.SmartTok.activity.tabs.setting.ems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.utils.NwUtil;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public class RemoteSettingHeat extends BaseActivity {
	private ProgressDialog mProgressDialog;
	private Button btn_Heat01;
	private Button btn_Heat02;
	private Button btn_Heat03;
	// Empty while no level button is selected; the save then shows it and sends 0.
	private String control_heat = "";	
	/**
	 * Copied from homeStates.heatLevel in onCreate, only to choose the initially selected button.
	 */
	public byte heatType;
	private NwUtil util;
	/**
	 * Set by the level buttons, but save reads the buttons' selected state, not this field.
	 */
	public int ChoiceHeatType = 0;
	String power;
	private String AWSRequestControlMode;
	/**
	 * Reused for both sends; it holds exactly one Integer level when each requestControl call is
	 * made.
	 */
	ArrayList AWSRequestParam = new ArrayList<>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.a_remote_setting_heat);
            Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
    		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
    		((TextView)findViewById(R.id.txt_model_title)).setText(R.string.txt_heat_title1);
    		((Button)findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);
    		
    		btn_Heat01 = (Button) findViewById(R.id.Btn_Heat_01);	//약
    		btn_Heat02 = (Button) findViewById(R.id.Btn_Heat_02);	//중
    		btn_Heat03 = (Button) findViewById(R.id.Btn_Heat_03);	//강
    		util = new NwUtil(this);
    		heatType = homeStates.heatLevel;
    		   	
    		// Any value other than 1–3 selects no button; pressing save without choosing a level
    		// then sends 0.
    		if(heatType == 1){
				btn_Heat01.setSelected(true);
				btn_Heat02.setSelected(false);
				btn_Heat03.setSelected(false);
			}else if(heatType == 2){
				btn_Heat01.setSelected(false);
				btn_Heat02.setSelected(true);
				btn_Heat03.setSelected(false);
			}else if(heatType == 3){
				btn_Heat01.setSelected(false);
				btn_Heat02.setSelected(false);
				btn_Heat03.setSelected(true);
			} else {
				btn_Heat01.setSelected(false);
				btn_Heat02.setSelected(false);
				btn_Heat03.setSelected(false);
			}
    }
    
    
    /**
     * Ends the progress after 100 ms and removes the pending updateTimer. It then returns to
     * RemoteMains: CLEAR_TOP with SINGLE_TOP reuses an existing RemoteMains in the task and closes
     * the screens above it, and this activity also finishes itself.
     */
    public void OnReceived(final String method, final String action) 
	{
		super.OnReceived(method, action);
		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100); 
		m_CommonHandler.removeCallbacks(updateTimer);
		
		// An existing main screen is refreshed before it is brought forward.
		if(remoteMains != null) { 
			remoteMains.refreshUI();
		}
		
		Intent intent = new Intent(RemoteSettingHeat.this, RemoteMains.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		RemoteSettingHeat.this.finish();
	}
    
    public void btnClick(View v)
	{		   
		
		 if(v.getId() == R.id.btn_left) {
			finish();
			return;
		}else if(v.getId() == R.id.Btn_heat_save){
			
			// The confirm handler maps this label back to a number by string comparison. For
			// example, Btn_Heat_02 selected gives remotesetting_control2, which later sends 2.
			if(btn_Heat01.isSelected()){control_heat = getString(R.string.remotesetting_control1);}
			else if(btn_Heat02.isSelected()){control_heat = getString(R.string.remotesetting_control2);}
			else if(btn_Heat03.isSelected()){control_heat = getString(R.string.remotesetting_control3);}
			AlertDialog.Builder alt_bld = Utils.getOSDefaultDialog(this);
			alt_bld.setTitle(getString(R.string.remotesettingheat_dialog_title));
			// The label fills the format argument; with no selection it receives the empty string.
			alt_bld.setMessage(String.format(getString(R.string.remotesettingheat_dialog_content1), control_heat));
			alt_bld.setPositiveButton(getString(R.string.popup_title_noti), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {		
					AWSRequestControlMode = "heat-intensity";					
					
					AWSRequestParam.clear();
					// The progress message starts 100 ms later, while the requests below are
					// already being sent.
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100); 					
					// Each non-null channel gets its own request, so with both present the same
					// level is sent twice.
					if(commands1st != null) {
						commands1st.activity = RemoteSettingHeat.this;
						if(control_heat.equals(getString(R.string.remotesetting_control1))){
							AWSRequestParam.add(1);
							commands1st.requestControl(AWSRequestControlMode,AWSRequestParam);
						}
						else if(control_heat.equals(getString(R.string.remotesetting_control2))){
							AWSRequestParam.add(2);
							commands1st.requestControl(AWSRequestControlMode,AWSRequestParam);

						}
						else if(control_heat.equals(getString(R.string.remotesetting_control3))){
							AWSRequestParam.add(3);
							commands1st.requestControl(AWSRequestControlMode,AWSRequestParam);
						}
						else {
							AWSRequestParam.add(0);
							commands1st.requestControl(AWSRequestControlMode,AWSRequestParam);
						}
					}
					
					if(commands2nd != null) {
						// Cleared again, so commands2nd gets its own single value.
						AWSRequestParam.clear();
						commands2nd.activity = RemoteSettingHeat.this;
						if(control_heat.equals(getString(R.string.remotesetting_control1))){
							AWSRequestParam.add(1);
							commands2nd.requestControl(AWSRequestControlMode,AWSRequestParam);
						}
						else if(control_heat.equals(getString(R.string.remotesetting_control2))){
							AWSRequestParam.add(2);
							commands2nd.requestControl(AWSRequestControlMode,AWSRequestParam);
						}
						else if(control_heat.equals(getString(R.string.remotesetting_control3))){
							AWSRequestParam.add(3);
							commands2nd.requestControl(AWSRequestControlMode,AWSRequestParam);
						}
						else {
							AWSRequestParam.add(0);
							commands2nd.requestControl(AWSRequestControlMode,AWSRequestParam);
						}
					}
					 
					// If no reply arrives within 10000 ms, updateTimer runs; OnReceived removes it
					// when a reply comes first.
					m_CommonHandler.postDelayed(updateTimer, 10000L); 		
				}
			});
			// Cancel only closes the dialog; nothing is sent and no progress starts.
			alt_bld.setNegativeButton(getString(R.string.cancle), null);
			alt_bld.setCancelable(false);
			alt_bld.show();
			
		}else if(v.getId() == R.id.Btn_Heat_01){
			// A level click only changes the selection; nothing is sent until save is pressed and
			// confirmed.
			ChoiceHeatType = 1;
			btn_Heat01.setSelected(true);
			btn_Heat02.setSelected(false);
			btn_Heat03.setSelected(false);	
		}else if(v.getId() == R.id.Btn_Heat_02){
			ChoiceHeatType = 2;
			btn_Heat01.setSelected(false);
			btn_Heat02.setSelected(true);
			btn_Heat03.setSelected(false);	
		}else if(v.getId() == R.id.Btn_Heat_03){
			ChoiceHeatType = 3;
			btn_Heat01.setSelected(false);
			btn_Heat02.setSelected(false);
			btn_Heat03.setSelected(true);	
		}
	}
}
