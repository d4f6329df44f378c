/*
 * Runs the sign-up screen. The stored USER_MODEL value picks one of two input layouts. The entered
 * account, password, device and contact fields are checked, then sent through LambdaHelper as a
 * RequestRegisterUser on a background AsyncTask. For models 2 to 4, the account fields stay locked
 * until the device-ID field holds at least 16 characters or onResume receives an ID through
 * MyGlobals.DEVICE_ID; two spinners then turn a province and district choice into the areaCD sent
 * with the request. The Wi-Fi button first checks the location setting and then runs NextActivity,
 * which opens WiFiListActivity. A successCode of 3 stores the login in the "setting" preferences
 * and returns to LoginMain.
 */
package com.kd.SmartTok.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.Help;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.application.MainApplication;
import com.kd.SmartTok.aws.helper.LambdaHelper;
import com.kd.SmartTok.aws.message.lambda.RequestRegisterUser;
import com.kd.SmartTok.aws.message.lambda.ResponseRegisterUser;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.sqlite.Local;
import com.kd.SmartTok.sqlite.SQLiteHelper;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.NwUtil;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The layout holds two parallel sets of inputs: the plain-named fields used by models 2 to 4 and
 * the fields ending in 1_1 used by models 0 and 1. btnClick reads both sets on every submit but
 * validates and sends only the set that matches USER_MODEL.
 */
public class LoginRegisters extends BaseActivity {

    /**
     * Overlay shown over the locked form. The device-ID watcher and onResume hide it once the form
     * unlocks, and the watcher shows it again whenever the ID falls below 16 characters.
     */
    private LinearLayout layoutDim;
    /**
     * Inputs for models 2 to 4, inside lly_v2. All of them except registerDID start unfocusable,
     * and btn_memberRegister starts unclickable until a device ID is present.
     */
    private EditText registerID;
    private EditText registerPW;
    private EditText registerPWOK;
    private EditText registerUname;
    private EditText registerHP;
    private EditText registerEmail;
    private Button btn_memberRegister;
    private EditText registerDID;
    /**
     * Inputs for models 0 and 1, inside lly_v1. No code here ever locks them. btnClick reads them
     * by view id through Utils.getText, and the references are used directly only on successCode
     * 3.
     */
    private EditText registerDID1_1;
    private EditText registerID1_1;
    private EditText registerPW1_1;
    private EditText registerPWOK1_1;
    private EditText registerUname1_1;
    private EditText registerHP1_1;
    private EditText registerEmail1_1;
    /**
     * Snapshots of the inputs, filled in btnClick just before validation. areaCD is different: the
     * district spinner listeners write it, and it stays null until a district has been reported.
     */
    String UserID1_1, Passwd1_1, PasswdOK1_1, DeviceID1_1, UserName1_1, UserHp1_1, eMail1_1, areaCD;
    String UserID, Passwd, PasswdOK, DeviceID, UserName, UserHp, eMail;
    /**
     * spin1 lists provinces. spin2 gets a new adapter each time spin1 reports a province, so
     * adspin2 always holds the districts of the province last chosen.
     */
    Spinner spin1, spin2;
    ArrayAdapter<CharSequence> adspin1, adspin2;
    Dialog waitDialog;
    private LinearLayout lly_v1;
    private LinearLayout lly_v2;
    private NwUtil util;
    private LinearLayout wifilabel1;
    private LinearLayout wifilabel2;
    private LinearLayout wifilabel3;
    private LinearLayout memberlabel7;
    private WifiInfo wifiStatus;
    /**
     * Province and district names last reported by the spinners. Only choice_se takes part in the
     * areaCD lookup.
     */
    String choice_do = "";
    String choice_se = "";
    /**
     * For models 2 to 4, onResume replaces this with MyGlobals.DEVICE_ID, so from then on it may
     * be null.
     */
    String did = " ";
    private ArrayList<Local> localList = new ArrayList<Local>();
    public MainApplication MainApp;
    private SQLiteHelper helper = null;
    /**
     * Private preferences file named "setting". The editor is created once in onCreate and
     * committed only on the successCode 3 path, with the ID, the password and the auto-login flag.
     */
    SharedPreferences setting;
    SharedPreferences.Editor editor;

    /**
     * 화면 터치시 키보드를 사라지게 한다
     */
    private GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {

                // Returning true marks the tap as handled for the detector only.
                // dispatchTouchEvent ignores the detector's answer, so the tap still reaches the
                // view under the finger. getCurrentFocus() is null when no view holds focus, and
                // without the check its window token could not be read.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // 다른 영역을 누르면 input창 감춤
                    if (getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(), 0);
                    }
                    return true;
                }
            });

    /**
     * Builds the screen in a fixed order: title bar, help text, view lookups, initial lock and
     * input filters, province spinner, then the USER_MODEL branch. The model branch comes last
     * because it overrides earlier settings, such as the device-ID filter for models 0 and 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_login_registers);

        MainApp = (MainApplication) this.getApplication();
        // Opened here so the editor already exists when a registration response arrives on the
        // main thread.
        setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = setting.edit();

        // sView comes from BaseActivity. These calls reveal the shared title bar's title and right
        // button. The next lines relabel them as the screen title and a close button, which
        // btnClick handles under btn_right.
        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);

        TextView tv = (TextView) findViewById(R.id.txt_model_title);
        tv.setText(R.string.login_register_title);

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText(R.string.btn_close);

        util = new NwUtil(this);

        TextView txtLoginTxt = ((TextView) findViewById(R.id.txtLoginTxt));

        // The HTML string may contain image tags. Every image, whatever its source attribute, is
        // drawn with the help_box drawable.
        txtLoginTxt.setText(Html.fromHtml(getString(R.string.register_login_txt), new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                Drawable d = getResources().getDrawable(R.drawable.help_box);
                // Bounds are in pixels, so the 20 by 13 size is multiplied by the system display
                // density. At density 2.0 the icon is 40 by 26 pixels; at 3.0 it is 60 by 39, with
                // the int cast truncating fractions. A drawable keeps empty bounds until setBounds
                // is called, so without this the icon would take no space.
                d.setBounds(0, 0,
                        (int) (20 * Resources.getSystem().getDisplayMetrics().density),
                        (int) (13 * Resources.getSystem().getDisplayMetrics().density)
                );
                return d;
            }
        }, null));

        // lly_v1 holds the model 0 and 1 layout and lly_v2 the model 2 to 4 layout. The USER_MODEL
        // branch below chooses which one is shown.
        lly_v1 = (LinearLayout) findViewById(R.id.lly_v1);
        lly_v2 = (LinearLayout) findViewById(R.id.lly_v2);

        registerDID = (EditText) findViewById(R.id.register_device);
        registerID = (EditText) findViewById(R.id.registerID);
        registerPW = (EditText) findViewById(R.id.registerPW);
        registerPWOK = (EditText) findViewById(R.id.registerPWOK);
        registerUname = (EditText) findViewById(R.id.registerUname);
        registerHP = (EditText) findViewById(R.id.registerHP);
        registerEmail = (EditText) findViewById(R.id.registerEmail);
        btn_memberRegister = (Button) findViewById(R.id.btn_finish);
        layoutDim = (LinearLayout) findViewById(R.id.layoutDim);
        wifilabel1 = (LinearLayout) findViewById(R.id.wifilabel1);
        wifilabel2 = (LinearLayout) findViewById(R.id.wifilabel2);
        wifilabel3 = (LinearLayout) findViewById(R.id.wifilabel3);
        memberlabel7 = (LinearLayout) findViewById(R.id.memberlabel7);
        spin1 = (Spinner) findViewById(R.id.spinner1);
        spin2 = (Spinner) findViewById(R.id.spinner2);

        // The 1_1 views are looked up for every model, because btnClick reads both input sets on
        // every submit whatever layout is visible.
        registerDID1_1 = (EditText) findViewById(R.id.register_device_1);
        registerID1_1 = (EditText) findViewById(R.id.registerID1_1);
        registerPW1_1 = (EditText) findViewById(R.id.registerPW1_1);
        registerPWOK1_1 = (EditText) findViewById(R.id.registerPWOK1_1);
        registerUname1_1 = (EditText) findViewById(R.id.registerUname1_1);
        registerHP1_1 = (EditText) findViewById(R.id.registerHP1_1);
        registerEmail1_1 = (EditText) findViewById(R.id.registerEmail1_1);

        // Every model starts locked: only the device-ID field can take focus, the register button
        // ignores clicks and both spinners are disabled. Models 0 and 1 fill in the 1_1 fields
        // instead, which are never locked.
        registerDID.setFocusable(true);
        registerID.setFocusable(false);
        registerPW.setFocusable(false);
        registerPWOK.setFocusable(false);
        registerUname.setFocusable(false);
        registerHP.setFocusable(false);
        registerEmail.setFocusable(false);
        btn_memberRegister.setClickable(false);
        spin1.setEnabled(false);
        spin2.setEnabled(false);
        // setFilters replaces a field's whole filter array. The user-name fields get
        // Utils.filterAlphaNumKor; the ID, password and device fields get Utils.filterAlphaNum.
        // Phone and email fields keep whatever filters the layout defines.
        registerID.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        registerPW.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        registerPWOK.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        registerDID.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        registerUname.setFilters(new InputFilter[]{Utils.filterAlphaNumKor});

        registerID1_1.setFilters(new InputFilter[]{(Utils.filterAlphaNum)});
        registerPW1_1.setFilters(new InputFilter[]{(Utils.filterAlphaNum)});
        registerPWOK1_1.setFilters(new InputFilter[]{(Utils.filterAlphaNum)});
        registerDID1_1.setFilters(new InputFilter[]{(Utils.filterAlphaNum)});
        registerUname1_1.setFilters(new InputFilter[]{(Utils.filterAlphaNumKor)});

        // Both spinners use the same item and dropdown layouts. text1 is the TextView inside
        // spinner_item that shows each entry's text.
        adspin1 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                R.layout.spinner_item, R.id.text1,
                getResources().getTextArray(R.array.spinner_do));
        adspin1
                .setDropDownViewResource(R.layout.spinner_item_dropdown);

        spin1.setAdapter(adspin1);

        // Compares the chosen province text against fixed Korean literals, so the spinner_do array
        // entries must match them exactly. An entry that matches none of them leaves spin2, its
        // listener and areaCD as they were.
        spin1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // setFocusable(false) clears focus if the email field holds it.
                // setFocusableInTouchMode(true) then makes the field focusable again. The net
                // effect of a province pick is to move focus off the email field without locking
                // it.
                registerEmail.setFocusable(false);
                registerEmail.setFocusableInTouchMode(true);
                // Every branch follows the same pattern. It sets choice_do, loads that province's
                // district array into a new adspin2, and installs a new spin2 listener. Installing
                // the listener replaces the previous one, so only the current province's code
                // table is active.
                if (adspin1.getItem(position).equals("서울")) {
                    choice_do = "서울";
                    // Setting a new adapter makes the spinner report its first item once laid out.
                    // So areaCD takes the first district's code even if the user never touches
                    // spin2.
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_seoul));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // 서울 maps every district to one code: picking any 서울 district sets
                            // areaCD to "10000". 부산, 대구, 인천, 광주, 대전, 울산 and 세종 work the same way,
                            // each with its own single code.
                            choice_se = adspin2.getItem(position).toString();
                            areaCD = "10000";
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("부산")) {
                    choice_do = "부산";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_busan));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            areaCD = "10026";
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("대구")) {
                    choice_do = "대구";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_daegu));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            areaCD = "10043";
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("인천")) {
                    choice_do = "인천";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_incheon));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            areaCD = "10052";
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("광주")) {
                    choice_do = "광주";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_gwangju));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            areaCD = "10063";
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("대전")) {
                    choice_do = "대전";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_daejeon));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            areaCD = "10069";
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("울산")) {
                    choice_do = "울산";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_ulsan));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            areaCD = "10075";
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("경기도")) {
                    choice_do = "경기도";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Gyeonggi));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            // In these provinces the code depends on the district. choice_se is
                            // compared with each listed name in turn; for example, "수원시" gives
                            // "10102". A district in the array that is not listed here leaves
                            // areaCD at the value from the previous pick, which may belong to
                            // another province.
                            if ("가평군".equals(choice_se)) {
                                areaCD = "10081";
                            } else if ("고양시".equals(choice_se)) {
                                areaCD = "10082";
                            } else if ("과천시".equals(choice_se)) {
                                areaCD = "10086";
                            } else if ("광명시".equals(choice_se)) {
                                areaCD = "10087";
                            } else if ("광주시".equals(choice_se)) {
                                areaCD = "10088";
                            } else if ("구리시".equals(choice_se)) {
                                areaCD = "10089";
                            } else if ("군포시".equals(choice_se)) {
                                areaCD = "10090";
                            } else if ("김포시".equals(choice_se)) {
                                areaCD = "10091";
                            } else if ("남양주시".equals(choice_se)) {
                                areaCD = "10092";
                            } else if ("동두천시".equals(choice_se)) {
                                areaCD = "10093";
                            } else if ("부천시".equals(choice_se)) {
                                areaCD = "10094";
                            } else if ("성남시".equals(choice_se)) {
                                areaCD = "10098";
                            } else if ("수원시".equals(choice_se)) {
                                areaCD = "10102";
                            } else if ("시흥시".equals(choice_se)) {
                                areaCD = "10107";
                            } else if ("안산시".equals(choice_se)) {
                                areaCD = "10108";
                            } else if ("안성시".equals(choice_se)) {
                                areaCD = "10111";
                            } else if ("안양시".equals(choice_se)) {
                                areaCD = "10112";
                            } else if ("양주시".equals(choice_se)) {
                                areaCD = "10115";
                            } else if ("양평군".equals(choice_se)) {
                                areaCD = "10116";
                            } else if ("여주시".equals(choice_se)) {
                                areaCD = "10117";
                            } else if ("연천군".equals(choice_se)) {
                                areaCD = "10118";
                            } else if ("오산시".equals(choice_se)) {
                                areaCD = "10119";
                            } else if ("용인시".equals(choice_se)) {
                                areaCD = "10120";
                            } else if ("의왕시".equals(choice_se)) {
                                areaCD = "10124";
                            } else if ("의정부시".equals(choice_se)) {
                                areaCD = "10125";
                            } else if ("이천시".equals(choice_se)) {
                                areaCD = "10126";
                            } else if ("파주시".equals(choice_se)) {
                                areaCD = "10127";
                            } else if ("평택시".equals(choice_se)) {
                                areaCD = "10128";
                            } else if ("포천시".equals(choice_se)) {
                                areaCD = "10129";
                            } else if ("하남시".equals(choice_se)) {
                                areaCD = "10130";
                            } else if ("화성시".equals(choice_se)) {
                                areaCD = "10131";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("강원도")) {
                    choice_do = "강원도";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Gangwon));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            if ("강릉시".equals(choice_se)) {
                                areaCD = "10132";
                            } else if ("고성군".equals(choice_se)) {
                                areaCD = "10133";
                            } else if ("동해시".equals(choice_se)) {
                                areaCD = "10134";
                            } else if ("삼척시".equals(choice_se)) {
                                areaCD = "10135";
                            } else if ("속초시".equals(choice_se)) {
                                areaCD = "10136";
                            } else if ("양구군".equals(choice_se)) {
                                areaCD = "10137";
                            } else if ("양양군".equals(choice_se)) {
                                areaCD = "10138";
                            } else if ("영월군".equals(choice_se)) {
                                areaCD = "10139";
                            } else if ("원주시".equals(choice_se)) {
                                areaCD = "10140";
                            } else if ("인제군".equals(choice_se)) {
                                areaCD = "10141";
                            } else if ("정선군".equals(choice_se)) {
                                areaCD = "10142";
                            } else if ("철원군".equals(choice_se)) {
                                areaCD = "10143";
                            } else if ("춘천시".equals(choice_se)) {
                                areaCD = "10144";
                            } else if ("태백시".equals(choice_se)) {
                                areaCD = "10145";
                            } else if ("평창군".equals(choice_se)) {
                                areaCD = "10146";
                            } else if ("홍천군".equals(choice_se)) {
                                areaCD = "10147";
                            } else if ("화천군".equals(choice_se)) {
                                areaCD = "10148";
                            } else if ("횡성군".equals(choice_se)) {
                                areaCD = "10149";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("충청북도")) {
                    choice_do = "충청북도";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Chungbuk));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            if ("괴산군".equals(choice_se)) {
                                areaCD = "10150";
                            } else if ("단양군".equals(choice_se)) {
                                areaCD = "10151";
                            } else if ("보은군".equals(choice_se)) {
                                areaCD = "10152";
                            } else if ("영동군".equals(choice_se)) {
                                areaCD = "10153";
                            } else if ("옥천군".equals(choice_se)) {
                                areaCD = "10154";
                            } else if ("음성군".equals(choice_se)) {
                                areaCD = "10155";
                            } else if ("제천시".equals(choice_se)) {
                                areaCD = "10156";
                            } else if ("증평군".equals(choice_se)) {
                                areaCD = "10157";
                            } else if ("진천군".equals(choice_se)) {
                                areaCD = "10158";
                            } else if ("청주시".equals(choice_se)) {
                                areaCD = "10160";
                            } else if ("충주시".equals(choice_se)) {
                                areaCD = "10163";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("충청남도")) {
                    choice_do = "충청남도";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Chungnam));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            if ("계룡시".equals(choice_se)) {
                                areaCD = "10164";
                            } else if ("공주시".equals(choice_se)) {
                                areaCD = "10165";
                            } else if ("금산군".equals(choice_se)) {
                                areaCD = "10166";
                            } else if ("논산시".equals(choice_se)) {
                                areaCD = "10167";
                            } else if ("당진시".equals(choice_se)) {
                                areaCD = "10168";
                            } else if ("보령시".equals(choice_se)) {
                                areaCD = "10169";
                            } else if ("부여군".equals(choice_se)) {
                                areaCD = "10170";
                            } else if ("서산시".equals(choice_se)) {
                                areaCD = "10171";
                            } else if ("서천군".equals(choice_se)) {
                                areaCD = "10172";
                            } else if ("아산시".equals(choice_se)) {
                                areaCD = "10173";
                            } else if ("연기군".equals(choice_se)) {
                                areaCD = "10174";
                            } else if ("예산군".equals(choice_se)) {
                                areaCD = "10175";
                            } else if ("천안시".equals(choice_se)) {
                                areaCD = "10176";
                            } else if ("청양군".equals(choice_se)) {
                                areaCD = "10179";
                            } else if ("태안군".equals(choice_se)) {
                                areaCD = "10180";
                            } else if ("홍성군".equals(choice_se)) {
                                areaCD = "10181";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("전라북도")) {
                    choice_do = "전라북도";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Jeonbuk));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            if ("고창군".equals(choice_se)) {
                                areaCD = "10182";
                            } else if ("군산시".equals(choice_se)) {
                                areaCD = "10183";
                            } else if ("김제시".equals(choice_se)) {
                                areaCD = "10184";
                            } else if ("남원시".equals(choice_se)) {
                                areaCD = "10185";
                            } else if ("무주군".equals(choice_se)) {
                                areaCD = "10186";
                            } else if ("부안군".equals(choice_se)) {
                                areaCD = "10187";
                            } else if ("순창군".equals(choice_se)) {
                                areaCD = "10188";
                            } else if ("완주군".equals(choice_se)) {
                                areaCD = "10189";
                            } else if ("익산시".equals(choice_se)) {
                                areaCD = "10190";
                            } else if ("임실군".equals(choice_se)) {
                                areaCD = "10191";
                            } else if ("장수군".equals(choice_se)) {
                                areaCD = "10192";
                            } else if ("전주시".equals(choice_se)) {
                                areaCD = "10193";
                            } else if ("정읍시".equals(choice_se)) {
                                areaCD = "10196";
                            } else if ("진안군".equals(choice_se)) {
                                areaCD = "10197";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("전라남도")) {
                    choice_do = "전라남도";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Jeonnam));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            if ("강진군".equals(choice_se)) {
                                areaCD = "10198";
                            } else if ("고흥군".equals(choice_se)) {
                                areaCD = "10199";
                            } else if ("곡성군".equals(choice_se)) {
                                areaCD = "10200";
                            } else if ("광양시".equals(choice_se)) {
                                areaCD = "10201";
                            } else if ("구례군".equals(choice_se)) {
                                areaCD = "10202";
                            } else if ("나주시".equals(choice_se)) {
                                areaCD = "10203";
                            } else if ("담양군".equals(choice_se)) {
                                areaCD = "10204";
                            } else if ("목포시".equals(choice_se)) {
                                areaCD = "10205";
                            } else if ("무안군".equals(choice_se)) {
                                areaCD = "10206";
                            } else if ("보성군".equals(choice_se)) {
                                areaCD = "10207";
                            } else if ("순천시".equals(choice_se)) {
                                areaCD = "10208";
                            } else if ("신안군".equals(choice_se)) {
                                areaCD = "10209";
                            } else if ("여수시".equals(choice_se)) {
                                areaCD = "10210";
                            } else if ("영광군".equals(choice_se)) {
                                areaCD = "10211";
                            } else if ("영암군".equals(choice_se)) {
                                areaCD = "10212";
                            } else if ("완도군".equals(choice_se)) {
                                areaCD = "10213";
                            } else if ("장성군".equals(choice_se)) {
                                areaCD = "10214";
                            } else if ("장흥군".equals(choice_se)) {
                                areaCD = "10215";
                            } else if ("진도군".equals(choice_se)) {
                                areaCD = "10216";
                            } else if ("함평군".equals(choice_se)) {
                                areaCD = "10217";
                            } else if ("해남군".equals(choice_se)) {
                                areaCD = "10218";
                            } else if ("화순군".equals(choice_se)) {
                                areaCD = "10219";
                            } else if ("흑산도".equals(choice_se)) {
                                // Codes are not consecutive across all entries. Each one is a
                                // literal copied into areaCD and sent unchanged in the request.
                                areaCD = "14635";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("경상북도")) {
                    choice_do = "경상북도";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Gyeongbuk));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            if ("경산시".equals(choice_se)) {
                                areaCD = "10220";
                            } else if ("경주시".equals(choice_se)) {
                                areaCD = "10221";
                            } else if ("고령군".equals(choice_se)) {
                                areaCD = "10222";
                            } else if ("구미시".equals(choice_se)) {
                                areaCD = "10223";
                            } else if ("군위군".equals(choice_se)) {
                                areaCD = "10224";
                            } else if ("김천시".equals(choice_se)) {
                                areaCD = "10225";
                            } else if ("문경시".equals(choice_se)) {
                                areaCD = "10226";
                            } else if ("봉화군".equals(choice_se)) {
                                areaCD = "10227";
                            } else if ("상주시".equals(choice_se)) {
                                areaCD = "10228";
                            } else if ("성주군".equals(choice_se)) {
                                areaCD = "10229";
                            } else if ("안동시".equals(choice_se)) {
                                areaCD = "10230";
                            } else if ("영덕군".equals(choice_se)) {
                                areaCD = "10231";
                            } else if ("영양군".equals(choice_se)) {
                                areaCD = "10232";
                            } else if ("영주시".equals(choice_se)) {
                                areaCD = "10233";
                            } else if ("영천시".equals(choice_se)) {
                                areaCD = "10234";
                            } else if ("예천군".equals(choice_se)) {
                                areaCD = "10235";
                            } else if ("울릉군".equals(choice_se)) {
                                areaCD = "10236";
                            } else if ("울진군".equals(choice_se)) {
                                areaCD = "10237";
                            } else if ("의성군".equals(choice_se)) {
                                areaCD = "10238";
                            } else if ("청도군".equals(choice_se)) {
                                areaCD = "10239";
                            } else if ("청송군".equals(choice_se)) {
                                areaCD = "10240";
                            } else if ("칠곡군".equals(choice_se)) {
                                areaCD = "10241";
                            } else if ("포항시".equals(choice_se)) {
                                areaCD = "10242";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("경상남도")) {
                    choice_do = "경상남도";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Gyeongnam));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            if ("거제시".equals(choice_se)) {
                                areaCD = "10245";
                            } else if ("거창군".equals(choice_se)) {
                                areaCD = "10246";
                            } else if ("고성군".equals(choice_se)) {
                                areaCD = "10247";
                            } else if ("김해시".equals(choice_se)) {
                                areaCD = "10248";
                            } else if ("남해군".equals(choice_se)) {
                                areaCD = "10249";
                            } else if ("마산시".equals(choice_se)) {
                                areaCD = "10250";
                            } else if ("밀양시".equals(choice_se)) {
                                areaCD = "10251";
                            } else if ("사천시".equals(choice_se)) {
                                areaCD = "10252";
                            } else if ("산청군".equals(choice_se)) {
                                areaCD = "10253";
                            } else if ("양산시".equals(choice_se)) {
                                areaCD = "10254";
                            } else if ("의령군".equals(choice_se)) {
                                areaCD = "10255";
                            } else if ("진주시".equals(choice_se)) {
                                areaCD = "10256";
                            } else if ("진해시".equals(choice_se)) {
                                areaCD = "10257";
                            } else if ("창녕군".equals(choice_se)) {
                                areaCD = "10258";
                            } else if ("창원시".equals(choice_se)) {
                                areaCD = "10259";
                            } else if ("통영시".equals(choice_se)) {
                                areaCD = "10260";
                            } else if ("하동군".equals(choice_se)) {
                                areaCD = "10261";
                            } else if ("함안군".equals(choice_se)) {
                                areaCD = "10262";
                            } else if ("함양군".equals(choice_se)) {
                                areaCD = "10263";
                            } else if ("합천군".equals(choice_se)) {
                                areaCD = "10264";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("제주")) {
                    choice_do = "제주";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Jeju));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            // Only two districts are mapped for 제주. Any other entry in
                            // spinner_do_Jeju leaves areaCD unchanged.
                            if ("서귀포시".equals(choice_se)) {
                                areaCD = "10266";
                            } else if ("제주시".equals(choice_se)) {
                                areaCD = "10267";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else if (adspin1.getItem(position).equals("세종")) {
                    choice_do = "세종";
                    adspin2 = new ArrayAdapter<CharSequence>(getApplicationContext(),
                            R.layout.spinner_item, R.id.text1,
                            getResources().getTextArray(R.array.spinner_do_Sejong));

                    adspin2.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    spin2.setAdapter(adspin2);
                    spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            choice_se = adspin2.getItem(position).toString();
                            areaCD = "10273";
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // "0" or "1" selects the 1_1 layout with no lock. "2", "3" or "4" selects the locked
        // layout with area spinners. Any other value, including a missing one, matches neither
        // branch, and the screen keeps the initial locked state from above.
        String userModel = Utils.loadString(this.getApplicationContext(), "USER_MODEL");
        if ("0".equals(userModel) || "1".equals(userModel)) {
            InputFilter[] filArray = new InputFilter[1];
            // setFilters replaces the alphanumeric filter set earlier, so in this mode registerDID
            // keeps only the 16-character cap.
            filArray[0] = new InputFilter.LengthFilter(16);
            wifilabel1.setVisibility(View.GONE);
            wifilabel2.setVisibility(View.GONE);
            wifilabel3.setVisibility(View.VISIBLE);
            memberlabel7.setVisibility(View.GONE);
            registerDID.requestFocus();
            registerDID.setFocusable(true);
            registerDID.setFocusableInTouchMode(true);
            registerDID.setFilters(filArray);
            lly_v1.setVisibility(View.VISIBLE);
        }

        // Repeats the initial lock for these models and shows lly_v2 instead of lly_v1. The
        // watcher below then controls the lock on every edit.
        if ("2".equals(userModel) || "3".equals(userModel) || "4".equals(userModel)) {
            registerDID.setFocusable(true);
            registerID.setFocusable(false);
            registerPW.setFocusable(false);
            registerPWOK.setFocusable(false);
            registerUname.setFocusable(false);
            registerHP.setFocusable(false);
            registerEmail.setFocusable(false);
            btn_memberRegister.setClickable(false);
            spin1.setEnabled(false);
            spin2.setEnabled(false);
            lly_v1.setVisibility(View.GONE);
            lly_v2.setVisibility(View.VISIBLE);
            // Rechecks the device-ID length on every edit: the form unlocks when the text reaches
            // 16 characters and locks again as soon as it falls below.
            TextWatcher textChange = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // For example, typing the sixteenth character gives length 16 and unlocks
                    // everything; deleting one gives 15 and locks again. setFocusable(true) alone
                    // leaves a field unfocusable in touch mode, so each field also gets
                    // setFocusableInTouchMode(true); otherwise taps could not reach it.
                    if (registerDID.length() >= 16) {
                        registerID.setFocusable(true);
                        registerID.setFocusableInTouchMode(true);
                        registerPW.setFocusable(true);
                        registerPW.setFocusableInTouchMode(true);
                        registerPWOK.setFocusable(true);
                        registerPWOK.setFocusableInTouchMode(true);
                        registerUname.setFocusable(true);
                        registerUname.setFocusableInTouchMode(true);
                        registerHP.setFocusable(true);
                        registerHP.setFocusableInTouchMode(true);
                        registerEmail.setFocusable(true);
                        registerEmail.setFocusableInTouchMode(true);
                        btn_memberRegister.setClickable(true);
                        spin1.setEnabled(true);
                        spin2.setEnabled(true);
                        layoutDim.setVisibility(View.GONE);
                    } else {
                        // setFocusable(false) also clears touch-mode focusability, so the lock
                        // needs no separate setFocusableInTouchMode(false) calls.
                        registerID.setFocusable(false);
                        registerPW.setFocusable(false);
                        registerPWOK.setFocusable(false);
                        registerUname.setFocusable(false);
                        registerHP.setFocusable(false);
                        registerEmail.setFocusable(false);
                        btn_memberRegister.setClickable(false);
                        spin1.setEnabled(false);
                        spin2.setEnabled(false);
                        layoutDim.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // Only models 2 to 4 register the watcher. setText in onResume passes through it too.
            registerDID.addTextChangedListener(textChange);
        }
    }


    /**
     * Handles a device ID passed through MyGlobals.DEVICE_ID, which is set outside this class.
     * Only models 2 to 4 use it.
     */
    @Override
    public void onResume() {
        super.onResume();
        String userModel = Utils.loadString(this.getApplicationContext(), "USER_MODEL");
        if ("2".equals(userModel) || "3".equals(userModel) || "4".equals(userModel)) {
            // A non-null value means an ID is waiting. The dialog informs the user, and the form
            // is filled in and unlocked.
            did = MyGlobals.DEVICE_ID;
            if (did != null) {
                AlertDialog.Builder alertDialog = Utils.getOSDefaultDialog(this);
                alertDialog.setTitle(R.string.popup_msg_wifi_title);
                alertDialog.setMessage(R.string.popup_msg_wifi_register);
                alertDialog.setPositiveButton(R.string.device_id_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The only button just closes the dialog. setCancelable(false) keeps the
                        // back key and outside taps from closing it.
                        dialog.dismiss();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();

                // setText fires the watcher first, which locks the form if the ID has fewer than
                // 16 characters. The explicit unlock after it runs either way, so a delivered ID
                // always leaves the form open. show() does not block, so these lines run while the
                // dialog is on screen.
                registerDID.setText(did);
                layoutDim.setVisibility(View.GONE);
                registerID.setFocusable(true);
                registerID.setFocusableInTouchMode(true);
                registerPW.setFocusable(true);
                registerPW.setFocusableInTouchMode(true);
                registerPWOK.setFocusable(true);
                registerPWOK.setFocusableInTouchMode(true);
                registerUname.setFocusable(true);
                registerUname.setFocusableInTouchMode(true);
                registerHP.setFocusable(true);
                registerHP.setFocusableInTouchMode(true);
                registerEmail.setFocusable(true);
                registerEmail.setFocusableInTouchMode(true);
                btn_memberRegister.setClickable(true);
                spin1.setEnabled(true);
                spin2.setEnabled(true);
            }
            // Cleared in every case so an ID is applied only once. A later onResume, for example
            // after returning from Help, finds null and leaves the fields alone.
            MyGlobals.DEVICE_ID = null;
        }
    }

    /**
     * 화면 터치시 키보드를 사라지게 한다
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector before normal dispatch, and super's result is
        // returned. Hiding the keyboard therefore never swallows a touch.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Single click handler for the screen's buttons, chosen by view id. The help and close checks
     * are separate ifs, but each id matches only one branch, so after finish() nothing else in the
     * method runs.
     */
    public void btnClick(View v) {

        if (v.getId() == R.id.Btn_HelpBox_heat) {
            Intent intent = new Intent(LoginRegisters.this, Help.class);
            intent.putExtra("LoginRegisters", "LoginRegisters");
            startActivity(intent);
        }

        if (v.getId() == R.id.btn_right) {
            Intent intent = new Intent(LoginRegisters.this, LoginMain.class);
            // CLEAR_TOP together with SINGLE_TOP returns to an existing LoginMain instance and
            // drops the screens above it, instead of stacking a new LoginMain.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

        // Reread on each click rather than cached, so the branches below always follow the
        // currently stored value.
        String userModel = Utils.loadString(this.getApplicationContext(), "USER_MODEL");
        if (v.getId() == R.id.btn_wifi) {
            LocationManager gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // On Android 6.0 and later with the GPS provider off, the flow stops here and offers
            // the location settings. onActivityResult resumes it with NextActivity once GPS is on.
            // Below 6.0, or with GPS already on, NextActivity runs at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !gps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // PROCESS_END goes through m_CommonHandler from BaseActivity with the same 100 ms
                // delay used elsewhere in this class, and is sent before the dialog appears.
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                // 위치 정보 설정한 적 없으면 셋팅 창으로 넘어감

                AlertDialog.Builder alertDialog = Utils.getOSDefaultDialog(LoginRegisters.this);
                alertDialog.setTitle(R.string.agree_alert);
                alertDialog.setMessage(R.string.alert_location_on);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The result comes back in onActivityResult under GPS_SETTING. The cancel
                        // button ends the flow with nothing else done.
                        startActivityForResult(intent, GPS_SETTING);
                    }
                });
                alertDialog.setNegativeButton(R.string.cancle, null);
                alertDialog.setCancelable(false);
                alertDialog.show();
                return;
            }
            NextActivity();
        } else if (v.getId() == R.id.btn_finish || v.getId() == R.id.btn_finish1_1) {
            // Both input sets are read on every submit whatever the model. The 1_1 device ID is
            // lowercased here, and lowercasing it again when the request is built changes nothing.
            // The model 2 to 4 device ID is sent as typed.
            UserID1_1 = Utils.getText(sView, R.id.registerID1_1);
            Passwd1_1 = Utils.getText(sView, R.id.registerPW1_1);
            PasswdOK1_1 = Utils.getText(sView, R.id.registerPWOK1_1);
            DeviceID1_1 = Utils.getText(sView, R.id.register_device_1).toLowerCase();
            UserName1_1 = Utils.getText(sView, R.id.registerUname1_1);
            UserHp1_1 = Utils.getText(sView, R.id.registerHP1_1);
            eMail1_1 = Utils.getText(sView, R.id.registerEmail1_1);

            DeviceID = Utils.getText(sView, R.id.register_device);
            UserID = Utils.getText(sView, R.id.registerID);
            Passwd = Utils.getText(sView, R.id.registerPW);
            PasswdOK = Utils.getText(sView, R.id.registerPWOK);

            UserName = Utils.getText(sView, R.id.registerUname);
            UserHp = Utils.getText(sView, R.id.registerHP);
            eMail = Utils.getText(sView, R.id.registerEmail);

            // Checks run in order, and the first failure shows its toast and returns. The ID must
            // be 4 to 12 characters, each password 6 to 12 and both equal, and the device ID
            // exactly 16. For example, ID "abc" has length 3 and stops at register_login_length.
            if ("0".equals(userModel) || "1".equals(userModel)) {
                if (Utils.isNull(UserID1_1)) {
                    MainApp.showToastShort(getString(R.string.register_id));
                    return;
                } else {
                    if (UserID1_1.length() < 4
                            || UserID1_1.length() > 12) {
                        MainApp.showToastShort(getString(R.string.register_login_length));
                        return;
                    }
                }
                if (Utils.isNull(Passwd1_1)) {
                    MainApp.showToastShort(getString(R.string.register_pw));
                    return;
                } else if (Utils.isNull(PasswdOK1_1)) {
                    MainApp.showToastShort(getString(R.string.register_pwok));
                    return;
                } else {
                    if (Passwd1_1.length() < 6
                            || Passwd1_1.length() > 12) {
                        MainApp.showToastShort(getString(R.string.register_login_pw_length));
                        return;
                    }
                    if (PasswdOK1_1.length() < 6
                            || PasswdOK1_1.length() > 12) {
                        MainApp.showToastShort(getString(R.string.register_login_pw_length));
                        return;
                    }
                    // For example, "abcdef" and "abcdeg" both pass the length checks but stop here
                    // with register_login_pw_disaccond. The comparison is exact and
                    // case-sensitive.
                    if (!Passwd1_1.equals(PasswdOK1_1)) {
                        MainApp.showToastShort(getString(R.string.register_login_pw_disaccond));
                        return;
                    }
                }
                if (Utils.isNull(DeviceID1_1)) {
                    MainApp.showToastShort(getString(R.string.register_did));
                    return;
                } else {
                    // Exactly 16, so a 15- or 17-character ID both fail with product_length.
                    if (DeviceID1_1.length() != 16) {
                        MainApp.showToastShort(getString(R.string.product_length));
                        return;
                    }
                }
                if (Utils.isNull(UserName1_1)) {
                    MainApp.showToastShort(getString(R.string.register_uname));
                    return;
                } else if (Utils.isNull(UserHp1_1)) {
                    MainApp.showToastShort(getString(R.string.register_hp));
                    return;
                } else if (Utils.isNull(eMail1_1)) {
                    MainApp.showToastShort(getString(R.string.register_email));
                    return;
                }
                // The whole address must match Utils.EMAIL_ADDRESS. This runs only after name,
                // phone and email are all non-empty.
                if (!Utils.EMAIL_ADDRESS.matcher(eMail1_1).matches()) {
                    MainApp.showToastShort(getString(R.string.register_no_email));
                    return;
                }
            }

            // Same limits as the model 0 and 1 checks, but the device ID comes first and is
            // checked only for presence. The confirmation's length is checked before the two
            // passwords are compared.
            if ("2".equals(userModel) || "3".equals(userModel) || "4".equals(userModel)) {
                if (Utils.isNull(DeviceID)) {
                    MainApp.showToastShort(getString(R.string.register_did));
                    return;
                } else if (Utils.isNull(UserID)) {
                    MainApp.showToastShort(getString(R.string.register_id));
                    return;
                } else {
                    if (UserID.length() < 4
                            || UserID.length() > 12) {
                        MainApp.showToastShort(getString(R.string.register_login_length));
                        return;
                    }
                }
                if (Utils.isNull(Passwd)) {
                    MainApp.showToastShort(getString(R.string.register_pw));
                    return;
                } else {
                    if (Passwd.length() < 6
                            || Passwd.length() > 12) {
                        MainApp.showToastShort(getString(R.string.register_login_pw_length));
                        return;
                    }
                }
                if (Utils.isNull(PasswdOK)) {
                    MainApp.showToastShort(getString(R.string.register_pwok));
                    return;
                } else {
                    if (PasswdOK.length() < 6
                            || PasswdOK.length() > 12) {
                        MainApp.showToastShort(getString(R.string.register_login_pw_length));
                        return;
                    }
                    // Reached only when both passwords already have 6 to 12 characters, so a
                    // mismatch toast always means the texts differ.
                    if (!Passwd.equals(PasswdOK)) {
                        MainApp.showToastShort(getString(R.string.register_login_pw_disaccond));
                        return;
                    }
                }
                if (Utils.isNull(UserName)) {
                    MainApp.showToastShort(getString(R.string.register_uname));
                    return;
                } else if (Utils.isNull(UserHp)) {
                    MainApp.showToastShort(getString(R.string.register_hp));
                    return;
                } else if (Utils.isNull(eMail)) {
                    MainApp.showToastShort(getString(R.string.register_email));
                    return;
                }
                if (!Utils.EMAIL_ADDRESS.matcher(eMail).matches()) {
                    MainApp.showToastShort(getString(R.string.register_no_email));
                    return;
                }
            }

            // Collects the fields of the chosen model; the map is then copied into the request.
            // For a USER_MODEL outside 0 to 4, neither block runs, and every request field except
            // areaCD is null.
            HashMap<String, String> params = new HashMap<String, String>();

            if ("0".equals(userModel) || "1".equals(userModel)) {
                params.put("userID", UserID1_1);
                // The password sent is the user ID followed by the typed password. For example, ID
                // "user01" with password "pass1234" sends "user01pass1234".
                params.put("password", UserID1_1 + Passwd1_1);
                params.put("deviceID", DeviceID1_1.toLowerCase());
                params.put("userName", UserName1_1);
                params.put("userPhone", UserHp1_1);
                params.put("eMail", eMail1_1);
                // countryCD is always "1". Models 0 and 1 put no areaCD key.
                params.put("countryCD", "1");
            }
            if ("2".equals(userModel) || "3".equals(userModel) || "4".equals(userModel)) {
                params.put("userID", UserID);
                params.put("password", UserID + Passwd);
                params.put("deviceID", DeviceID);
                params.put("userName", UserName);
                params.put("userPhone", UserHp);
                params.put("eMail", eMail);
                params.put("countryCD", "1");
                // For these models the key is always present, so the request carries whatever
                // areaCD holds at submit time, as last set by the district listener.
                params.put("areaCD", areaCD);
            }
            getString(R.string.login_register_title);
            getString(R.string.login_register_dialog_text);
            RequestRegisterUser request = new RequestRegisterUser();
            request.userID = params.get("userID");
            request.password = params.get("password");
            request.deviceID = params.get("deviceID");
            request.userName = params.get("userName");
            request.userPhone = params.get("userPhone");
            request.eMail = params.get("eMail");
            request.countryCD = params.get("countryCD");
            // Models 0 and 1 never put areaCD, so for them the request sends an empty string.
            request.areaCD = params.containsKey("areaCD") ? params.get("areaCD") : "";

            try {
                // The Lambda call runs off the main thread. doInBackground turns every failure
                // into a null result, so onPostExecute has a single path for errors.
                new AsyncTask<RequestRegisterUser, Void, ResponseRegisterUser>() {

                    @Override
                    protected ResponseRegisterUser doInBackground(RequestRegisterUser... params) {
                        ResponseRegisterUser result = null;
                        try {
                            // A LambdaFunctionException and any other exception are only logged,
                            // and result stays null.
                            result = LambdaHelper.getInterface().RegisterUser(params[0]);
                        } catch (LambdaFunctionException lfe) {
                            Logs.e("Exception" + lfe);
                        } catch (Exception e) {
                            Logs.e("Exception" + e);
                        }

                        return result;
                    }

                    @Override
                    protected void onPostExecute(final ResponseRegisterUser result) {
                        // Sent before any result check, so the PROCESS_START queued at launch is
                        // always followed by a PROCESS_END, whether the outcome is success, an
                        // error code or null.
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                        // null means the call threw. The user sees the no-server toast and the
                        // form stays filled for another try.
                        if (result == null) {
                            MainApp.showToastShort(getString(R.string.register_check_no_server));
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logs.e("ValidateRegisterUserLambdaFunction resultCode : " + result.successCode);
                                // successCode decides the outcome. 0 and 1 share one message, and
                                // 2 and 4 each have their own. 3 completes the sign-up. 201 to 203
                                // show the server's own message text. Any other value shows the
                                // no-server toast. Only code 3 leaves this screen.
                                if (result.successCode == 0) {
                                    MainApp.showToastShort(getString(R.string.btn_register_finish_num_0_1));
                                } else if (result.successCode == 1) {
                                    MainApp.showToastShort(getString(R.string.btn_register_finish_num_0_1));
                                } else if (result.successCode == 2) {
                                    MainApp.showToastShort(getString(R.string.btn_register_finish_num_2));
                                } else if (result.successCode == 3) {
                                    // On success, the credentials are read again from the visible
                                    // fields of the model's layout, not from the request. The
                                    // stored password is therefore the typed one, not the
                                    // ID-prefixed form sent to the server.
                                    String s_tempID;
                                    String s_tempPasswd;

                                    // Read again here because this runs after the network call;
                                    // the model is looked up at this moment rather than captured
                                    // when the request was built.
                                    String userModel = Utils.loadString(LoginRegisters.this.getApplicationContext(), "USER_MODEL");
                                    if ("0".equals(userModel) || "1".equals(userModel)) {
                                        s_tempID = registerID1_1.getText().toString();
                                        s_tempPasswd = registerPW1_1.getText().toString();
                                    } else {

                                        s_tempID = registerID.getText().toString();
                                        s_tempPasswd = registerPW.getText().toString();
                                    }
                                    util.setLoginState("1", "T", s_tempID, s_tempPasswd, s_tempID);
                                    editor.putString("ID", s_tempID);            //로그인 id,pw 를 저장한다.
                                    editor.putString("PW", s_tempPasswd);
                                    editor.putBoolean("Auto_Login_enabled", true);    //자동로그인 체크 유뮤 저장
                                    // commit() writes the three values synchronously, so they are
                                    // saved before LoginMain is started on the next lines.
                                    editor.commit();

                                    Log.e("!!!!!!!1323", "  회원가입" + UserID + UserID + s_tempID);

                                    // Unlike the close button, this starts LoginMain without
                                    // CLEAR_TOP, then finishes this screen so the back key does
                                    // not return to the filled form.
                                    Intent intent = new Intent(LoginRegisters.this, LoginMain.class);
                                    startActivity(intent);
                                    LoginRegisters.this.finish();
                                } else if (result.successCode == 4) {
                                    MainApp.showToastShort(getString(R.string.btn_register_finish_num_4));
                                } else if (result.successCode == 201 || result.successCode == 202 || result.successCode == 203) {
                                    MainApp.showToastShort(result.message);
                                } else {
                                    MainApp.showToastShort(getString(R.string.register_check_no_server));
                                }
                            }
                        });
                    }

                }.execute(request);
            } catch (Exception e) {
                // Reached if creating or launching the task throws. The same no-server toast is
                // shown, and PROCESS_START below is still sent.
                MainApp.showToastShort(getString(R.string.register_check_no_server));
            }
            // Queued right after execute with a 100 ms delay. The matching PROCESS_END comes from
            // onPostExecute and is queued later with the same delay, so it arrives after this
            // message.
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
        }
    }

    /**
     * Returns the current Wi-Fi network name without its surrounding quotes, or an empty string
     * when none is found. WifiManager is asked first. Only if it reports nothing does the active
     * network's extra info serve as the name.
     */
    public String getWiFiSSID(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = "";

        if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
            ssid = wifiInfo.getSSID();
        }
        if (TextUtils.isEmpty(ssid)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The fallback applies only to a connected network. getExtraInfo may return null, and
            // the null check below then passes that null through unchanged.
            if (networkInfo != null && networkInfo.isConnected()) {
                ssid = networkInfo.getExtraInfo();
            }
        }
        if (ssid != null && ssid.length() > 0) {
            // Android reports a UTF-8 SSID inside double quotes. Removing every quote turns an
            // 11-character reported value, such as NR1234567 in quotes, into the 9 characters that
            // NextActivity compares.
            ssid = ssid.replaceAll("\"", "");
        }

        return ssid;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looked up before the request code is checked, so it is also fetched for results that are
        // not handled here.
        LocationManager gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //사용자가 GPS 설정을 켰는지 확인한다
        if (requestCode == GPS_SETTING) {
            // If GPS is still off, nothing more happens: the user stays on this screen without a
            // message and must press the Wi-Fi button again.
            if (gps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                NextActivity();
            }
        }
    }

    /**
     * Shows an instruction dialog before the device search; its positive button decides whether
     * WiFiListActivity opens. The message depends on two things: Android 10 and later versus
     * earlier, and USER_MODEL "4" versus any other model, which gives four texts in all.
     */
    private void NextActivity() {
        String userModel = Utils.loadString(LoginRegisters.this.getApplicationContext(), "USER_MODEL");
        final AlertDialog.Builder alertDialog = Utils.getOSDefaultDialog(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            alertDialog.setTitle(R.string.agree_alert);
            if ("4".equals(userModel)) {
                alertDialog.setMessage(R.string.device_wifi_up_Q_version_2);
            } else {
                alertDialog.setMessage(R.string.device_wifi_up_Q_version_1);
            }

        } else {
            alertDialog.setTitle(R.string.agree_alert);
            if ("4".equals(userModel)) {
                alertDialog.setMessage(R.string.device_wifi_find_content2);
            } else {
                alertDialog.setMessage(R.string.device_wifi_find_content1);
            }
        }
        alertDialog.setPositiveButton(R.string.device_id_next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // On Android 10 and later, WiFiListActivity opens only when the current SSID
                // passes the check below. On earlier versions it opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    String ssid = getWiFiSSID(activity);
                    Log.e("ssid!!!2", ssid);
                    // The SSID must start with "NR" and be exactly 9 characters: NR1234567 passes,
                    // while NR12345 and AB1234567 fail. An empty result from getWiFiSSID fails
                    // too.
                    if (ssid.startsWith("NR") && ssid.length() == 9) {
                        Intent i = new Intent(LoginRegisters.this, WiFiListActivity.class);
                        i.putExtra("status", "regist");
                        startActivity(i);
                    } else {
                        // If the first read fails, the SSID is read once more and checked by the
                        // same rule. The popup appears only when both reads fail.
                        String ssid2 = getWiFiSSID(activity);
                        Log.e("ssid!!!3", ssid2);
                        if (ssid2.startsWith("NR") && ssid2.length() == 9) {
                            Intent i = new Intent(LoginRegisters.this, WiFiListActivity.class);
                            i.putExtra("status", "regist");
                            startActivity(i);
                        } else {
                            // The popup only informs the user. Its one button closes it, and the
                            // user stays on this screen.
                            final AlertDialog.Builder popup = Utils.getOSDefaultDialog(LoginRegisters.this);
                            popup.setTitle(R.string.agree_alert);
                            popup.setMessage(R.string.rc_not_apmode_chcek_rc_status);
                            popup.setPositiveButton(R.string.popup_title_noti, null);
                            popup.setCancelable(false);
                            popup.show();
                        }
                    }
                } else {
                    // Every path into WiFiListActivity passes status "regist" as an extra.
                    Intent i = new Intent(LoginRegisters.this, WiFiListActivity.class);
                    i.putExtra("status", "regist");
                    startActivity(i);
                }
            }
        });
        // Cancel closes the dialog and does nothing else. setCancelable(false) stops the back key
        // and outside taps from closing it, so one of the two buttons must be chosen.
        alertDialog.setNegativeButton(R.string.cancle, null);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
