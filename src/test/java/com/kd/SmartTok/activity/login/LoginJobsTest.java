/*
 * Walks each login-side job end to end against StandInCloud and StandInBroker, and for Wi-Fi
 * set-up against an ApModeServer whose address replaces Constants.INC_REQUEST_URL. Each test seeds
 * boilers and accounts, types into the real layouts and clicks. It then uses runUntil to wait for
 * the request's answer before checking the next started activity, the toast or dialog, and what
 * StandInCloud now holds. world clears the shared static state before every test and stopAp shuts
 * down any server a test started, so the tests do not depend on their order.
 */
package com.kd.SmartTok.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.activity.Help;
import com.kd.SmartTok.common.Constants;
import com.kd.SmartTok.common.MyGlobals;
import com.kd.SmartTok.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import standin.ApModeServer;
import standin.StandInBroker;
import standin.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.kd.SmartTok.TestSupport.confirm;
import static com.kd.SmartTok.TestSupport.runUntil;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String BOILER = "a1b2c3d4e5f60001";
    private static final String OTHER_BOILER = "a1b2c3d4e5f60002";
    /**
     * The Robolectric application; Utils writes preferences through it that the screens then read
     * back.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by phoneOnBoilerAccessPoint, so it stays null in tests without Wi-Fi set-up, which
     * stopAp allows for.
     */
    private ApModeServer ap;

    @Before
    public void world() {
        StandInCloud.reset();
        StandInBroker.reset();
        // DEVICE_ID is static and is where the Wi-Fi steps leave their outcome, so it must start
        // null for the asserts on it to prove anything.
        MyGlobals.DEVICE_ID = null;
    }

    @After
    public void stopAp() {
        if (ap != null) ap.stop();
    }

    @Test
    public void signInOpensDeviceStateAndStoresPushKey() {
        StandInCloud.addBoiler(BOILER, "002", true);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        LoginMain main = TestSupport.start(LoginMain.class, new Intent());
        type(main, R.id.txt_userid, "user1");
        type(main, R.id.txt_password, "pass12");
        clickText(main, R.string.login_lbl_login);
        // Waits on isFinishing because LoginMain finishes itself once sign-in succeeds and
        // DeviceState has been started.
        runUntil("sign-in", main::isFinishing);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceState.class.getName(), next.getComponent().getClassName());
        // The password travels as id plus password: "user1" + "pass12".
        assertEquals("user1pass12", next.getStringExtra("Password"));
        // The boiler was added with type "002", and the stored ROOM_TYPE is expected to be "2".
        assertEquals("2", Utils.loadString(app, "ROOM_TYPE"));
        // The push key saved on the account must equal the token FirebaseInstanceId gives on this
        // device.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), StandInCloud.account("user1").pushKey);
    }

    @Test
    public void wrongPasswordShowsItsMessage() {
        StandInCloud.addBoiler(BOILER, "002", true);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        LoginMain main = TestSupport.start(LoginMain.class, new Intent());
        type(main, R.id.txt_userid, "user1");
        type(main, R.id.txt_password, "wrong1");
        clickText(main, R.string.login_lbl_login);
        // Waits for any toast, since the answer arrives from a request after the click has
        // returned.
        runUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.loginMain_error04), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginSignsInOnTheNextStart() {
        StandInCloud.addBoiler(BOILER, "001", true);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        LoginMain first = TestSupport.start(LoginMain.class, new Intent());
        type(first, R.id.txt_userid, "user1");
        type(first, R.id.txt_password, "pass12");
        // Auto-login is turned on before this sign-in, so the next LoginMain can sign in without
        // anything typed.
        first.findViewById(R.id.btn_autoLogin).performClick();
        clickText(first, R.string.login_lbl_login);
        runUntil("first sign-in", first::isFinishing);

        // A second LoginMain with empty fields must sign in by itself and start DeviceState.
        LoginMain next = TestSupport.start(LoginMain.class, new Intent());
        runUntil("auto-login", next::isFinishing);
        assertEquals(DeviceState.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modelTermsAndRegister() {
        // No account is linked to this boiler yet; the flow below creates one for it.
        StandInCloud.addBoiler(BOILER, "002", false);
        LoginMain main = TestSupport.start(LoginMain.class, new Intent());
        main.findViewById(R.id.btn_member_register).performClick();
        // Each follow checks that the screen opens the next one in turn: LoginMain, LoginModel,
        // LoginAgree, then LoginRegisters.
        LoginModel model = TestSupport.follow(main, LoginModel.class);
        // model3 leads to the form whose fields are register_device and the plain register ids.
        model.findViewById(R.id.model3).performClick();
        LoginAgree agree = TestSupport.follow(model, LoginAgree.class);
        agree.findViewById(R.id.btnCheckBox01).performClick();
        // With only the first box checked, agreeing shows agree_alert_content and starts nothing;
        // the second box makes the same click move on.
        agree.findViewById(R.id.btn_agree).performClick();
        assertEquals(app.getString(R.string.agree_alert_content), TestSupport.dialogMessage());
        agree.findViewById(R.id.btnCheckBox02).performClick();
        agree.findViewById(R.id.btn_agree).performClick();

        LoginRegisters reg = TestSupport.follow(agree, LoginRegisters.class);
        type(reg, R.id.register_device, BOILER);
        ((Spinner) reg.findViewById(R.id.spinner1)).setSelection(1);
        // Runs what the first spinner's selection posted before the second spinner is set.
        TestSupport.idle();
        ((Spinner) reg.findViewById(R.id.spinner2)).setSelection(2);
        fillForm(reg, "newuser");
        reg.findViewById(R.id.btn_finish).performClick();
        runUntil("registration", reg::isFinishing);

        assertEquals(LoginMain.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        StandInCloud.Account account = StandInCloud.account("newuser");
        // StandInCloud is expected to hold the password as id plus password: "newuser" + "pass12".
        assertEquals("newuserpass12", account.password);
        assertEquals(BOILER, account.deviceID);
        // The area code expected from spinner selections 1 and 2.
        assertEquals("10026", account.areaCD);
    }

    @Test
    public void registerWithTakenIdShowsItsMessage() {
        StandInCloud.addBoiler(BOILER, "002", false);
        // user1 already exists, with no boiler, so registering that id again must be refused with
        // btn_register_finish_num_2.
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", null);
        // USER_MODEL "0" makes LoginRegisters show the form whose field ids end in 1_1.
        Utils.saveString(app, "USER_MODEL", "0");
        LoginRegisters reg = TestSupport.start(LoginRegisters.class, new Intent());
        type(reg, R.id.register_device_1, BOILER);
        type(reg, R.id.registerID1_1, "user1");
        type(reg, R.id.registerPW1_1, "pass34");
        type(reg, R.id.registerPWOK1_1, "pass34");
        type(reg, R.id.registerUname1_1, "김철수");
        type(reg, R.id.registerHP1_1, "01099998888");
        type(reg, R.id.registerEmail1_1, "c@d.com");
        reg.findViewById(R.id.btn_finish1_1).performClick();
        runUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.btn_register_finish_num_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findIdAndResetPassword() {
        StandInCloud.addBoiler(BOILER, "002", false);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        Utils.saveString(app, "USER_MODEL", "0");
        LoginFind find = TestSupport.start(LoginFind.class, new Intent());
        type(find, R.id.findName, "홍길동");
        type(find, R.id.findDID, BOILER);
        find.findViewById(R.id.btn_find_id).performClick();
        // The found id arrives in a dialog; only the message's ending, a space and the id, is
        // checked.
        runUntil("found id", () -> TestSupport.dialogMessage() != null);
        assertTrue(TestSupport.dialogMessage().endsWith(" user1"));

        type(find, R.id.changeID, "user1");
        type(find, R.id.changeName, "홍길동");
        type(find, R.id.changeDID, BOILER);
        type(find, R.id.changePW, "newpw99");
        type(find, R.id.changePWOK, "newpw99");
        find.findViewById(R.id.btn_change_pw).performClick();
        String changed = app.getString(R.string.change_success_alert);
        // Compares the text rather than waiting for any dialog, because the find-id dialog is
        // still the latest until the change answer replaces it.
        runUntil("password changed", () -> changed.equals(TestSupport.dialogMessage()));
        // The new password is stored as "user1" + "newpw99".
        assertEquals("user1newpw99", StandInCloud.account("user1").password);
    }

    @Test
    public void findReadsTheBoilerIdOverWifiAfterTheLocationIsTurnedOn() throws Exception {
        StandInCloud.addBoiler(BOILER, "002", false);
        Utils.saveString(app, "USER_MODEL", "2");
        // phoneOnBoilerAccessPoint already started a server; it is stopped and started again with
        // the extra true flag, and the new address replaces INC_REQUEST_URL.
        phoneOnBoilerAccessPoint();
        ap.stop();
        Constants.INC_REQUEST_URL = ap.start(BOILER, true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the find button first asks for location to be turned on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<LoginFind> find = Robolectric.buildActivity(LoginFind.class, new Intent()).setup();
        find.get().findViewById(R.id.id_find_reques2).performClick();
        // OK on the first dialog opens settings, whose intent is recorded as started for a result.
        confirm();
        Intent settings = shadowOf(find.get()).getNextStartedActivityForResult().intent;
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings result is delivered only after GPS is back on; the confirm after it accepts
        // the next dialog, which leads to WiFiListActivity.
        shadowOf(find.get()).receiveResult(settings, Activity.RESULT_OK, null);
        confirm();

        WiFiListActivity wifiList = TestSupport.follow(find.get(), WiFiListActivity.class);
        runUntil("boiler id", wifiList::isFinishing);
        // changeDID shows the id only after LoginFind is paused and resumed, as it is on returning
        // from the Wi-Fi screens.
        find.pause().resume();
        assertEquals(BOILER, ((EditText) find.get().findViewById(R.id.changeDID)).getText().toString());
    }

    @Test
    public void changeLinkedBoiler() {
        StandInCloud.addBoiler(BOILER, "002", false);
        StandInCloud.addBoiler(OTHER_BOILER, "003", false);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        // USER_MODEL "1" selects the form LoginDeviceUpdate checks; on this screen registerUname
        // takes the new boiler id.
        Utils.saveString(app, "USER_MODEL", "1");
        LoginDeviceUpdate update = TestSupport.start(LoginDeviceUpdate.class, new Intent());
        type(update, R.id.registerID, "user1");
        type(update, R.id.registerPW, "pass12");
        type(update, R.id.registerUname, OTHER_BOILER);
        update.findViewById(R.id.btn_finish).performClick();
        // A confirm dialog comes before the change request is sent.
        confirm();
        String changed = app.getString(R.string.change_success_alert);
        // Matches the message text, since the confirm dialog would otherwise already count as a
        // shown dialog.
        runUntil("boiler changed", () -> changed.equals(TestSupport.dialogMessage()));
        assertEquals(OTHER_BOILER, StandInCloud.account("user1").deviceID);
    }

    @Test
    public void wifiSetUpReadsTheBoilerIdForRegistration() throws Exception {
        StandInCloud.addBoiler(BOILER, "002", false);
        Utils.saveString(app, "USER_MODEL", "2");
        phoneOnBoilerAccessPoint();
        ActivityController<LoginRegisters> reg = Robolectric.buildActivity(LoginRegisters.class, new Intent()).setup();
        reg.get().findViewById(R.id.btn_wifi).performClick();
        confirm();

        runAccessPointSteps(TestSupport.follow(reg.get(), WiFiListActivity.class), "regist");
        // In "regist" mode the steps leave the boiler id in MyGlobals.DEVICE_ID.
        assertEquals(BOILER, MyGlobals.DEVICE_ID);
        // The boiler must have been sent the home network picked in the list.
        assertEquals("home", ap.joinedSsid());

        reg.pause().resume();
        // On resume LoginRegisters shows popup_msg_wifi_register and fills register_device from
        // that id.
        assertEquals(app.getString(R.string.popup_msg_wifi_register), TestSupport.dialogMessage());
        assertEquals(BOILER, ((EditText) reg.get().findViewById(R.id.register_device)).getText().toString());
    }

    @Test
    public void wifiSetUpJoinsTheBoilerToTheHomeNetwork() throws Exception {
        StandInCloud.addBoiler(BOILER, "002", false);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        phoneOnBoilerAccessPoint();
        DeviceState state = openDeviceState();
        // The Wi-Fi button shows only once the boiler is seen offline, so it is waited for before
        // the click.
        runUntil("offline", () -> state.findViewById(R.id.btn_wifi).getVisibility() == View.VISIBLE);
        state.findViewById(R.id.btn_wifi).performClick();
        confirm();

        runAccessPointSteps(TestSupport.follow(state, WiFiListActivity.class), "connect");
        // In "connect" mode DEVICE_ID ends up holding the text "WiFi setting done." instead of an
        // id.
        assertEquals("WiFi setting done.", MyGlobals.DEVICE_ID);
        assertEquals("home", ap.joinedSsid());
        assertEquals("secret", ap.joinedPassword());
    }

    @Test
    public void deviceStateShowsOnlineBoilerAndLogsOut() {
        StandInCloud.addBoiler(BOILER, "011", true);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        DeviceState state = openDeviceState();
        TextView status = state.findViewById(R.id.text_boiler_status);
        String online = app.getString(R.string.login_control_yes);
        // The status text is waited for rather than read at once, because the online check answers
        // after the screen has started.
        runUntil("online", () -> online.contentEquals(status.getText()));
        assertEquals(View.VISIBLE, state.findViewById(R.id.btn_boiler_status).getVisibility());

        // btn_left logs out: LoginMain is started and DeviceState finishes.
        state.findViewById(R.id.btn_left).performClick();
        TestSupport.idle();
        assertEquals(LoginMain.class.getName(), shadowOf(state).getNextStartedActivity().getComponent().getClassName());
        assertTrue(state.isFinishing());
    }

    @Test
    public void deviceStateShowsOfflineBoilerAndDeletesTheAccount() {
        StandInCloud.addBoiler(BOILER, "002", false);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        DeviceState state = openDeviceState();
        View delete = state.findViewById(R.id.lly_login_del);
        // The delete row appears once the offline state is known.
        runUntil("offline", () -> delete.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.login_control_no), ((TextView) state.findViewById(R.id.text_boiler_status)).getText().toString());

        clickText(state, R.string.login_lbl_drop);
        // Confirms the delete dialog; the account then leaves StandInCloud and the screen finishes
        // with the join_out_success toast.
        confirm();
        runUntil("account deleted", state::isFinishing);
        assertNull(StandInCloud.account("user1"));
        assertEquals(app.getString(R.string.join_out_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsThePageOfTheScreenThatOpensIt() {
        Utils.saveString(app, "USER_MODEL", "2");
        LoginRegisters reg = TestSupport.start(LoginRegisters.class, new Intent());
        // The same help button id on both screens opens help_content_register.
        reg.findViewById(R.id.Btn_HelpBox_heat).performClick();
        assertEquals(app.getString(R.string.help_content_register), helpText(TestSupport.follow(reg, Help.class)));
        LoginDeviceUpdate update = TestSupport.start(LoginDeviceUpdate.class, new Intent());
        update.findViewById(R.id.Btn_HelpBox_heat).performClick();
        assertEquals(app.getString(R.string.help_content_register), helpText(TestSupport.follow(update, Help.class)));

        // Help picks its page from the extra it is started with; the RemoteHeats extra selects
        // help_content_heat.
        Intent fromHeats = new Intent(app, Help.class).putExtra("RemoteHeats", "RemoteHeats");
        assertEquals(app.getString(R.string.help_content_heat), helpText(TestSupport.start(Help.class, fromHeats)));
    }

    // ---- steps

    private DeviceState openDeviceState() {
        // Saved as after a sign-in, alongside the UserID extra.
        Utils.saveString(app, "USER_ID", "user1");
        // The password extra is in the stored form, id followed by password.
        Intent intent = new Intent().putExtra("UserID", "user1").putExtra("Password", "user1pass12");
        return TestSupport.start(DeviceState.class, intent);
    }

    /** The phone is joined to the boiler's own network "NR1234567"; the boiler sees the home network. */
    private void phoneOnBoilerAccessPoint() throws Exception {
        // GPS on, so the Wi-Fi screens do not first ask for location, as they do in the find test.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The scan sees only the boiler's network, so WiFiListActivity finds exactly one row.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("NR1234567", "02:00:00:00:00:01", "[ESS]", -40, 2412)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The phone is already connected to that network; LoginRulesTest shows the list waits
        // instead when the phone is elsewhere.
        shadowOf(info).setSSID("NR1234567");
        shadowOf(wifi).setConnectionInfo(info);
        // The boiler reports one WPA2 network, "home", so APListActivity lists one row and asks
        // for its password.
        ap = new ApModeServer().sees("home", "00:11:22:33:44:55", -50, 6, "WPA2-PSK");
        // The server's address becomes the URL the set-up steps send their requests to.
        Constants.INC_REQUEST_URL = ap.start(BOILER);
    }

    /** WiFiListActivity finds the access point and opens APListActivity; the user picks "home" and its password. */
    private void runAccessPointSteps(WiFiListActivity wifiList, String status) {
        // peek leaves the intent in place for follow to take.
        runUntil("access point list", () -> shadowOf(wifiList).peekNextStartedActivity() != null);
        APListActivity steps = TestSupport.follow(wifiList, APListActivity.class);
        // status is the extra WiFiListActivity passed on, "regist" or "connect" here.
        assertEquals(status, steps.status);
        ListView networks = steps.findViewById(R.id.list_wifi);
        runUntil("networks", () -> networks.getAdapter().getCount() == 1);
        // Tapping the row opens the password dialog, whose field is input.
        shadowOf(networks).performItemClick(0);
        steps.input.setText("secret");
        confirm();
        // APListActivity finishes only after the boiler has answered the join.
        runUntil("joined", steps::isFinishing);
    }

    private static String helpText(Help help) {
        return ((TextView) help.findViewById(R.id.txt_help_content)).getText().toString();
    }

    private void fillForm(Activity a, String userID) {
        type(a, R.id.registerID, userID);
        type(a, R.id.registerPW, "pass12");
        type(a, R.id.registerPWOK, "pass12");
        type(a, R.id.registerUname, "김철수");
        type(a, R.id.registerHP, "01099998888");
        type(a, R.id.registerEmail, "c@d.com");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view showing that text (buttons the layouts give no id). */
    private static void clickText(Activity a, int text) {
        // Searches from the decor view, so any view in the window can be found; if none shows the
        // text, v is null and the click throws.
        View v = withText((ViewGroup) a.getWindow().getDecorView(), a.getString(text));
        v.performClick();
    }

    /**
     * Depth-first in child order, so when two views show the same text the first one reached wins.
     */
    private static View withText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares against any CharSequence, so styled text still matches.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            View found = child instanceof ViewGroup ? withText((ViewGroup) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }
}
