/*
 * Shows nine on/off checkboxes for linked services and keeps them matched to a server through two
 * Lambda calls. onCreate hides every service row and starts GetOAuthProviderList. Its 200 reply
 * stores the returned list in ProviderArray, selects each button whose providerSetting is 1 and
 * reveals the rows whose codes are listed. btnClick turns a box off at once, or on after the user
 * agrees in a consent dialog, then calls SetOAuthProviderList. That method edits ProviderArray in
 * place, sends the whole list, and either reapplies the server's reply or undoes the edit.
 */
package com.kd.SmartTok.activity.tabs.setting.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.helper.LambdaHelper;
import com.kd.SmartTok.aws.message.lambda.ProviderList;
import com.kd.SmartTok.aws.message.lambda.RequestGetOAuthProviderList;
import com.kd.SmartTok.aws.message.lambda.RequestSetOAuthProviderList;
import com.kd.SmartTok.aws.message.lambda.ResponseGetOAuthProviderList;
import com.kd.SmartTok.aws.message.lambda.ResponseSetOAuthProviderList;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.NwUtil;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * sView, homeStates, m_CommonHandler and the PROCESS_START and PROCESS_END message codes are used
 * here without being declared or imported, so they come from BaseActivity. Both Lambda calls run
 * through AsyncTask, with their results applied on the UI thread.
 */
public class RemoteSettingIotNew extends BaseActivity {
    private final String TAG = RemoteSettingIotNew.class.getName();

    /**
     * The successCode at which a reply's providerList is applied to the buttons and rows. Any
     * other code leads to the loginMain_error_else toast in both reply handlers.
     */
    private static final int RESPONSE_SUCCESS = 200;
    private static final String CLIENT_ID_NAVER = "client-naver";
    private static final String CLIENT_ID_GOOGLE = "client-google";
    private String sDeviceID;
    /**
     * Source of the logged-in user's id: both requests read the "id" entry of LoginCacheRead()
     * when they are built.
     */
    private NwUtil util;

    /**
     * One button per provider code, btnCheckBox01 for code 1 through btnCheckBox09 for code 9. Its
     * selected state shows whether that provider is on, meaning providerSetting 1.
     */
    private Button btnCheckBox01;
    private Button btnCheckBox02;
    private Button btnCheckBox03;
    private Button btnCheckBox04;
    private Button btnCheckBox05;
    private Button btnCheckBox06;
    private Button btnCheckBox07;
    private Button btnCheckBox08;
    private Button btnCheckBox09;

    /**
     * One row per provider code, in the same 1 to 9 order as the buttons. Each is hidden in
     * onCreate and shown only when a 200 reply lists its code, so a service missing from the
     * server's list stays invisible.
     */
    private LinearLayout layout_extra_service_HomeChat;
    private LinearLayout layout_extra_service_SOne;
    private LinearLayout layout_extra_service_SmartHome;
    private LinearLayout layout_extra_service_Kweather;
    private LinearLayout layout_extra_service_Naver;
    private LinearLayout layout_extra_service_Google;
    private LinearLayout layout_extra_service_Kakao;
    private LinearLayout layout_extra_service_GigaGenie;
    private LinearLayout layout_extra_service_SmartThings;

    /**
     * The providerSetting last reported by a 200 reply for codes 1 to 9. Each is written only
     * inside the reply loops, where it decides the matching button's selected state.
     */
    private int resultCode1;
    private int resultCode2;
    private int resultCode3;
    private int resultCode4;
    private int resultCode5;
    private int resultCode6;
    private int resultCode7;
    private int resultCode8;
    private int resultCode9;

    /**
     * Working copy of the server's provider list. After a 200 reply it is the reply's own list
     * object. SetOAuthProviderList changes its entries in place and sends it as the request body.
     */
    private ArrayList<ProviderList> ProviderArray;

    /**
     * Provider code, 1 to 9, of the checkbox tapped last. The consent dialog's agree listener
     * reads this field at the moment it is pressed, so the value set in btnClick must still be
     * there then.
     */
    private int selectedIdx = 0;

    /**
     * Setting sent for the tapped box: 0 when unchecking, 1 after consent. It is handed straight
     * to SetOAuthProviderList as providerSetting.
     */
    int checkValue = 0;
    /**
     * Gates the iot_erro2 toast for successCode 2 in both reply handlers. It starts true, and
     * nothing in this class assigns it again.
     */
    boolean checkNoService = true;

    /**
     * Starts with an empty list so the size check and the update loop in SetOAuthProviderList work
     * before any reply. A toggle made before the first 200 reply finds no matching entry, so its
     * request carries an empty list.
     */
    public RemoteSettingIotNew() {
        this.ProviderArray = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The view lookups only work after setContentView, and every row is
        // hidden before GetOAuthProviderList so that only providers named in the server's reply
        // ever appear.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_remote_setting_iot);
        // Turns on the shared header's title text and left button inside the inherited sView. The
        // two lines after this one then set their labels.
        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);

        ((TextView) findViewById(R.id.txt_model_title)).setText(R.string.remotesettingiot_title);
        ((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);

        this.sDeviceID = homeStates.deviceID;
        this.util = new NwUtil(this);

        this.btnCheckBox01 = (Button) findViewById(R.id.btnCheckBox01);
        this.btnCheckBox02 = (Button) findViewById(R.id.btnCheckBox02);
        this.btnCheckBox03 = (Button) findViewById(R.id.btnCheckBox03);
        this.btnCheckBox04 = (Button) findViewById(R.id.btnCheckBox04);
        this.btnCheckBox05 = (Button) findViewById(R.id.btnCheckBox05);
        this.btnCheckBox06 = (Button) findViewById(R.id.btnCheckBox06);
        this.btnCheckBox07 = (Button) findViewById(R.id.btnCheckBox07);
        this.btnCheckBox08 = (Button) findViewById(R.id.btnCheckBox08);
        this.btnCheckBox09 = (Button) findViewById(R.id.btnCheckBox09);
        this.layout_extra_service_HomeChat = (LinearLayout) findViewById(R.id.layout_extra_service_HomeChat);
        this.layout_extra_service_SOne = (LinearLayout) findViewById(R.id.layout_extra_service_SOne);
        this.layout_extra_service_SmartHome = (LinearLayout) findViewById(R.id.layout_extra_service_SmartHome);
        this.layout_extra_service_Kweather = (LinearLayout) findViewById(R.id.layout_extra_service_Kweather);
        this.layout_extra_service_Naver = (LinearLayout) findViewById(R.id.layout_extra_service_Naver);
        this.layout_extra_service_Google = (LinearLayout) findViewById(R.id.layout_extra_service_Google);
        this.layout_extra_service_Kakao = (LinearLayout) findViewById(R.id.layout_extra_service_Kakao);
        this.layout_extra_service_GigaGenie = (LinearLayout) findViewById(R.id.layout_extra_service_GigaGenie);
        this.layout_extra_service_SmartThings = (LinearLayout) findViewById(R.id.layout_extra_service_SmartThings);

        // Each row stays GONE until a 200 reply contains its provider code. Nothing below ever
        // sets a row back to GONE.
        this.layout_extra_service_HomeChat.setVisibility(View.GONE);
        this.layout_extra_service_SOne.setVisibility(View.GONE);
        this.layout_extra_service_SmartHome.setVisibility(View.GONE);
        this.layout_extra_service_Kweather.setVisibility(View.GONE);
        this.layout_extra_service_Naver.setVisibility(View.GONE);
        this.layout_extra_service_Google.setVisibility(View.GONE);
        this.layout_extra_service_Kakao.setVisibility(View.GONE);
        this.layout_extra_service_GigaGenie.setVisibility(View.GONE);
        this.layout_extra_service_SmartThings.setVisibility(View.GONE);

        // The fetch runs on a worker thread. Until its onPostExecute applies a 200 reply, every
        // button stays unselected and every row stays hidden.
        GetOAuthProviderList();
    }

    /**
     * Click handler for the back button and the nine checkboxes, matched by view id. Each checkbox
     * branch follows one pattern: store its code in selectedIdx, then either switch it off at once
     * and send 0, or ask for consent and send 1 only on agree. Example: tapping an unselected
     * btnCheckBox04 shows the title4/agree4 dialog, and pressing agree selects it and calls
     * SetOAuthProviderList(4, 1).
     */
    public void btnClick(View v) {
        if (v == null) {
            return;
        }
        // The back button only finishes the activity and sends nothing to the server.
        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.btnCheckBox01) {

            // Set before the dialog is built because the agree listener runs later and sends
            // whatever this field holds at that time.
            selectedIdx = 1;

            if (this.btnCheckBox01.isSelected()) {
                // The button is flipped locally before the server answers; a 200 reply then sets
                // every button again from the returned list, and a failed save flips it back.
                this.btnCheckBox01.setSelected(false);

                checkValue = 0;   //체크 해제
                SetOAuthProviderList(selectedIdx, checkValue);

            } else {
                // Turning a service on needs explicit consent. setCancelable(false) stops back
                // presses and outside touches from closing the dialog, and the disagree button has
                // no listener, so it just closes the dialog: the box stays unselected and no
                // request is made.
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                builder.setTitle(R.string.remote_info_iot_title1);
                builder.setMessage(R.string.remote_info_iot_agree1);
                builder.setPositiveButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The box is selected before the request so it shows as on while the save
                        // is pending. A failed save clears it again in SetOAuthProviderList's
                        // reply handler.
                        btnCheckBox01.setSelected(true);

                        checkValue = 1;   //체크 설정
                        SetOAuthProviderList(selectedIdx, checkValue);

                    }
                });
                builder.setNegativeButton(R.string.model_disagree, null);
                builder.setCancelable(false);
                builder.show();
            }
        } else if (v.getId() == R.id.btnCheckBox02) {

            // Code 2, shown in the layout_extra_service_SOne row. Same off-at-once,
            // on-after-consent flow, with the title2 and agree2 texts.
            selectedIdx = 2;

            if (this.btnCheckBox02.isSelected()) {
                this.btnCheckBox02.setSelected(false);

                checkValue = 0;
                SetOAuthProviderList(selectedIdx, checkValue);

            } else {
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                builder.setTitle(R.string.remote_info_iot_title2);
                builder.setMessage(R.string.remote_info_iot_agree2);
                builder.setPositiveButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnCheckBox02.setSelected(true);

                        checkValue = 1;   //체크 설정
                        SetOAuthProviderList(selectedIdx, checkValue);

                    }
                });
                builder.setNegativeButton(R.string.model_disagree, null);
                builder.setCancelable(false);
                builder.show();
            }
        } else if (v.getId() == R.id.btnCheckBox03) {

            // Code 3, shown in the layout_extra_service_SmartHome row. Same flow, with the title3
            // and agree3 texts.
            selectedIdx = 3;

            if (this.btnCheckBox03.isSelected()) {
                this.btnCheckBox03.setSelected(false);

                checkValue = 0;   //체크 해제
                SetOAuthProviderList(selectedIdx, checkValue);

            } else {
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                builder.setTitle(R.string.remote_info_iot_title3);
                builder.setMessage(R.string.remote_info_iot_agree3);
                builder.setPositiveButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnCheckBox03.setSelected(true);

                        checkValue = 1;   //체크 설정
                        SetOAuthProviderList(selectedIdx, checkValue);
                    }
                });
                builder.setNegativeButton(R.string.model_disagree, null);
                builder.setCancelable(false);
                builder.show();
            }
        } else if (v.getId() == R.id.btnCheckBox04) {

            // Code 4, shown in the layout_extra_service_Kweather row. Same flow, with the title4
            // and agree4 texts.
            selectedIdx = 4;

            if (this.btnCheckBox04.isSelected()) {
                this.btnCheckBox04.setSelected(false);

                checkValue = 0;   //체크 해제
                SetOAuthProviderList(selectedIdx, checkValue);
            } else {
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                builder.setTitle(R.string.remote_info_iot_title4);
                builder.setMessage(R.string.remote_info_iot_agree4);
                builder.setPositiveButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnCheckBox04.setSelected(true);

                        checkValue = 1;   //체크 설정
                        SetOAuthProviderList(selectedIdx, checkValue);
                    }
                });
                builder.setNegativeButton(R.string.model_disagree, null);
                builder.setCancelable(false);
                builder.show();
            }
        } else if (v.getId() == R.id.btnCheckBox05) {

            // Code 5, shown in the layout_extra_service_Naver row. Same flow, with the title5 and
            // agree5 texts.
            selectedIdx = 5;

            if (this.btnCheckBox05.isSelected()) {
                this.btnCheckBox05.setSelected(false);

                checkValue = 0;    //체크 해제
                SetOAuthProviderList(selectedIdx, checkValue);

            } else {
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                builder.setTitle(R.string.remote_info_iot_title5);
                builder.setMessage(R.string.remote_info_iot_agree5);
                builder.setPositiveButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnCheckBox05.setSelected(true);

                        checkValue = 1;    //체크 설정
                        SetOAuthProviderList(selectedIdx, checkValue);
                    }
                });
                builder.setNegativeButton(R.string.model_disagree, null);
                builder.setCancelable(false);
                builder.show();
            }
        } else if (v.getId() == R.id.btnCheckBox06) {

            // Code 6, shown in the layout_extra_service_Google row. Same flow, with the title6 and
            // agree6 texts.
            selectedIdx = 6;

            if (this.btnCheckBox06.isSelected()) {
                this.btnCheckBox06.setSelected(false);
                checkValue = 0;
                SetOAuthProviderList(selectedIdx, checkValue);

            } else {
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                builder.setTitle(R.string.remote_info_iot_title6);
                builder.setMessage(R.string.remote_info_iot_agree6);
                builder.setPositiveButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnCheckBox06.setSelected(true);
                        checkValue = 1;    //체크 설정
                        SetOAuthProviderList(selectedIdx, checkValue);
                    }
                });
                builder.setNegativeButton(R.string.model_disagree, null);
                builder.setCancelable(false);
                builder.show();
            }

        } else if (v.getId() == R.id.btnCheckBox07) {

            // Code 7, shown in the layout_extra_service_Kakao row. Same flow, with the title7 and
            // agree7 texts.
            selectedIdx = 7;

            if (this.btnCheckBox07.isSelected()) {
                this.btnCheckBox07.setSelected(false);

                checkValue = 0;    //체크 해제
                SetOAuthProviderList(selectedIdx, checkValue);

            } else {
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                builder.setTitle(R.string.remote_info_iot_title7);
                builder.setMessage(R.string.remote_info_iot_agree7);
                builder.setPositiveButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnCheckBox07.setSelected(true);

                        checkValue = 1;    //체크 설정
                        SetOAuthProviderList(selectedIdx, checkValue);
                    }
                });
                builder.setNegativeButton(R.string.model_disagree, null);
                builder.setCancelable(false);
                builder.show();
            }
        } else if (v.getId() == R.id.btnCheckBox08) {

            // Code 8, shown in the layout_extra_service_GigaGenie row. Same flow, with the title8
            // and agree8 texts.
            selectedIdx = 8;

            if (this.btnCheckBox08.isSelected()) {
                this.btnCheckBox08.setSelected(false);

                checkValue = 0;    //체크 해제
                SetOAuthProviderList(selectedIdx, checkValue);

            } else {
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                builder.setTitle(R.string.remote_info_iot_title8);
                builder.setMessage(R.string.remote_info_iot_agree8);
                builder.setPositiveButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnCheckBox08.setSelected(true);

                        checkValue = 1;   //체크 설정
                        SetOAuthProviderList(selectedIdx, checkValue);
                    }
                });
                builder.setNegativeButton(R.string.model_disagree, null);
                builder.setCancelable(false);
                builder.show();
            }
        } else if (v.getId() == R.id.btnCheckBox09) {

            // Code 9, shown in the layout_extra_service_SmartThings row. Same flow, with the
            // title9 and agree9 texts.
            selectedIdx = 9;

            if (this.btnCheckBox09.isSelected()) {
                this.btnCheckBox09.setSelected(false);

                checkValue = 0;    //체크 해제
                SetOAuthProviderList(selectedIdx, checkValue);

            } else {
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
                builder.setTitle(R.string.remote_info_iot_title9);
                builder.setMessage(R.string.remote_info_iot_agree9);
                builder.setPositiveButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnCheckBox09.setSelected(true);

                        checkValue = 1;   //체크 설정
                        SetOAuthProviderList(selectedIdx, checkValue);
                    }
                });
                builder.setNegativeButton(R.string.model_disagree, null);
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * 아마존람다 : 연동 서비스 목록 확인
     */
    private void GetOAuthProviderList() {

        // The user id is read from the login cache, put in this map, and copied from the map into
        // request.userID. Only the request is sent. Log.e prints the id under the tag userID.
        HashMap<String, Object> param = new HashMap<>();
        String userID = (String) util.LoginCacheRead().get("id");
        param.put("userID", userID);
        Log.e("userID", (String) util.LoginCacheRead().get("id"));

        RequestGetOAuthProviderList request = new RequestGetOAuthProviderList();

        request.userID = (String) param.get("userID");

        // doInBackground makes the blocking Lambda call off the UI thread. onPostExecute runs on
        // the UI thread, where it may change the buttons and rows.
        new AsyncTask<RequestGetOAuthProviderList, Void, ResponseGetOAuthProviderList>() {

            @Override
            protected ResponseGetOAuthProviderList doInBackground(RequestGetOAuthProviderList... params) {
                ResponseGetOAuthProviderList response = null;
                try {
                    // PROCESS_START is posted from the worker thread with a 100 ms delay.
                    // PROCESS_END in onPostExecute uses the same delay and is posted later, so it
                    // cannot fall due before the start message.
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
                    // Any exception, whether LambdaFunctionException or another, is only logged
                    // and leaves response null. onPostExecute treats that as no server reply.
                    response = LambdaHelper.getInterface().GetOAuthProviderList(params[0]);
                } catch (LambdaFunctionException lfe) {   // Lambda function 처리 이외의 예외 처리가 필요하면 이쪽에서 로직으로 정의를 한다.
                    Logs.e("LambdaFunctionException" + lfe);
                } catch (Exception e) {
                    Logs.e("Exception" + e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(ResponseGetOAuthProviderList result) {

                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

                // null means the call threw or returned nothing. Only the no-server toast is
                // shown, and the buttons and rows stay as they were.
                if (result == null) {
                    MainApp.showToastShort(getString(R.string.register_check_no_server));
                    return;
                }

                // The status toast depends on successCode. 0 or 1 give iot_erro1; 2 (while
                // checkNoService is set), 4, 202, 203 and 999 each have their own text; any other
                // code, 200 included, shows nothing here. Example: successCode 4 gives iot_erro4
                // here and then loginMain_error_else below, so two toasts appear.
                if (result.successCode != 0 && result.successCode != 1) {

                    if (result.successCode == 2) {
                        if (checkNoService) {
                            MainApp.showToastShort(getString(R.string.iot_erro2));
                        }
                    } else if (result.successCode == 4) {
                        MainApp.showToastShort(getString(R.string.iot_erro4));
                    } else if (result.successCode == 202) {
                        MainApp.showToastShort(getString(R.string.loginMain_error202));
                    } else if (result.successCode == 203) {
                        MainApp.showToastShort(getString(R.string.loginMain_error203));
                    } else if (result.successCode == 999) {
                        MainApp.showToastShort(getString(R.string.register_check_no_server));
                    }

                } else {
                    MainApp.showToastShort(getString(R.string.iot_erro1));
                }

                // Only a 200 reply changes state. Each entry's providerCode must be a decimal
                // string, because Integer.parseInt throws NumberFormatException otherwise. The
                // parsed code picks the button and row, and codes outside 1 to 9 match no case and
                // are skipped.
                if (result.successCode == RESPONSE_SUCCESS) {

                    if (ProviderArray.size() > 0) {
                        ProviderArray = null;
                        ProviderArray = new ArrayList<>();
                    }

                    // This is a reference to the reply's list, not a copy. Later toggles write
                    // into this same list object and send it back.
                    ProviderArray = result.response.providerList;

                    // Providers the reply leaves out keep their current button and row state. A
                    // code listed twice is applied twice, and the later entry wins.
                    for (int i = 0; i < ProviderArray.size(); i++) {
                        switch (Integer.parseInt(ProviderArray.get(i).providerCode)) {
                            case 1: {
                                resultCode1 = ProviderArray.get(i).providerSetting;

                                // Only providerSetting 1 counts as on. Any other value unselects
                                // the button.
                                if (1 == resultCode1) {
                                    btnCheckBox01.setSelected(true);
                                } else {
                                    btnCheckBox01.setSelected(false);
                                }
                                // The row becomes visible once its code appears in a reply,
                                // whatever its setting is.
                                layout_extra_service_HomeChat.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 2: {
                                resultCode2 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode2) {
                                    btnCheckBox02.setSelected(true);
                                } else {
                                    btnCheckBox02.setSelected(false);
                                }
                                layout_extra_service_SOne.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 3: {
                                resultCode3 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode3) {
                                    btnCheckBox03.setSelected(true);
                                } else {
                                    btnCheckBox03.setSelected(false);
                                }
                                layout_extra_service_SmartHome.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 4: {
                                resultCode4 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode4) {
                                    btnCheckBox04.setSelected(true);
                                } else {
                                    btnCheckBox04.setSelected(false);
                                }
                                layout_extra_service_Kweather.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 5: {
                                resultCode5 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode5) {
                                    btnCheckBox05.setSelected(true);
                                } else {
                                    btnCheckBox05.setSelected(false);
                                }
                                layout_extra_service_Naver.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 6: {
                                resultCode6 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode6) {
                                    btnCheckBox06.setSelected(true);
                                } else {
                                    btnCheckBox06.setSelected(false);
                                }
                                layout_extra_service_Google.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 7: {
                                resultCode7 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode7) {
                                    btnCheckBox07.setSelected(true);
                                } else {
                                    btnCheckBox07.setSelected(false);
                                }
                                layout_extra_service_Kakao.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 8: {
                                resultCode8 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode8) {
                                    btnCheckBox08.setSelected(true);
                                } else {
                                    btnCheckBox08.setSelected(false);
                                }
                                layout_extra_service_GigaGenie.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 9: {
                                resultCode9 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode9) {
                                    btnCheckBox09.setSelected(true);
                                } else {
                                    btnCheckBox09.setSelected(false);
                                }
                                layout_extra_service_SmartThings.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                } else {
                    // A reply that is neither null nor 200, including the 0 or 1 case already
                    // toasted above, also shows this generic error.
                    MainApp.showToastShort(getString(R.string.loginMain_error_else));
                }

            }
        }.execute(request);
    }

    /**
     * 아마존람다 : 연동 서비스 설정 변경
     */
    private void SetOAuthProviderList(int providerCode, int providerSetting) {

        // Same user id lookup as in GetOAuthProviderList. Only request.userID goes into the
        // request, and the map itself is never sent.
        HashMap<String, Object> param = new HashMap<>();

        String userID = (String) util.LoginCacheRead().get("id");
        param.put("userID", userID);
        Log.e("userID", (String) util.LoginCacheRead().get("id"));

        RequestSetOAuthProviderList request = new RequestSetOAuthProviderList();

        request.userID = (String) param.get("userID");

        // stProviderList only holds the code as a string and the new setting for the match below;
        // it is never added to the list. Example: providerCode 7 with providerSetting 0 becomes
        // code "7", and the entry whose providerCode equals "7" gets setting 0.
        ProviderList stProviderList = new ProviderList();
        stProviderList.providerSetting = providerSetting;
        stProviderList.providerCode = Integer.toString(providerCode);
        // Codes are compared as strings with equals. A server code written as "07" would not match
        // "7", and that entry would be sent unchanged.
        for (int i = 0; i < this.ProviderArray.size(); i++) {
            if (this.ProviderArray.get(i).providerCode.equals(stProviderList.providerCode)) {
                this.ProviderArray.get(i).providerSetting = stProviderList.providerSetting;
            }
        }

        // The request holds ProviderArray itself, so the whole list is sent with the one changed
        // entry. The undo step in onPostExecute edits entries of whatever list ProviderArray holds
        // by then.
        request.providerList = this.ProviderArray;

        // Unlike the fetch, this task posts no PROCESS_START from doInBackground. The start
        // message is posted on the UI thread at the end of this method.
        new AsyncTask<RequestSetOAuthProviderList, Void, ResponseSetOAuthProviderList>() {

            @Override
            protected ResponseSetOAuthProviderList doInBackground(RequestSetOAuthProviderList... param) {
                ResponseSetOAuthProviderList response = null;
                try {
                    // Any exception is logged and leaves response null. The reply handler counts
                    // that as a failed save and undoes the toggle.
                    response = LambdaHelper.getInterface().SetOAuthProviderList(param[0]);
                } catch (LambdaFunctionException lfe) {   // Lambda function 처리 이외의 예외 처리가 필요하면 이쪽에서 로직으로 정의를 한다.
                    Logs.e("LambdaFunctionException" + lfe);
                } catch (Exception e) {
                    Logs.e("Exception" + e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(ResponseSetOAuthProviderList result) {

                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

                // A failed save puts the toggle back: the button and the ProviderArray entry keep the
                // value the server still has, so no later request resends the unsaved one.
                if (result == null || result.successCode != RESPONSE_SUCCESS) {
                    for (ProviderList entry : ProviderArray) {
                        // The undo writes 1 - providerSetting. Example: if a save of
                        // providerSetting 0 for code 3 fails, that entry goes back to 1.
                        if (entry.providerCode.equals(Integer.toString(providerCode))) entry.providerSetting = 1 - providerSetting;
                    }
                    // The id array is ordered by code, so providerCode - 1 indexes it. Only
                    // btnClick calls this method, and it passes 1 to 9. The button's selected
                    // state becomes providerSetting != 1: a failed turn-on (1) unselects the box,
                    // and a failed turn-off (0) selects it again.
                    findViewById(new int[]{R.id.btnCheckBox01, R.id.btnCheckBox02, R.id.btnCheckBox03, R.id.btnCheckBox04, R.id.btnCheckBox05,
                            R.id.btnCheckBox06, R.id.btnCheckBox07, R.id.btnCheckBox08, R.id.btnCheckBox09}[providerCode - 1]).setSelected(providerSetting != 1);
                }

                // The undo above has already run, so returning here leaves the button and list
                // entry as they were before the tap.
                if (result == null) {
                    MainApp.showToastShort(getString(R.string.register_check_no_server));
                    return;
                }

                // Same successCode-to-toast mapping as the fetch. For example, 999 shows
                // register_check_no_server here and loginMain_error_else below.
                if (result.successCode != 0 && result.successCode != 1) {

                    if (result.successCode == 2) {
                        if (checkNoService) {
                            MainApp.showToastShort(getString(R.string.iot_erro2));
                        }
                    } else if (result.successCode == 4) {
                        MainApp.showToastShort(getString(R.string.iot_erro4));
                    } else if (result.successCode == 202) {
                        MainApp.showToastShort(getString(R.string.loginMain_error202));
                    } else if (result.successCode == 203) {
                        MainApp.showToastShort(getString(R.string.loginMain_error203));
                    } else if (result.successCode == 999) {
                        MainApp.showToastShort(getString(R.string.register_check_no_server));
                    }

                } else {
                    MainApp.showToastShort(getString(R.string.iot_erro1));
                }

                // On any reply other than 200, the button state and ProviderArray entry changed
                // before the request were put back above; only a 200 reply sets them from the
                // server's list.
                if (result.successCode == RESPONSE_SUCCESS) {

                    if (ProviderArray.size() > 0) {
                        ProviderArray = null;
                        ProviderArray = new ArrayList<>();
                    }

                    // The server's list replaces the locally edited one, so the settings the
                    // server reports take priority over the local toggle.
                    ProviderArray = result.response.providerList;

                    // Same code-to-button mapping as the fetch. Rows for codes in this reply are
                    // made visible, and none are hidden.
                    for (int i = 0; i < ProviderArray.size(); i++) {
                        switch (Integer.parseInt(ProviderArray.get(i).providerCode)) {
                            case 1: {
                                resultCode1 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode1) {
                                    btnCheckBox01.setSelected(true);
                                } else {
                                    btnCheckBox01.setSelected(false);
                                }
                                layout_extra_service_HomeChat.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 2: {
                                resultCode2 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode2) {
                                    btnCheckBox02.setSelected(true);
                                } else {
                                    btnCheckBox02.setSelected(false);
                                }
                                layout_extra_service_SOne.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 3: {
                                resultCode3 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode3) {
                                    btnCheckBox03.setSelected(true);
                                } else {
                                    btnCheckBox03.setSelected(false);
                                }
                                layout_extra_service_SmartHome.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 4: {
                                resultCode4 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode4) {
                                    btnCheckBox04.setSelected(true);
                                } else {
                                    btnCheckBox04.setSelected(false);
                                }
                                layout_extra_service_Kweather.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 5: {
                                resultCode5 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode5) {
                                    btnCheckBox05.setSelected(true);
                                } else {
                                    btnCheckBox05.setSelected(false);
                                }
                                layout_extra_service_Naver.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 6: {
                                resultCode6 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode6) {
                                    btnCheckBox06.setSelected(true);
                                } else {
                                    btnCheckBox06.setSelected(false);
                                }
                                layout_extra_service_Google.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 7: {
                                resultCode7 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode7) {
                                    btnCheckBox07.setSelected(true);
                                } else {
                                    btnCheckBox07.setSelected(false);
                                }
                                layout_extra_service_Kakao.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 8: {
                                resultCode8 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode8) {
                                    btnCheckBox08.setSelected(true);
                                } else {
                                    btnCheckBox08.setSelected(false);
                                }
                                layout_extra_service_GigaGenie.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 9: {
                                resultCode9 = ProviderArray.get(i).providerSetting;

                                if (1 == resultCode9) {
                                    btnCheckBox09.setSelected(true);
                                } else {
                                    btnCheckBox09.setSelected(false);
                                }
                                layout_extra_service_SmartThings.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                } else {
                    // For a save that is neither null nor 200, the undo and the status toast above
                    // are followed by this second, generic toast.
                    MainApp.showToastShort(getString(R.string.loginMain_error_else));
                }

            }
        }.execute(request);
        // Posted on the UI thread after the task is queued. PROCESS_END in onPostExecute follows
        // with the same 100 ms delay.
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
    }

    class Client {

        @Expose
        @SerializedName("userId")
        public String userId;
        @Expose
        @SerializedName("clientId")
        public String clientId;
        @Expose
        @SerializedName("useFlag")
        public String useFlag;
    }

    /**
     * Holds a list of Client records in its clients field.
     */
    class Clients {
        @SerializedName("")
        ArrayList<Client> clients;
    }

}
