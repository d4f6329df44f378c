/*
 * Runs the login screen: it restores saved credentials from the "setting" preferences, checks the
 * typed ID and password, and then signs in through two chained Lambda calls. requestSocket fetches
 * gateway socket info and stores it, and only its completion calls requestLogin. requestLogin
 * sends ConfirmSignIn; on success code 3 it registers the push token through setUpdateSmartPhone
 * and opens DeviceState. The userid and password fields are re-read from the text views before
 * each request. Each server call is bracketed by PROCESS_START and PROCESS_END messages on
 * m_CommonHandler. Auto-login starts the same chain from onCreate without waiting for a tap.
 */
package com.kd.SmartTok.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.common.PermissionActivity;
import com.kd.SmartTok.aws.helper.CognitoHelper;
import com.kd.SmartTok.aws.helper.LambdaHelper;
import com.kd.SmartTok.aws.message.lambda.RequestConfirmSignIn;
import com.kd.SmartTok.aws.message.lambda.RequestDummySocketInfo;
import com.kd.SmartTok.aws.message.lambda.RequestUpdateSmartPhone;
import com.kd.SmartTok.aws.message.lambda.ResponseConfirmSignIn;
import com.kd.SmartTok.aws.message.lambda.ResponseDummySocketInfo;
import com.kd.SmartTok.aws.message.lambda.ResponseUpdateSmartPhone;
import com.kd.SmartTok.common.BackPressCloseHandler;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.NwUtil;
import com.kd.SmartTok.utils.Utils;

import java.util.HashMap;

/**
 * Activity that keeps one preferences editor and the current credentials as shared state, used by
 * the button handlers and by the async result callbacks, which all run on the main thread.
 */
public class LoginMain extends PermissionActivity {
    /**
     * Overwritten from the ID view by id_check, requestSocket and requestLogin, so any earlier
     * value is always replaced before a request is built.
     */
    private String userid;
    /**
     * Holds the typed password until success code 3, after which requestLogin replaces it with the
     * userid-prefixed form that was sent to the server.
     */
    private String password;
    private String EncodingUserid;
    /**
     * Filled from the ConfirmSignIn result and read by setUpdateSmartPhone, so it must be assigned
     * before that method is called.
     */
    private int userSequence;
    private NwUtil util;
    private BackPressCloseHandler backPressCloseHandler;
    private String cacheUserid;
    private String cacheUserpw;
    EditText txtUserid;
    EditText txtUserPasword;
    Button Auto_LogIn;
    private boolean bCheckClick01 = true;
    private MyGlobals Globals;
    public static Context loginMainContext;

    /**
     * Every method here writes through the single editor, so each commit() flushes all changes
     * pending from any caller, not just its own.
     */
    SharedPreferences setting;
    SharedPreferences.Editor editor;
    String versionCD;

    /**
     * Decor view of the window; Utils.getText uses it to look up the ID and password fields by
     * resource id.
     */
    public View sView = null;
    /**
     * Assigned in requestLogin just before its versionName is read into the sign-in request.
     */
    PackageInfo pi = null;
    Dialog waitDialog;

    /**
     * Cognito callback. On success it stores the session and device in CognitoHelper, records the
     * logged-in state and opens DeviceState, the same ending as success code 3 in requestLogin.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            Log.e("authenticationHandler", " -- Auth Success");
            CognitoHelper.setCurrSession(userSession);
            CognitoHelper.newDevice(newDevice);
            // The first argument reuses whatever "autoLogin" value the NwUtil login cache already
            // holds, so this call does not change that setting.
            util.setLoginState(((String) util.LoginCacheRead().get("autoLogin")), "T", userid, password, userid);
            Utils.saveString(getApplicationContext(), "USER_ID", userid);
            Intent intent = new Intent(LoginMain.this, DeviceState.class);
            intent.putExtra("UserID", userid);
            intent.putExtra("Password", password);
            startActivity(intent);
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String username) {
            // Builds the credentials from the userid and password fields rather than from the
            // username argument, so those fields must be current when authentication starts.
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(userid, password, null);
            authenticationDetails.setAuthenticationType("USER_PASSWORD");
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            authenticationContinuation.continueTask();
        }

        @Override
        public void onFailure(Exception exception) {
            // Failures are only logged; no message is shown on screen and the user stays on this
            // activity.
            Log.e("authenticationHandler", " Sign-in failed: " + CognitoHelper.formatException(exception));
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
            // Challenges are recognised but not handled
            if ("NEW_PASSWORD_REQUIRED".equals(continuation.getChallengeName())) {
            } else if ("SELECT_MFA_TYPE".equals(continuation.getChallengeName())) {
            }
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
        }
    };

    /**
     * Builds the screen, restores stored credentials and, when auto-login is enabled and both
     * values are present, starts the sign-in chain at once.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("LoginMain", "onCreate");
        setContentView(R.layout.a_login_main);
        Globals = MyGlobals.getInstance();
        sView = getWindow().getDecorView();
        util = new NwUtil(this);
        // Stores the Firebase token under AWS_TOKEN; setUpdateSmartPhone later reads it from there
        // and sends it to the server.
        Utils.saveString(getApplicationContext(), "AWS_TOKEN", FirebaseInstanceId.getInstance().getToken());

        LinearLayout llLayout = findViewById(R.id.lly_login_main);
        llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard 100 ms after a tap on the background. Any exception is
                // swallowed, for example when no view has focus and getCurrentFocus returns null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager manager =  (InputMethodManager) LoginMain.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                        }catch (Exception e){

                        }
                    }
                }, 100);//딜레이 타임 조절
            }
        });

        backPressCloseHandler = new BackPressCloseHandler(this);
        Auto_LogIn = (Button) findViewById(R.id.btn_autoLogin);
        txtUserid = (EditText) findViewById(R.id.txt_userid);
        txtUserPasword = (EditText) findViewById(R.id.txt_password);

        setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = setting.edit();

        userid = txtUserid.getText().toString();
        password = txtUserPasword.getText().toString();

        // Both fields accept only what Utils.filterAlphaNum lets through.
        txtUserid.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        txtUserPasword.setFilters(new InputFilter[]{Utils.filterAlphaNum});
        txtUserPasword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Enter triggers validation, so a single key press produces
                // one id_check rather than two. Returning true consumes the event.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    id_check();

                    return true;
                }

                return false;
            }
        });

        // Fallback text, shown only when the package lookup below throws NameNotFoundException.
        String version = "2.0.0";
        try {
            version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView tvVersion = (TextView) findViewById(R.id.Version);
        tvVersion.setText(String.format(this.getString(R.string.main_version), version));

        //입력란 초기화
        txtUserid.setText(null);
        txtUserPasword.setText(null);

        //SharedPreferences에 저장된 로그인 기록 불러오기
        String S_id = setting.getString("ID", "");
        // Missing keys give empty strings, so a first launch shows empty fields.
        String S_pw = setting.getString("PW", "");
        txtUserid.setText(S_id);
        txtUserPasword.setText(S_pw);

        //자동로그인 ID,PW 초기화
        MyGlobals.ID2 = null;
        MyGlobals.PW2 = null;

        // Auto-login branch. The flag is written by login_click, btnClick and requestLogin.
        if (setting.getBoolean("Auto_Login_enabled", false)) {
            // 자동로그인 버튼 선택
            Auto_LogIn.setSelected(true);

            String S_ID2 = setting.getString("ID", "");
            String S_PW2 = setting.getString("PW", "");

            txtUserid.setText(S_ID2);
            txtUserPasword.setText(S_PW2);

            // This path calls requestSocket directly and skips the 4 to 12 length checks in
            // id_check. It only requires that both stored strings are non-empty.
            if (!TextUtils.isEmpty(S_ID2) && !TextUtils.isEmpty(S_PW2)) {
                requestSocket();
            }
        }

        findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The target address comes from the login_txt_2 string resource and is opened by
                // any app that handles ACTION_VIEW.
                intent.setData(Uri.parse(LoginMain.this.getString(R.string.login_txt_2)));
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on every return to this screen. It clears the cached model, room type and home state so
     * that values from a previous session are not reused; requestSocket writes ROOM_TYPE again on
     * the next login.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.saveString(getApplicationContext(), "USER_MODEL", null);
        Utils.saveString(getApplicationContext(), "ROOM_TYPE", null);
        BaseActivity.homeStates = null;
        String logoutStr = getIntent().getStringExtra("logout_data");
        // A logout extra clears both fields and unselects the auto-login button, but leaves the
        // stored "setting" preferences as they are. Removing the extra means a later onResume on
        // the same intent does not clear again.
        if ("logout_data".equals(logoutStr)) {
            txtUserid.setText(null);
            txtUserPasword.setText(null);
            getIntent().removeExtra("logout_data");
            Auto_LogIn.setSelected(false);
            Logs.e("logout_data true");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back handling is delegated to BackPressCloseHandler, which was built with this activity
        // in onCreate.
        backPressCloseHandler.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * First step of sign-in. It takes the ID from the view and asks the DummySocketInfo Lambda for
     * room type and gateway address. In onPostExecute it saves these under ROOM_TYPE,
     * GATEWAY_SERVER_IP and GATEWAY_SERVER_PORT, then calls requestLogin.
     */
    private void requestSocket() //Request Login Socket Info -> Login
    {
        userid = Utils.getText(sView, R.id.txt_userid);

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("UserID", userid);

        final RequestDummySocketInfo request = new RequestDummySocketInfo();
        request.userID = map.get("UserID");

        AsyncTask<RequestDummySocketInfo, Void, ResponseDummySocketInfo> dummySocketTask = new AsyncTask<RequestDummySocketInfo, Void, ResponseDummySocketInfo>() {
            @Override
            protected ResponseDummySocketInfo doInBackground(RequestDummySocketInfo... params) {

                try {
                    // Any LambdaFunctionException or other exception becomes a null result, which
                    // onPostExecute turns into a no-server toast that also stops the chain before
                    // requestLogin.
                    return LambdaHelper.getInterface().DummySocketInfo(params[0]);
                } catch (LambdaFunctionException lfe) {
                    Logs.e("Failed to invoke echo" + lfe);
                    return null;
                } catch (Exception e) {
                    Logs.e("Exception" + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final ResponseDummySocketInfo result) { //Result - Response Socket Information and Making of Login Socket Information

                // PROCESS_END is posted before the null check, so the busy state closes on both
                // success and failure.
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

                if (result == null) {
                    MainApp.showToastShort(getString(R.string.register_check_no_server));
                    return;
                }

                Logs.e("Socket Info result " + result.roomType + "|" + result.gatewayServerIP + "|" + result.gatewayServerPort);

                String[] socketArray = {"ROOM_TYPE", "GATEWAY_SERVER_IP", "GATEWAY_SERVER_PORT"};

                for (int i = 0; i < socketArray.length; i++) {
                    String key = socketArray[i];
                    Utils.saveString(getApplicationContext(), key, null);
                }
                Logs.e("Socket Info Key " + socketArray[0] + "   Item : " + result.roomType);
                Utils.saveString(getApplicationContext(), socketArray[0], result.roomType);
                Utils.saveString(getApplicationContext(), socketArray[1], result.gatewayServerIP);
                Utils.saveString(getApplicationContext(), socketArray[2], result.gatewayServerPort);

                requestLogin();
            }
        }.execute(request);

        // PROCESS_START is queued with the same 100 ms delay, right after the task starts.
        // PROCESS_END can only be posted once the network call finishes, so it always arrives
        // later.
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

    }

    /**
     * Second step of sign-in. It saves the current fields and auto-login state to preferences
     * before sending anything, so the credentials are stored even when the server rejects them. It
     * then sends ConfirmSignIn and dispatches on successCode.
     */
    private void requestLogin() {

        userid = Utils.getText(sView, R.id.txt_userid);
        password = Utils.getText(sView, R.id.txt_password);

        try {
            if (setting != null && editor != null) {
                // Values are trimmed before storing, while the userid and password fields keep the
                // untrimmed text from Utils.getText.
                if (txtUserid != null) editor.putString("ID", txtUserid.getText().toString().trim());
                if (txtUserPasword != null)
                    editor.putString("PW", txtUserPasword.getText().toString().trim());
                if (Auto_LogIn != null)
                    editor.putBoolean("Auto_Login_enabled", Auto_LogIn.isSelected());
                editor.commit();
            }
        } catch (Exception ex) {
        }

        // The same credentials also go into the Utils store under ID and PW, separately from the
        // "setting" file.
        Utils.saveString(getApplicationContext(), "ID", userid);
        Utils.saveString(getApplicationContext(), "PW", password);

        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("UserID", userid);
        // The password field of the request is the ID followed by the password. For example, ID
        // "abcd" and password "1234" send "abcd1234".
        map.put("Passwd", userid + password);
        // AutoLogin and smartphoneID are always the constants "1" and "2", whatever the button
        // state.
        map.put("AutoLogin", "1");
        map.put("BundleVersion", pi.versionName);
        map.put("smartphoneID", "2");

        final RequestConfirmSignIn request = new RequestConfirmSignIn();
        request.userID = map.get("UserID");
        request.password = map.get("Passwd");
        request.autoLogin = map.get("AutoLogin");
        request.bundleVersion = map.get("BundleVersion");
        request.smartphoneID = map.get("smartphoneID");
        Log.e("signin data", userid + ',' + pi.versionName);

        AsyncTask<RequestConfirmSignIn, Void, ResponseConfirmSignIn> confirmSignInTask = new AsyncTask<RequestConfirmSignIn, Void, ResponseConfirmSignIn>() {
            @Override
            protected ResponseConfirmSignIn doInBackground(RequestConfirmSignIn... params) {

                try {
                    return LambdaHelper.getInterface().ConfirmSignIn(params[0]);
                } catch (LambdaFunctionException lfe) {
                    return null;
                } catch (Exception e) {
                    Logs.e("Exception" + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final ResponseConfirmSignIn result) {

                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

                // A null result means the Lambda call threw, and it gets the generic error alert.
                if (result == null) {
                    alert(getString(R.string.loginMain_error_alert));
                    return;
                }

                //로그인 오류구현부분
                if (result.successCode == 0) {
                    MainApp.showToastShort(getString(R.string.loginMain_error00));
                } else if (result.successCode == 1) {
                    MainApp.showToastShort(getString(R.string.loginMain_error01));
                } else if (result.successCode == 2) {
                    MainApp.showToastShort(getString(R.string.loginMain_error02));
                } else if (result.successCode == 4) {
                    MainApp.showToastShort(getString(R.string.loginMain_error04));
                } else if (result.successCode == 3) { // 성공

                    Gson gson = new Gson();
                    Logs.e("ConfirmSignIn result : " + gson.toJson(result));

                    // userSequence is stored before setUpdateSmartPhone runs, because that method
                    // reads the field to build its request.
                    userSequence = result.userSequence;
                    // The token update runs asynchronously, and DeviceState is started below
                    // without waiting for its result.
                    setUpdateSmartPhone();

                    // From here on, the password field holds the same userid-prefixed value that
                    // was sent, and that value is passed to the login cache and to DeviceState.
                    password = userid + password;
                    util.setLoginState(((String) util.LoginCacheRead().get("autoLogin")), "T", userid, password, userid);
                    Utils.saveString(getApplicationContext(), "USER_ID", userid);
                    Intent intent = new Intent(LoginMain.this, DeviceState.class);
                    intent.putExtra("UserID", userid);
                    intent.putExtra("Password", password);
                    startActivity(intent);

                } else if (result.successCode == 9) {
                    MainApp.showToastShort(getString(R.string.loginMain_error09));
                } else if (result.successCode == 202) {
                    String message;
                    // The server's message is preferred; the loginMain_error202 resource is used
                    // only when the response has none.
                    if (result.message != null) {
                        message = result.message;
                    } else {
                        message = getString(R.string.loginMain_error202);
                    }
                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(LoginMain.this);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog cannot be dismissed by back or outside touches, so the user must
                    // press OK.
                    builder.setCancelable(false);
                    builder.show();
                } else if (result.successCode == 203) {
                    MainApp.showToastShort(getString(R.string.loginMain_error203));
                } else if (result.successCode == 210 || result.successCode == 201) {
                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(LoginMain.this);
                    builder.setTitle(R.string.remotesetting_new_version_title);
                    builder.setMessage(R.string.remotesetting_new_version_content);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK opens the market page through ACTION_VIEW. It then broadcasts the
                            // com.n_SmartTok.appfinish action so that receivers can close, and
                            // finishes this activity.
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.kd.SmartTok");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);

                            Intent intent1 = new Intent("com.n_SmartTok.appfinish");
                            sendBroadcast(intent1);

                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();

                } else {
                    alert(getString(R.string.loginMain_error_alert));
                }
            }

        }.execute(request);
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
    }

    /**
     * Sends the stored push token and user sequence to the UpdateSmartPhone Lambda with phone type
     * 1. Success code 200 finishes LoginMain so it is not left on the back stack; other codes
     * leave it open.
     */
    private void setUpdateSmartPhone() {

        Log.e("userSequence", userSequence + "");

        String token = Utils.loadString(getApplicationContext(), "AWS_TOKEN"); //get Token from Shared Preference

        final RequestUpdateSmartPhone updatePhoneKeyRequest = new RequestUpdateSmartPhone(); // Update Phone Key Request
        updatePhoneKeyRequest.userSequence = userSequence;
        updatePhoneKeyRequest.smartPhoneKey = token; //update Token
        updatePhoneKeyRequest.smartPhoneType = 1;
        Log.e("UpdateSmartPhone!!", "send :" + userSequence + "," + token);

        AsyncTask<RequestUpdateSmartPhone, Void, ResponseUpdateSmartPhone> UpdateSmartPhoneKeyTask = new AsyncTask<RequestUpdateSmartPhone, Void, ResponseUpdateSmartPhone>() {
            @Override
            protected ResponseUpdateSmartPhone doInBackground(RequestUpdateSmartPhone... params) {

                try {
                    return LambdaHelper.getInterface().UpdateSmartPhone(params[0]);
                } catch (LambdaFunctionException lfe) {
                    return null;
                } catch (Exception e) {
                    Logs.e("Exception" + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final ResponseUpdateSmartPhone result) {

                // A null result covers every exception in doInBackground and only shows the
                // no-server toast. The login that has already moved on to DeviceState is not
                // undone.
                if (result == null) {
                    MainApp.showToastShort(getString(R.string.register_check_no_server));
                    return;
                }

                Gson gson = new Gson();
                Logs.e("UpdateSmartPhone result : " + gson.toJson(result));

                Log.e("result", result.isSuccess + ",");

                if (result.successCode == 200) {
                    finish();
                }
            }

        }.execute(updatePhoneKeyRequest);
    }

    /**
     * Login button handler. It validates the input and may start the sign-in chain, then stores or
     * wipes the credentials depending on the auto-login button state.
     */
    public void login_click(View v) {

        // id_check only queues the async requests, and their callbacks run after this method
        // returns. So requestLogin's own preference writes always come after the commits below.
        id_check();

        String checkid = txtUserid.getText().toString();
        String checkpw = txtUserPasword.getText().toString();

        if (Auto_LogIn.isSelected() == true) //자동로그인 선택
        {
            //아이디와 암호 캐시저장
            Utils.saveString(getApplicationContext(), "LOGIN_ID", checkid);
            Utils.saveString(getApplicationContext(), "LOGIN_PW", checkpw);

            //ID,PW에 editText의 값 저장
            editor.putString("ID", checkid);
            editor.putString("PW", checkpw);
            editor.putBoolean("Auto_Login_enabled", true);
            editor.commit();

        } else {
            // clear() removes every key in "setting", including the saved ID, PW and the
            // auto-login flag, not just the flag.
            editor.clear();
            editor.commit();


        }
    }

    /**
     * Reads both fields and accepts each only when it is non-empty and 4 to 12 characters long.
     * For example, "abc" (3) and "abcdefghijklm" (13) are rejected with a toast. Only when both
     * pass does it call requestSocket.
     */
    public void id_check() {

        userid = Utils.getText(sView, R.id.txt_userid);
        password = Utils.getText(sView, R.id.txt_password);

        // 아이디 입력 제한
        if (Utils.isNull(userid)) {
            MainApp.showToastShort(getString(R.string.loginMain_no_id));
        } else if (userid.length() < 4 || userid.length() > 12) {

            MainApp.showToastShort(getString(R.string.register_login_length));
        } else //아이디가 4이상 12이하런 해당 두조건이 거짓이면,
        {
            if (Utils.isNull(password)) // 비밀번호 입력 제한
            {
                MainApp.showToastShort(getString(R.string.loginMain_no_pw));

            } else if (password.length() < 4 || password.length() > 12) //길이가 4미만이거나 12초과시
            {
                MainApp.showToastShort(getString(R.string.register_login_pw_length_4));
            } else {
                requestSocket();
            }
        }
    }

    /**
     * Shared onClick target. The three navigation buttons open LoginModel with one of the
     * "member", "id" or "deivce" extras set to its own name and the others empty. The key spelling
     * "deivce" must match whatever LoginModel reads.
     */
    public void btnClick(View view) {

        if (view == null)
            return;

        // 회원가입 버튼
        if (view.getId() == R.id.btn_member_register) {
            Intent intent = new Intent(this, LoginModel.class);
            intent.putExtra("member", "member");
            intent.putExtra("id", "");
            intent.putExtra("deivce", "");
            startActivity(intent);

            // 아이디 비밀번호 찾기 버튼
        } else if (view.getId() == R.id.btn_idpw_find) {
            Intent intent = new Intent(this, LoginModel.class);
            intent.putExtra("member", "");
            intent.putExtra("id", "id");
            intent.putExtra("deivce", "");
            startActivity(intent);

            // 스마트폰 등록 및 로봇 연결 버튼
        } else if (view.getId() == R.id.btn_device_update) {
            Intent intent = new Intent(this, LoginModel.class);
            intent.putExtra("member", "");
            intent.putExtra("id", "");
            intent.putExtra("deivce", "deivce");
            startActivity(intent);

            // 자동로그인 버튼
        } else if (view.getId() == R.id.btn_autoLogin) {
            // The auto-login branch reads the selection before flipping it. A selected button,
            // which is being turned off, wipes the preferences; an unselected one, being turned
            // on, saves the current text with the flag set to true.
            String autoLoginId2 = txtUserid.getText().toString();
            String autoLoginPw2 = txtUserPasword.getText().toString();

            if (Auto_LogIn.isSelected() == true) //자동로그인 선택
            {
                editor.clear();
                editor.commit();
            } else {
                //아이디와 암호 캐시저장
                Utils.saveString(getApplicationContext(), "LOGIN_ID", autoLoginId2);
                Utils.saveString(getApplicationContext(), "LOGIN_PW", autoLoginPw2);

                //ID,PW에 editText의 값 저장
                editor.putString("ID", autoLoginId2);
                editor.putString("PW", autoLoginPw2);
                editor.putBoolean("Auto_Login_enabled", true);
                editor.commit();
            }

            // 자동로그인 버튼 선택여부
            Auto_LogIn.setSelected(!Auto_LogIn.isSelected());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String logoutStr = intent.getStringExtra("logout_data");
        Logs.e("logout_data : " + logoutStr);

        txtUserid.setText(setting.getString("ID", ""));
        txtUserPasword.setText(setting.getString("PW", ""));
        setIntent(intent); // onResume applies the logout flag and removes it
        Auto_LogIn.setSelected(setting.getBoolean("Auto_Login_enabled", false));
        Logs.e("LoginMain = onNewIntent");
    }

}
