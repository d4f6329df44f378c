/*
 * Builds the settings tab's menu and opens the matching settings screen when a row is tapped.
 * refreshUI() sets this tab's index, runs the base refresh and then calls refreshUI(checkMode).
 * That overload rebuilds the menu from scratch, leaving out rows according to
 * BaseActivity.homeStates.thingsType. It then either creates the adapter and click listener on the
 * first call or pushes the rebuilt list into the existing adapter. Each row carries a fixed menu
 * index, and taps are dispatched on that index rather than on list position, because omitted rows
 * shift the positions.
 */
package com.kd.SmartTok.activity.tabs.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.activity.tabs.common.RemoteBase;
import com.kd.SmartTok.activity.tabs.setting.alarm.RemoteSettingAlarm;
import com.kd.SmartTok.activity.tabs.setting.ems.RemoteSettingEMS;
import com.kd.SmartTok.activity.tabs.setting.help.RemoteSettingHelp;
import com.kd.SmartTok.activity.tabs.setting.login.RemoteSettingLogin;
import com.kd.SmartTok.activity.tabs.setting.service.RemoteSettingIotNew;
import com.kd.SmartTok.adapter.RemoteSettingsAdapter;

import java.util.ArrayList;

public class RemoteSettings extends RemoteBase {

    /**
     * The same list instance is given to the adapter and read by the click listener, so clearing
     * and refilling it in refreshUI changes what both see.
     */
    private ArrayList<RemoteSettingsData> menus = new ArrayList<>();
    private RemoteSettingsAdapter adapter       = null;

    /* 생성자 */
    public RemoteSettings(RemoteMains remoteMains){
        setActivity(remoteMains);
    } /* RemoteSettings() method */


    @Override
    public void refreshUI() {
        // Fixes this tab's index to 3 before the base refresh runs.
        tabIdx = 3;
        super.refreshUI();
        // Then rebuilds this tab's own menu using the current checkMode.
        refreshUI(checkMode);
    } /* refreshUI() method */


    public void refreshUI(int mode) {
        ((TextView)tabView.findViewById(R.id.txt_model_title)).setText(R.string.setting_tab_text);
        tabView.findViewById(R.id.lly_right).setVisibility(View.INVISIBLE);
        // Cleared first so repeated refreshes do not append duplicate rows.
        menus.clear();
        menus.add(new RemoteSettingsData(activity.getString(R.string.setting_login_info), 0));
        // thingsType "011" drops the supplementary-service row (index 1), and "001" drops the
        // environment row (index 3). With "001" the rows are indices 0, 1, 2, 4, so a tap on
        // position 3 yields menuIdx 4 and opens help.
        if(!BaseActivity.homeStates.thingsType.equals("011")){
            menus.add(new RemoteSettingsData(activity.getString(R.string.setting_supplementary_service), 1));
        }
        menus.add(new RemoteSettingsData(activity.getString(R.string.setting_ems), 2));
        if(!BaseActivity.homeStates.thingsType.equals("001")){
            menus.add(new RemoteSettingsData(activity.getString(R.string.setting_environment2), 3));
        }
        menus.add(new RemoteSettingsData(activity.getString(R.string.setting_help), 4));

        // The adapter and listener are created only once; later calls reuse them, so the listener
        // keeps reading the same menus list.
        if(adapter == null){
            adapter = new RemoteSettingsAdapter(activity, menus);
            ListView listView = (ListView) tabView.findViewById(R.id.setting_listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Translates the tapped position into the row's fixed menu index, which stays
                    // correct even when rows are omitted.
                    int menuIdx = menus.get(position).getMenuIdx();
                    Intent intent = new Intent();
                    if(menuIdx == 0){ // 로그인정보
                        intent.setClass(getActivity(), RemoteSettingLogin.class);
                    } else if(menuIdx == 1) { // 부가서비스
                        intent.setClass(getActivity(), RemoteSettingIotNew.class);
                    } else if(menuIdx == 2){ // 에너지사용한도인증
                        intent.setClass(getActivity(), RemoteSettingEMS.class);
                    } else if(menuIdx == 3){  // 환경설정
                        intent.setClass(getActivity(), RemoteSettingAlarm.class);
                    } else if(menuIdx == 4){  // 도움말
                        intent.setClass(getActivity(), RemoteSettingHelp.class);
                    }
                    activity.startActivity(intent);
                } /* onItemClick() method */
            });
        } else {
            // The adapter gets the same list again, and notifyDataSetChanged redraws it with the
            // rebuilt contents.
            adapter.setDatas(menus);
            adapter.notifyDataSetChanged();
        }
    } /* refreshUI() method */


    /**
     * Holds one menu row: the displayed title and the fixed index used to choose the screen to
     * open.
     */
    public class RemoteSettingsData {
        private String title    = "";
        private int menuIdx     = 0;


        public RemoteSettingsData(String title, int menuIdx){
            this.title = title;
            this.menuIdx = menuIdx;
        } /* RemoteSettingsData constructor */


        public String getTitle() {
            return title;
        } /* getTitle() method */


        public void setTitle(String title) {
            this.title = title;
        } /* setTitle() method */


        public int getMenuIdx() {
            return menuIdx;
        } /* getMenuIdx() method */


        public void setMenuIdx(int menuIdx) {
            this.menuIdx = menuIdx;
        } /* setMenuIdx() method */
    } /* RemoteSettingsData class */
} /* RemoteSettings class */
