/*
 * Lists the energy-management settings the home device supports and opens the matching screen when
 * a row is tapped. The list is rebuilt in onResume from the shared homeStates values, so it
 * reflects changes made on a sub-screen. Each row carries a menu index (0 gas, 1 outside
 * temperature, 2 heat), and the click handler maps that index, not the row position, to an
 * activity.
 */
package com.kd.SmartTok.activity.tabs.setting.ems;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.adapter.RemoteSettingEmsAdapter;
import com.kd.SmartTok.contents.RemoteSettingEmsData;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public class RemoteSettingEMS extends BaseActivity {
	
	private ArrayList<RemoteSettingEmsData> menus = new ArrayList<RemoteSettingEmsData>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_remote_setting_ems);
		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		
		((TextView)findViewById(R.id.txt_model_title)).setText(R.string.setting_ems);
		((Button)findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);
		Intent subIntent = getIntent();
		// With the goGas extra, the gas screen opens at once on top of this one, so back returns
		// to this list. A re-creation from saved state keeps the gas screen it already opened.
		if(savedInstanceState == null && subIntent != null && subIntent.getBooleanExtra("goGas", false)) {
			Intent intent = new Intent(this, RemoteSettingGas.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initUI();
	}
	
	public void initUI()
	{
		menus.clear();
		
		// Only the value 2 adds the row; any other value leaves the gas entry out.
		if (homeStates.usableGasAmount == 2)
			menus.add(new RemoteSettingEmsData(getString(R.string.remotesetting_ems_gas), "", 0));
		
		// Any one of the three outside-temperature values equal to 2 is enough to add the row.
		if (homeStates.usableDisplayOuterTemp == 2 || homeStates.usableControlOuterTemp == 2 || homeStates.usableHeatStopOuterTemp == 2)
			menus.add(new RemoteSettingEmsData(getString(R.string.remotesetting_ems_outside_temp), "", 1));
		
		// thingsType "001" adds the heat row whatever usableHeatLevel holds. The value text
		// follows heatLevel, e.g. 2 gives the power2 string, and a level outside 1..3 leaves it
		// empty.
		if (homeStates.thingsType.equals("001") || homeStates.usableHeatLevel == 2) {
			String heat = "";
			if(homeStates.heatLevel == 1) {
				heat = getString(R.string.power1);
			}
			if(homeStates.heatLevel == 2) {
				heat = getString(R.string.power2);
			}
			if(homeStates.heatLevel == 3) {
				heat = getString(R.string.power3);
			}
			menus.add(new RemoteSettingEmsData(getString(R.string.remotesetting_ems_heat), heat, 2));
		}
		
		
		ListView ems_list = (ListView) findViewById(R.id.ems_list);
		// A new adapter is set on each resume over the same, freshly filled menus list.
		ems_list.setAdapter(new RemoteSettingEmsAdapter(getLayoutInflater(), menus));		
		
		ems_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override 
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position and index differ when rows are missing. For example, without the gas
				// row, position 0 holds index 1 and opens the outside-temperature screen.
				int menuIndex = menus.get(position).getMenuIdx();
				if(menuIndex == 0) {
					Intent intent = new Intent(RemoteSettingEMS.this, RemoteSettingGas.class);
					startActivity(intent);
				}
				
				if(menuIndex == 1) {
					Intent intent = new Intent(RemoteSettingEMS.this, RemoteSettingOutside.class);
					startActivity(intent);
				}
				
				if(menuIndex == 2) {
					Intent intent = new Intent(RemoteSettingEMS.this, RemoteSettingHeat.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Only the back button is handled; it closes this screen.
	 */
	public void btnClick(View v)
	{
		if(v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
