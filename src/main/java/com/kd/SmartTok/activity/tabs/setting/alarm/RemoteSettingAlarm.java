/*
 * Environment-settings screen that lists the alarm menus the home allows and opens the matching
 * screen on tap. onCreate adds a row only for each alarm type whose usable flag in
 * BaseActivity.homeStates equals 2, then binds the list to an adapter. The click listener maps the
 * tapped row's menu index to a screen. The back button closes the activity.
 */
package com.kd.SmartTok.activity.tabs.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.adapter.RemoteSettingSetupAdapter;
import com.kd.SmartTok.contents.RemoteSettingSetupData;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

/**
 * [설정 > 환경설정]
 */
public class RemoteSettingAlarm extends BaseActivity{
    /**
     * Shared by the adapter and the click listener, so position lookups in the listener match the
     * rows shown.
     */
    ArrayList<RemoteSettingSetupData> menus = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_setting_setup);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        ((TextView) findViewById(R.id.txt_model_title)).setText(R.string.setting_environment2);
        ((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);

        // When homeStates is null no rows are added and the list shows empty.
        if(BaseActivity.homeStates != null) {
            // Example: usableAlarmHyo 2 and usableAlarmSafe 1 give one row, so position 0 yields
            // menuIdx 1 and opens RemoteSettingsHyo.
            if(BaseActivity.homeStates.usableAlarmHyo == 2) {
                menus.add(new RemoteSettingSetupData(getString(R.string.remotesetting_hyo), 1));
            }
            if(BaseActivity.homeStates.usableAlarmSafe == 2) {
                menus.add(new RemoteSettingSetupData(getString(R.string.remotesetting_safe), 2));
            }
        }

        ListView listView = (ListView) findViewById(R.id.ems_list);
        listView.setAdapter(new RemoteSettingSetupAdapter(getLayoutInflater(), menus));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int menuIdx = menus.get(position).getMenuIdx();
                if (menuIdx == 0){
                    Intent act = new Intent(getApplicationContext(), RemoteSettingsPush.class);
                    startActivity(act);
                } else if (menuIdx == 1){
                    Intent act = new Intent(getApplicationContext(), RemoteSettingsHyo.class);
                    startActivity(act);
                } else if (menuIdx == 2){
                    Intent act = new Intent(getApplicationContext(), RemoteSettingsSafe.class);
                    startActivity(act);
                }
            }
        });
    } /* onCreate() method */


    /**
     * Only the back button is handled; it closes this screen, and other ids are ignored.
     */
    public void btnClick(View view){
        switch (view.getId()){
            case R.id.btn_left:
                finish();
                break;
        } /* switch */
    } /* btnClick() method */
}
