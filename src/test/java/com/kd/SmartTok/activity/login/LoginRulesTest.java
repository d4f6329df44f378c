/*
 * Pins down the rules each login-side screen keeps before and after it sends a request: which
 * toast each bad input gets and in which order fields are checked, which StandInCloud refusals map
 * to which message, and how WiFiListActivity and APListActivity filter, wait and fail. The field
 * checks are table-driven: assertToasts, assertForm and assertAnswer fill the fields from one row,
 * run the action and expect exactly one message. ShadowToast is reset between rows so a stale
 * toast never passes. Each row usually fixes the field the previous message was about, so the
 * expected messages also prove the check order.
 */
package com.kd.SmartTok.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.common.Constants;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ApModeServer;
import standin.StandInBroker;
import standin.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.kd.SmartTok.TestSupport.confirm;
import static com.kd.SmartTok.TestSupport.runUntil;

/** Rules of the sign-in and account screens: the checks before each request, the answers and the Wi-Fi set-up's failures. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private static final String BOILER = "a1b2c3d4e5f60001";
    private static final String OTHER_BOILER = "a1b2c3d4e5f60002";
    /**
     * Added in one test but linked to no account.
     */
    private static final String FREE_BOILER = "a1b2c3d4e5f60003";
    /**
     * Matches no boiler added in any test, for the unknown-device answers.
     */
    private static final String UNKNOWN_BOILER = "ffffffffffff0000";
    private final Context app = RuntimeEnvironment.getApplication();
    private ApModeServer ap;

    @Before
    public void world() {
        // Granted before each test so that no screen here starts without the location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandInCloud.reset();
        StandInBroker.reset();
        MyGlobals.DEVICE_ID = null;
    }

    @After
    public void stopAp() {
        if (ap != null) ap.stop();
    }

    // ---- LoginMain

    @Test
    public void signInChecksTheIdThenThePasswordBeforeAskingTheCloud() {
        LoginMain main = TestSupport.start(LoginMain.class, new Intent());
        Runnable login = () -> main.login_click(null);
        // Limits read from the rows: an id of 3 or 13 characters is refused while 5 passes, and a
        // password of 3 or 13 gets the 4-character message. StandInCloud is empty, so every
        // message here comes from a check made before any request.
        assertToasts(main, login,
                "abc", "", R.string.register_login_length,          // the id is checked before the password
                "abcdefghijklm", "pass12", R.string.register_login_length,
                "user1", "", R.string.loginMain_no_pw,
                "user1", "abc", R.string.register_login_pw_length_4,
                "user1", "abcdefghijklm", R.string.register_login_pw_length_4);

        // Enter on the password field runs the same checks; only its key-down does
        EditText password = main.findViewById(R.id.txt_password);
        // Key-down of Enter on the password field gives the same toast as the login button.
        assertToasts(main, () -> password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)),
                "user1", "abc", R.string.register_login_pw_length_4);
        ShadowToast.reset();
        // Key-up alone must show no toast and start nothing.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestSupport.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signInAnswersUnknownIdNoBoilerAndARequiredNewVersion() {
        StandInCloud.addBoiler(BOILER, "002", true);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        StandInCloud.addAccount("user2", "pass12", "김철수", "01099998888", "c@d.com", null);
        LoginMain main = TestSupport.start(LoginMain.class, new Intent());

        // nobody1 is unknown to StandInCloud and gets error01; user2 exists without a boiler and
        // gets error02.
        assertEquals(app.getString(R.string.loginMain_error01), signIn(main, "nobody1"));
        assertEquals(app.getString(R.string.loginMain_error02), signIn(main, "user2"));
        // Neither refusal starts an activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A required version set in StandInCloud turns an otherwise good sign-in into the
        // new-version dialog.
        StandInCloud.forceAppVersion = "9.0";
        type(main, R.id.txt_userid, "user1");
        type(main, R.id.txt_password, "pass12");
        main.login_click(null);
        String newVersion = app.getString(R.string.remotesetting_new_version_content);
        runUntil("new-version dialog", () -> newVersion.equals(TestSupport.dialogMessage()));
        // Its OK opens the app's store page with ACTION_VIEW, broadcasts ACTION_APP_FINISH and
        // finishes LoginMain.
        confirm();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.kd.SmartTok", store.getDataString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.ACTION_APP_FINISH.equals(i.getAction())));
        assertTrue(main.isFinishing());
    }

    @Test
    public void modelScreenOpenedForOneFlowOpensThatFlow() {
        // only the find-id extra, no member extra: the model button still opens the find screen
        LoginModel model = TestSupport.start(LoginModel.class, new Intent().putExtra("id", "id"));
        model.findViewById(R.id.model1).performClick();
        TestSupport.follow(model, LoginFind.class);
    }

    // ---- LoginRegisters

    @Test
    public void registerFormOfModelsZeroAndOneChecksEachFieldInOrder() {
        Utils.saveString(app, "USER_MODEL", "1");
        LoginRegisters reg = TestSupport.start(LoginRegisters.class, new Intent());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.lly_v1).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.lly_v2).getVisibility());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.wifilabel3).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.memberlabel7).getVisibility());

        // The field order matches the row columns; the order of checks shows in the messages.
        int[] fields = {R.id.registerID1_1, R.id.registerPW1_1, R.id.registerPWOK1_1, R.id.register_device_1,
                R.id.registerUname1_1, R.id.registerHP1_1, R.id.registerEmail1_1};
        Runnable finish = () -> reg.findViewById(R.id.btn_finish1_1).performClick();
        // Check order read from the rows: id present, id length, password present, confirmation
        // present, both lengths, match, device present, device length of exactly 16 (15 and 17 are
        // refused), name, phone, e-mail present, then e-mail form. "0101234" passes as a phone,
        // and "c@d" is still refused as an e-mail.
        assertForm(reg, fields, finish,
                row("", "", "", "", "", "", ""), R.string.register_id,
                row("abc", "", "", "", "", "", ""), R.string.register_login_length,
                row("abcdefghijklm", "", "", "", "", "", ""), R.string.register_login_length,
                row("user1", "", "", "", "", "", ""), R.string.register_pw,
                row("user1", "pass1", "", "", "", "", ""), R.string.register_pwok,   // both entered before any length check
                row("user1", "pass1", "pass1", "", "", "", ""), R.string.register_login_pw_length,
                row("user1", "pass12", "pass1234567890", "", "", "", ""), R.string.register_login_pw_length,
                row("user1", "pass12", "pass13", "", "", "", ""), R.string.register_login_pw_disaccond,
                row("user1", "pass12", "pass12", "", "", "", ""), R.string.register_did,
                row("user1", "pass12", "pass12", "a1b2c3d4e5f6000", "", "", ""), R.string.product_length,
                row("user1", "pass12", "pass12", BOILER + "1", "", "", ""), R.string.product_length,
                row("user1", "pass12", "pass12", BOILER, "", "", ""), R.string.register_uname,
                row("user1", "pass12", "pass12", BOILER, "김철수", "", ""), R.string.register_hp,
                row("user1", "pass12", "pass12", BOILER, "김철수", "0101234", ""), R.string.register_email,
                row("user1", "pass12", "pass12", BOILER, "김철수", "0101234", "c@d"), R.string.register_no_email);
        // No row gets past the checks, so no account is created.
        assertNull(StandInCloud.account("user1"));
    }

    @Test
    public void registerFormOfModelsTwoToFourChecksTheDeviceIdFirst() {
        StandInCloud.addBoiler(BOILER, "002", false);
        Utils.saveString(app, "USER_MODEL", "4");
        LoginRegisters reg = TestSupport.start(LoginRegisters.class, new Intent());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.lly_v2).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.lly_v1).getVisibility());

        int[] fields = {R.id.register_device, R.id.registerID, R.id.registerPW, R.id.registerPWOK,
                R.id.registerUname, R.id.registerHP, R.id.registerEmail};
        Runnable finish = () -> reg.findViewById(R.id.btn_finish).performClick();
        // Here the device field is refused first even with every other field valid. Each password
        // field's length is checked as soon as it is present, and "c@" is refused as an e-mail.
        assertForm(reg, fields, finish,
                row("", "user1", "pass12", "pass12", "김철수", "0101234", "c@d.com"), R.string.register_did,
                row(BOILER, "", "", "", "", "", ""), R.string.register_id,
                row(BOILER, "abc", "", "", "", "", ""), R.string.register_login_length,
                row(BOILER, "user1", "", "", "", "", ""), R.string.register_pw,
                row(BOILER, "user1", "pass1", "", "", "", ""), R.string.register_login_pw_length,  // before the confirmation
                row(BOILER, "user1", "abcdefghijklm", "", "", "", ""), R.string.register_login_pw_length,
                row(BOILER, "user1", "pass12", "", "", "", ""), R.string.register_pwok,
                row(BOILER, "user1", "pass12", "pass1", "", "", ""), R.string.register_login_pw_length,
                row(BOILER, "user1", "pass12", "pass13", "", "", ""), R.string.register_login_pw_disaccond,
                row(BOILER, "user1", "pass12", "pass12", "", "", ""), R.string.register_uname,
                row(BOILER, "user1", "pass12", "pass12", "김철수", "", ""), R.string.register_hp,
                row(BOILER, "user1", "pass12", "pass12", "김철수", "0101234", ""), R.string.register_email,
                row(BOILER, "user1", "pass12", "pass12", "김철수", "0101234", "c@"), R.string.register_no_email);
        assertNull(StandInCloud.account("user1"));
    }

    @Test
    public void registerFormOfModelsTwoToFourIsLockedUntilTheDeviceIdHasSixteenCharacters() {
        Utils.saveString(app, "USER_MODEL", "2");
        LoginRegisters reg = TestSupport.start(LoginRegisters.class, new Intent());
        // The lock follows the device id's length on every change: 15 characters locked, 16
        // unlocked, back to 15 locked again.
        assertLocked(reg, true);
        type(reg, R.id.register_device, BOILER.substring(0, 15));
        assertLocked(reg, true);
        type(reg, R.id.register_device, BOILER);
        assertLocked(reg, false);
        type(reg, R.id.register_device, BOILER.substring(0, 15));
        assertLocked(reg, true);
    }

    // ---- LoginFind, LoginDeviceUpdate

    @Test
    public void findChangePasswordAndDeviceUpdateCheckTheirFieldsInOrder() {
        Utils.saveString(app, "USER_MODEL", "0");
        LoginFind find = TestSupport.start(LoginFind.class, new Intent());
        // find-id checks the name, then that a device is entered, then its 16-character length (15
        // here).
        assertForm(find, new int[]{R.id.findName, R.id.findDID}, () -> find.findViewById(R.id.btn_find_id).performClick(),
                row("", BOILER), R.string.find_id,
                row("홍길동", ""), R.string.find_did,
                row("홍길동", BOILER.substring(1)), R.string.product_length);

        int[] change = {R.id.changeID, R.id.changeName, R.id.changeDID, R.id.changePW, R.id.changePWOK};
        // The password change checks the id, id length, name, device, device length (17 here), new
        // password, confirmation, then both lengths, then the match.
        assertForm(find, change, () -> find.findViewById(R.id.btn_change_pw).performClick(),
                row("", "홍길동", BOILER, "pass12", "pass12"), R.string.register_id,
                row("abc", "홍길동", BOILER, "pass12", "pass12"), R.string.register_login_length,
                row("user1", "", BOILER, "pass12", "pass12"), R.string.register_uname,
                row("user1", "홍길동", "", "pass12", "pass12"), R.string.find_did,
                row("user1", "홍길동", BOILER + "0", "pass12", "pass12"), R.string.product_length,
                row("user1", "홍길동", BOILER, "", "pass12"), R.string.find_pw,
                row("user1", "홍길동", BOILER, "pass1", ""), R.string.register_pwok,
                row("user1", "홍길동", BOILER, "pass1", "pass1"), R.string.register_login_pw_length,
                row("user1", "홍길동", BOILER, "pass12", "abcdefghijklm"), R.string.register_login_pw_length,
                row("user1", "홍길동", BOILER, "pass12", "pass13"), R.string.register_login_pw_disaccond);

        Utils.saveString(app, "USER_MODEL", "1");
        LoginDeviceUpdate update = TestSupport.start(LoginDeviceUpdate.class, new Intent());
        // Device update checks the id, id length, password and its length, then the device and its
        // length; "pass", at 4 characters, passes.
        assertForm(update, new int[]{R.id.registerID, R.id.registerPW, R.id.registerUname},
                () -> update.findViewById(R.id.btn_finish).performClick(),
                row("", "pass", BOILER), R.string.register_id,
                row("abcdefghijklm", "pass", BOILER), R.string.register_login_length,
                row("user1", "", BOILER), R.string.register_pw,
                row("user1", "abc", BOILER), R.string.register_login_pw_length_4,   // 4 to 12 here, not 6 to 12
                row("user1", "pass", ""), R.string.register_did,
                row("user1", "pass", BOILER.substring(1)), R.string.product_length);
        // No row gets as far as the confirm dialog that a valid form shows first.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void findChangePasswordAndDeviceUpdateShowTheCloudsRefusals() {
        // BOILER goes to user1, OTHER_BOILER to user2 and FREE_BOILER to no one, giving each
        // refusal below its case.
        StandInCloud.addBoiler(BOILER, "002", false);
        StandInCloud.addBoiler(OTHER_BOILER, "002", false);
        StandInCloud.addBoiler(FREE_BOILER, "002", false);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        StandInCloud.addAccount("user2", "pass34", "김철수", "01099998888", "c@d.com", OTHER_BOILER);

        Utils.saveString(app, "USER_MODEL", "0");
        LoginFind find = TestSupport.start(LoginFind.class, new Intent());
        int[] findFields = {R.id.findName, R.id.findDID};
        Runnable findId = () -> find.findViewById(R.id.btn_find_id).performClick();
        // Find-id refusals: an unknown device, a device with no account, and a name that is not
        // the linked account's.
        assertAnswer(find, findFields, findId, row("홍길동", UNKNOWN_BOILER), R.string.login_find_check_no_pid);
        assertAnswer(find, findFields, findId, row("홍길동", FREE_BOILER), R.string.device_update_vooked_id);
        assertAnswer(find, findFields, findId, row("김철수", BOILER), R.string.login_find_check_uid);

        int[] changeFields = {R.id.changeID, R.id.changeName, R.id.changeDID, R.id.changePW, R.id.changePWOK};
        Runnable changePw = () -> find.findViewById(R.id.btn_change_pw).performClick();
        assertAnswer(find, changeFields, changePw, row("user1", "홍길동", UNKNOWN_BOILER, "newpw9", "newpw9"),
                R.string.register_check_no_pid);
        assertAnswer(find, changeFields, changePw, row("user1", "김철수", BOILER, "newpw9", "newpw9"),
                R.string.login_find_check_uid);
        // Neither refused change touched the stored password, "user1" + "pass12".
        assertEquals("user1pass12", StandInCloud.account("user1").password);

        Utils.saveString(app, "USER_MODEL", "1");
        LoginDeviceUpdate update = TestSupport.start(LoginDeviceUpdate.class, new Intent());
        int[] fields = {R.id.registerID, R.id.registerPW, R.id.registerUname};
        // Every update click shows a confirm dialog first, so the action confirms it before the
        // answer is awaited.
        Runnable change = () -> {
            update.findViewById(R.id.btn_finish).performClick();
            confirm();
        };
        // Refusals by case: unknown id, wrong password, unknown device, the device already linked
        // to this account, and a device linked to another account.
        assertAnswer(update, fields, change, row("nobody1", "pass12", FREE_BOILER), R.string.btn_device_update_finish_num_1);
        assertAnswer(update, fields, change, row("user1", "pass99", FREE_BOILER), R.string.btn_device_update_finish_num_2);
        assertAnswer(update, fields, change, row("user1", "pass12", UNKNOWN_BOILER), R.string.btn_device_update_finish_num_4);
        assertAnswer(update, fields, change, row("user1", "pass12", BOILER), R.string.btn_device_update_finish_num_5);
        assertAnswer(update, fields, change, row("user1", "pass12", OTHER_BOILER), R.string.device_update_already_did);
        // No refused update moved either account's boiler.
        assertEquals(BOILER, StandInCloud.account("user1").deviceID);
        assertEquals(OTHER_BOILER, StandInCloud.account("user2").deviceID);
    }

    // ---- WiFiListActivity, APListActivity

    @Test
    public void wifiListKeepsOnlyBoilerAccessPointsStrongestFirst() {
        // The phone is connected to NR0000002, one of the boilers this scan lists.
        phoneOn("NR0000002");
        // Kept are names starting with NR and nine characters long: NR00003 (7), XR0000004 and
        // NR00000055 (10) drop out, and the rest sort by signal, -40, -55, -70.
        scanSees(ShadowScanResult.newInstance("NR0000001", "02:00:00:00:00:01", "[ESS]", -70, 2412),
                ShadowScanResult.newInstance("NR0000002", "02:00:00:00:00:02", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("NR00003", "02:00:00:00:00:03", "[ESS]", -30, 2412),
                ShadowScanResult.newInstance("XR0000004", "02:00:00:00:00:04", "[ESS]", -20, 2412),
                ShadowScanResult.newInstance("NR00000055", "02:00:00:00:00:05", "[ESS]", -20, 2412),
                ShadowScanResult.newInstance("NR0000006", "02:00:00:00:00:06", "[ESS]", -55, 2412));
        WiFiListActivity found = TestSupport.start(WiFiListActivity.class, new Intent().putExtra("status", "regist"));
        ListView list = found.findViewById(R.id.list_wifi);
        runUntil("scan", () -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("NR0000002", "NR0000006", "NR0000001"), rows(list));
        // The strongest row is also the network the phone is on, so its name fills editSsid and
        // APListActivity starts with it as SSID.
        assertEquals("NR0000002", ((EditText) found.findViewById(R.id.editSsid)).getText().toString());
        assertEquals("NR0000002", shadowOf(found).getNextStartedActivity().getStringExtra("SSID"));
        // a later connectivity change opens no second set-up screen
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertNull(shadowOf(found).getNextStartedActivity());

        // No name has the boiler form: "home" has the wrong prefix and NR12345 has seven
        // characters, so the list stays empty and the no-device dialog shows.
        scanSees(ShadowScanResult.newInstance("home", "02:00:00:00:00:07", "[WPA2-PSK-CCMP][ESS]", -30, 2412),
                ShadowScanResult.newInstance("NR12345", "02:00:00:00:00:08", "[ESS]", -40, 2412));
        WiFiListActivity none = TestSupport.start(WiFiListActivity.class, new Intent().putExtra("status", "regist"));
        String noDevice = app.getString(R.string.rc_not_apmode_chcek_rc_status);
        runUntil("no-device dialog", () -> noDevice.equals(TestSupport.dialogMessage()));
        assertEquals(0, ((ListView) none.findViewById(R.id.list_wifi)).getAdapter().getCount());
        assertEquals("", ((EditText) none.findViewById(R.id.editSsid)).getText().toString());
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void accessPointStepsFailWithTheirMessages() throws Exception {
        // a boiler set up before answers the same id after "productid set": one restart, then the alert
        ap = new ApModeServer().sees("home", "00:11:22:33:44:55", -50, 6, "WPA2-PSK");
        Constants.INC_REQUEST_URL = ap.start(BOILER, true);
        APListActivity again = startSteps("regist");
        String fail = app.getString(R.string.popup_msg_wifi_result_fail);
        runUntil("failure alert", () -> fail.equals(TestSupport.dialogMessage()));
        assertFalse(again.isFinishing());
        assertEquals(0, ((ListView) again.findViewById(R.id.list_wifi)).getAdapter().getCount());
        assertNull(MyGlobals.DEVICE_ID);
        ap.stop();

        // a network that leaves the boiler's reach before the join: the boiler answers "fail"
        ap = new ApModeServer().sees("home", "00:11:22:33:44:55", -50, 6, "WPA2-PSK");
        Constants.INC_REQUEST_URL = ap.start(BOILER);
        APListActivity lost = startSteps("regist");
        pick(lost);
        // ap.loses drops "home" after it was listed, so the join request for it is answered
        // "fail".
        ap.loses("home");
        lost.input.setText("secret");
        // Reset right before confirm, so the toast checked is the one from the join.
        ShadowToast.reset();
        confirm();
        runUntil("join refused", lost::isFinishing);
        assertEquals(fail, ShadowToast.getTextOfLatestToast());
        assertNull(MyGlobals.DEVICE_ID);
        assertNull(ap.joinedSsid());

        // a secured network needs its password: an empty one closes the screen without joining
        ap.sees("home", "00:11:22:33:44:55", -50, 6, "WPA2-PSK");
        APListActivity empty = startSteps("connect");
        pick(empty);
        ShadowToast.reset();
        // Confirms with no password typed.
        confirm();
        runUntil("closed", empty::isFinishing);
        assertEquals(app.getString(R.string.loginMain_no_pw), ShadowToast.getTextOfLatestToast());
        assertNull(MyGlobals.DEVICE_ID);
        assertNull(ap.joinedSsid());

        // the phone leaves the boiler's network: the screen closes with its message
        APListActivity left = startSteps("regist");
        // The phone moves to "home" and the Wi-Fi broadcast makes APListActivity look again; it
        // then finishes with the no-device message.
        phoneOn("home");
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        runUntil("left", left::isFinishing);
        assertEquals(app.getString(R.string.rc_not_apmode_chcek_rc_status), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiListWaitsForThePhoneOnTheChosenBoilerAndEmptiesOnAFruitlessRescan() {
        // Sticky, so a receiver the screen registers later still receives this Wi-Fi state.
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        phoneOn("home");
        WiFiListActivity found = TestSupport.start(WiFiListActivity.class, new Intent().putExtra("status", "regist"));
        assertFalse(found.isFinishing());
        // OK before the first scan has answered
        found.findViewById(R.id.btnOk).performClick();
        String noDevice = app.getString(R.string.rc_not_apmode_chcek_rc_status);
        // OK with nothing found yet shows the no-device dialog.
        assertEquals(noDevice, TestSupport.dialogMessage());

        // the phone is on the home network, not on the boiler found: the list waits and names the boiler
        scanSees(ShadowScanResult.newInstance("NR0000002", "02:00:00:00:00:02", "[ESS]", -40, 2412));
        found.findViewById(R.id.btnRefresh).performClick();
        ListView list = found.findViewById(R.id.list_wifi);
        runUntil("scan", () -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("NR0000002"), rows(list));
        // editSsid shows the phone's current network, not the boiler's, and nothing starts while
        // the phone is not on the boiler's network.
        assertEquals("home", ((EditText) found.findViewById(R.id.editSsid)).getText().toString());
        assertNull(shadowOf(found).getNextStartedActivity());

        // a rescan that finds no boiler leaves no row of the last one
        scanSees(ShadowScanResult.newInstance("home", "02:00:00:00:00:07", "[WPA2-PSK-CCMP][ESS]", -30, 2412));
        found.findViewById(R.id.btnRefresh).performClick();
        // Waits for editSsid to be emptied; the list then keeps no row from the earlier scan.
        runUntil("rescan", () -> ((EditText) found.findViewById(R.id.editSsid)).getText().length() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void accessPointListRefreshesAfterItWasShown() throws Exception {
        ap = new ApModeServer().sees("home", "00:11:22:33:44:55", -50, 6, "WPA2-PSK");
        Constants.INC_REQUEST_URL = ap.start(BOILER);
        APListActivity steps = startSteps("regist");
        ListView networks = steps.findViewById(R.id.list_wifi);
        // getChildCount counts the rows laid out on screen, unlike the adapter count, so this
        // checks what is shown.
        runUntil("networks", () -> networks.getChildCount() == 1);
        ap.sees("home2", "00:11:22:33:44:66", -60, 6, "WPA2-PSK");
        steps.findViewById(R.id.btnRefresh).performClick();
        // The refresh first clears the shown list, then fills it again with both networks, "home"
        // before "home2".
        runUntil("the old list taken down", () -> networks.getChildCount() == 0);
        runUntil("networks again", () -> networks.getChildCount() == 2);
        assertEquals(Arrays.asList("home", "home2"), rows(networks));
    }

    @Test
    public void accessPointStepsEndWhenTheBoilerGivesNoAnswerOrAnErrorStatus() throws Exception {
        String fail = app.getString(R.string.popup_msg_wifi_result_fail);
        // A server started and stopped at once leaves an address that answers nothing, which
        // closes the steps with the fail toast.
        ApModeServer gone = new ApModeServer();
        Constants.INC_REQUEST_URL = gone.start(BOILER);
        gone.stop();
        APListActivity silent = startSteps("regist");
        runUntil("closed", silent::isFinishing);
        assertEquals(fail, ShadowToast.getTextOfLatestToast());

        ap = new ApModeServer();
        Constants.INC_REQUEST_URL = ap.start(BOILER).replace("process_data.json", "other.json");  // answers 404
        ShadowToast.reset();
        // An error status closes the steps in "connect" mode too.
        APListActivity refused = startSteps("connect");
        runUntil("closed", refused::isFinishing);
        assertEquals(fail, ShadowToast.getTextOfLatestToast());
    }

    // ---- steps

    private String signIn(LoginMain main, String userID) {
        type(main, R.id.txt_userid, userID);
        type(main, R.id.txt_password, "pass12");
        // Reset so runUntil waits for this sign-in's toast, not an earlier one.
        ShadowToast.reset();
        main.login_click(null);
        runUntil("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** For each (id, password, message) triple: the action shows exactly that toast. */
    private void assertToasts(LoginMain main, Runnable action, Object... triples) {
        // Steps by three, so the arguments must come in whole triples or the indexes and casts
        // fail.
        for (int i = 0; i < triples.length; i += 3) {
            type(main, R.id.txt_userid, (String) triples[i]);
            type(main, R.id.txt_password, (String) triples[i + 1]);
            ShadowToast.reset();
            action.run();
            // Only the main looper runs before the assert, so these actions must show their toast
            // without waiting on a request.
            TestSupport.idle();
            // The failure message names the row's id and password, so the failing row can be
            // found.
            assertEquals(triples[i] + "/" + triples[i + 1], app.getString((Integer) triples[i + 2]),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    /** For each (row, message) pair: with the fields holding the row, the action shows exactly that toast. */
    private void assertForm(Activity a, int[] fields, Runnable action, Object... pairs) {
        // Steps by two over (row, message) pairs, the same way assertToasts steps over triples.
        for (int i = 0; i < pairs.length; i += 2) {
            String[] values = (String[]) pairs[i];
            fill(a, fields, values);
            ShadowToast.reset();
            action.run();
            TestSupport.idle();
            assertEquals(String.join("/", values), app.getString((Integer) pairs[i + 1]), ShadowToast.getTextOfLatestToast());
        }
    }

    /** With the fields holding the row, the action's request is answered with that toast. */
    private void assertAnswer(Activity a, int[] fields, Runnable action, String[] values, int message) {
        fill(a, fields, values);
        ShadowToast.reset();
        action.run();
        // Uses runUntil, because the answer comes from StandInCloud after the action has returned.
        runUntil("answer to " + String.join("/", values), () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(String.join("/", values), app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void fill(Activity a, int[] fields, String[] values) {
        // Fields and values pair by index; a row shorter than the fields throws.
        for (int f = 0; f < fields.length; f++) {
            type(a, fields[f], values[f]);
        }
    }

    /**
     * The varargs arrive as one array, which lets a row sit as a single item among the pairs.
     */
    private static String[] row(String... values) {
        return values;
    }

    /** The e-mail field is left out: picking a province (also the first, on layout) makes it focusable in touch mode. */
    private static void assertLocked(LoginRegisters reg, boolean locked) {
        for (int id : new int[]{R.id.registerID, R.id.registerPW, R.id.registerPWOK, R.id.registerUname,
                R.id.registerHP}) {
            // Locked means the text fields, the finish button and both spinners are off, and
            // layoutDim is shown over them.
            assertEquals(!locked, reg.findViewById(id).isFocusable());
        }
        assertEquals(!locked, reg.findViewById(R.id.btn_finish).isClickable());
        assertEquals(!locked, reg.findViewById(R.id.spinner1).isEnabled());
        assertEquals(!locked, reg.findViewById(R.id.spinner2).isEnabled());
        assertEquals(locked ? View.VISIBLE : View.GONE, reg.findViewById(R.id.layoutDim).getVisibility());
        // The device field stays focusable either way, so the id can always be typed.
        assertTrue(reg.findViewById(R.id.register_device).isFocusable());
    }

    /**
     * GPS on and the phone connected to ssid; scan results are set separately by scanSees.
     */
    private void phoneOn(String ssid) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void scanSees(ScanResult... results) {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row's view straight from the adapter, so rows not laid out on screen are
            // read as well.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.mainlist_row_name)).getText().toString());
        }
        return names;
    }

    private APListActivity startSteps(String status) {
        // "NR1234567" is the boiler network the phone is taken to be on.
        return TestSupport.start(APListActivity.class,
                new Intent().putExtra("status", status).putExtra("SSID", "NR1234567"));
    }

    /** Waits for the boiler's network list and taps its only row. */
    private static void pick(APListActivity steps) {
        ListView networks = steps.findViewById(R.id.list_wifi);
        runUntil("networks", () -> networks.getAdapter().getCount() == 1);
        // Picking the row opens the password dialog, as in runAccessPointSteps.
        shadowOf(networks).performItemClick(0);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
