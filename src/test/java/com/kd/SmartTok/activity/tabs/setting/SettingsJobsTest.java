/*
 * Robolectric tests of the settings tab's screens in a session against StandInBoiler and
 * StandInCloud. Each test seeds the boiler, cloud account or broker, opens RemoteMains from
 * DeviceState with open, and reaches a screen through settingsMenu, menuScreen or emsScreen. It
 * then drives the screen's views and checks both the screen and what the boiler, the cloud or the
 * broker received. Every open replaces remote and remoteController, so a test that calls world and
 * open again works on a fresh session. Answers arrive asynchronously, so each action that needs
 * one is followed by waitFor, until or TestSupport.idle.
 */
package com.kd.SmartTok.activity.tabs.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.activity.Help;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.login.DeviceState;
import com.kd.SmartTok.activity.login.LoginMain;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.activity.tabs.setting.alarm.RemoteSettingAlarm;
import com.kd.SmartTok.activity.tabs.setting.alarm.RemoteSettingsHyo;
import com.kd.SmartTok.activity.tabs.setting.alarm.RemoteSettingsPush;
import com.kd.SmartTok.activity.tabs.setting.alarm.RemoteSettingsSafe;
import com.kd.SmartTok.activity.tabs.setting.ems.RemoteSettingEMS;
import com.kd.SmartTok.activity.tabs.setting.ems.RemoteSettingGas;
import com.kd.SmartTok.activity.tabs.setting.ems.RemoteSettingHeat;
import com.kd.SmartTok.activity.tabs.setting.ems.RemoteSettingOutside;
import com.kd.SmartTok.activity.tabs.setting.help.RemoteSettingHelp;
import com.kd.SmartTok.activity.tabs.setting.login.RemoteSettingLogin;
import com.kd.SmartTok.activity.tabs.setting.login.RemoteSettingLoginUserChange;
import com.kd.SmartTok.activity.tabs.setting.service.RemoteSettingIotNew;
import com.kd.SmartTok.aws.message.mqtt.GasMeterMonth;
import com.kd.SmartTok.aws.message.mqtt.GasMeterYear;
import com.kd.SmartTok.aws.message.mqtt.Hyo;
import com.kd.SmartTok.aws.message.mqtt.Safe;
import com.kd.SmartTok.server.Commands;
import com.kd.SmartTok.utils.Utils;
import com.kd.SmartTok.utils.NwUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.StandInBoiler;
import standin.StandInBroker;
import standin.StandInCloud;

import static android.os.Looper.getMainLooper;
import static com.kd.SmartTok.TestSupport.dialogMessage;
import static com.kd.SmartTok.TestSupport.follow;
import static com.kd.SmartTok.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.kd.SmartTok.TestSupport.confirm;

/** The settings screens and their rules, reached from RemoteMains' settings tab in a session with a stand-in boiler. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Device id handed to TestSupport.world and StandInCloud.boiler; the version row shows it
     * after repeated taps.
     */
    private static final String ID = "AABBCCDDEEFF0102";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by world or directly by TestSupport.world; tests seed it before open so the first status
     * carries the values, then read what the app wrote back.
     */
    private StandInBoiler boiler;
    /**
     * Kept so that a returning intent can be delivered to the same RemoteMains through newIntent.
     */
    private ActivityController<RemoteMains> remoteController;
    /**
     * The activity of remoteController, read for its views pages and the activities it starts.
     */
    private RemoteMains remote;

    @Test
    public void menuShowsTheRowsOfTheBoilersTypeAndEachOpensItsScreen() {
        world("002");
        open();
        ListView menu = settingsMenu();
        assertEquals(Arrays.asList(s(R.string.setting_login_info), s(R.string.setting_supplementary_service),
                s(R.string.setting_ems), s(R.string.setting_environment2), s(R.string.setting_help)), rows(menu, R.id.txt_setting));
        Class<?>[] screens = {RemoteSettingLogin.class, RemoteSettingIotNew.class, RemoteSettingEMS.class,
                RemoteSettingAlarm.class, RemoteSettingHelp.class};
        for (int i = 0; i < screens.length; i++) {
            click(menu, i);
            // getNextStartedActivity takes the start off the queue, so each iteration checks only
            // the start made by its own click.
            assertEquals(screens[i].getName(), shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
        }

        world("011");
        open();
        menu = settingsMenu();
        // Type "011" has no supplementary-service row, so EMS moves to position 1.
        assertEquals(Arrays.asList(s(R.string.setting_login_info), s(R.string.setting_ems), s(R.string.setting_environment2),
                s(R.string.setting_help)), rows(menu, R.id.txt_setting));
        click(menu, 1);
        assertEquals(RemoteSettingEMS.class.getName(), shadowOf(remote).getNextStartedActivity().getComponent().getClassName());

        world("001");
        open();
        // Type "001" keeps the service row but has no environment row.
        assertEquals(Arrays.asList(s(R.string.setting_login_info), s(R.string.setting_supplementary_service),
                s(R.string.setting_ems), s(R.string.setting_help)), rows(settingsMenu(), R.id.txt_setting));
    }

    @Test
    public void accountVersionDetailsLogOutAndWithdraw() {
        world("002");
        open();
        RemoteSettingLogin login = menuScreen(0, RemoteSettingLogin.class);
        ListView list = login.findViewById(R.id.list);
        // The first row's text begins with the account id followed by a space.
        assertTrue(rows(list, R.id.content).get(0).startsWith("user1 "));
        assertEquals(s(R.string.setting_version) + " 2.0.0", rows(list, R.id.content).get(3));
        // Ten taps on the version row show no dialog; the eleventh shows the device id.
        for (int i = 0; i < 10; i++) {
            click(list, 3);
        }
        assertNull(dialogMessage());
        click(list, 3);
        assertEquals(ID, dialogMessage());

        click(list, 1);
        RemoteSettingLoginUserChange change = follow(login, RemoteSettingLoginUserChange.class);
        // Each row gives id, password, name, phone and email plus the toast expected. Fields are
        // filled one more at a time, so each save stops at the first check that fails: empty id,
        // short id, missing password, short password, empty name, phone, empty email, and an email
        // without '@'.
        String[][] steps = {
                {"", "", "", "", "", s(R.string.remotesetting_user_id_empty)},
                {"usr", "", "", "", "", s(R.string.register_login_length)},
                {"user1", "", "", "", "", s(R.string.loginMain_no_pw)},
                {"user1", "pas", "", "", "", s(R.string.register_login_pw_length_4)},
                {"user1", "pass12", "", "", "", s(R.string.remotesetting_user_change_empty)},
                {"user1", "pass12", "김철수", "", "", s(R.string.change_phone_num)},
                {"user1", "pass12", "김철수", "01099998888", "", s(R.string.remotesetting_email_empty)},
                {"user1", "pass12", "김철수", "01099998888", "kim.example", s(R.string.register_no_email)}};
        for (String[] step : steps) {
            details(change, step);
            assertEquals(step[5], ShadowToast.getTextOfLatestToast());
        }
        // A wrong password passes the local checks but the cloud refuses it; with the right
        // password the new name, phone and email are stored on the account and the screen
        // finishes.
        details(change, new String[]{"user1", "wrong1", "김철수", "01099998888", "kim@example.com"});
        waitFor("the mismatch", () -> s(R.string.id_pw_mismatch).equals(ShadowToast.getTextOfLatestToast()));
        details(change, new String[]{"user1", "pass12", "김철수", "01099998888", "kim@example.com"});
        waitFor("the change", change::isFinishing);
        assertEquals(s(R.string.change_success_alert), ShadowToast.getTextOfLatestToast());
        StandInCloud.Account account = StandInCloud.account("user1");
        assertEquals(Arrays.asList("김철수", "01099998888", "kim@example.com"), Arrays.asList(account.name, account.phone, account.email));

        click(list, 0);
        // Logging out asks first; after confirm auto-login is off, the cached id is empty, both
        // activities finish and LoginMain starts.
        assertEquals(s(R.string.login_lnfo_id_content_alertdialog), dialogMessage());
        confirm();
        assertFalse(app.getSharedPreferences("setting", 0).getBoolean("Auto_Login_enabled", true));
        assertEquals("", new NwUtil(app).LoginCacheRead().get("id"));
        assertTrue(remote.isFinishing() && login.isFinishing());
        assertEquals(LoginMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The logout ended the session, so withdrawal needs a new world and open.
        world("002");
        open();
        login = menuScreen(0, RemoteSettingLogin.class);
        click(login.findViewById(R.id.list), 2);
        // Withdrawal asks first; the confirm removes the account from the cloud, shows the success
        // toast, finishes RemoteMains and starts LoginMain with the logout_data extra.
        assertEquals(s(R.string.login_lnfo_drop_content_alertdialog), dialogMessage());
        confirm();
        RemoteSettingLogin withdrawn = login;
        waitFor("the withdrawal", withdrawn::isFinishing);
        assertEquals(s(R.string.join_out_success), ShadowToast.getTextOfLatestToast());
        assertNull(StandInCloud.account("user1"));
        assertTrue(remote.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginMain.class.getName(), next.getComponent().getClassName());
        assertEquals("logout_data", next.getStringExtra("logout_data"));
    }

    @Test
    public void extraServicesLoadAndToggleWithAgreement() {
        world("002");
        // Provider "3" is set to 1 on the account before open, so its box shows selected once the
        // provider list loads.
        StandInCloud.account("user1").providers.put("3", 1);
        open();
        RemoteSettingIotNew iot = menuScreen(1, RemoteSettingIotNew.class);
        waitFor("the provider list", () -> iot.findViewById(R.id.layout_extra_service_SmartThings).getVisibility() == View.VISIBLE);
        assertTrue(iot.findViewById(R.id.btnCheckBox03).isSelected());
        assertFalse(iot.findViewById(R.id.btnCheckBox05).isSelected());

        iot.findViewById(R.id.btnCheckBox05).performClick();
        // Switching provider 5 on asks for agreement first; the negative button leaves the box
        // unselected and writes nothing.
        assertEquals(s(R.string.remote_info_iot_agree5), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(iot.findViewById(R.id.btnCheckBox05).isSelected());
        iot.findViewById(R.id.btnCheckBox05).performClick();
        confirm();
        waitFor("provider 5 on", () -> StandInCloud.account("user1").providers.get("5") == 1);
        // Switching provider 3 off needs no dialog and stores 0 for it, leaving provider 5 on.
        iot.findViewById(R.id.btnCheckBox03).performClick();
        waitFor("provider 3 off", () -> StandInCloud.account("user1").providers.get("3") == 0);
        assertTrue(iot.findViewById(R.id.btnCheckBox05).isSelected());
        assertFalse(iot.findViewById(R.id.btnCheckBox03).isSelected());
    }

    @Test
    public void gasUsageBarsTotalsAndTarget() {
        world("002");
        boiler.gasMeter.gasMeterThisYear = list(year(2024, 1, 1200), year(2024, 2, 900), year(2024, 3, 300));
        boiler.gasMeter.gasMeterLastYear = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            boiler.gasMeter.gasMeterLastYear.add(year(2023, month, month == 1 ? 1500 : month == 2 ? 1000 : 500));
        }
        boiler.gasMeter.gasMeterThisMonth = list(day(2024, 3, 1, 50), day(2024, 3, 2, 120));
        boiler.gasMeter.gasMeterLastMonth = list(day(2024, 2, 1, 80), day(2024, 2, 2, 40));
        // The asserted figures fit each reading shown divided by ten: this year's total 2400
        // becomes "240㎥", and against a target of 200 the rate is 240/200 = 120%.
        boiler.gasMeter.thisYearMonthTotalGasUsage = 2400;
        boiler.gasMeter.lastYearMonthTotalGasUsage = 3000;
        StandInCloud.boiler(ID).gasTargetUsage = 200;
        open();
        RemoteSettingEMS ems = menuScreen(2, RemoteSettingEMS.class);
        ListView emsList = ems.findViewById(R.id.ems_list);
        assertEquals(Arrays.asList(s(R.string.remotesetting_ems_gas), s(R.string.remotesetting_ems_outside_temp),
                s(R.string.remotesetting_ems_heat)), rows(emsList, R.id.txt_title));
        click(emsList, 0);
        RemoteSettingGas gas = follow(ems, RemoteSettingGas.class);
        waitFor("the target", () -> text(gas, R.id.gasTarget).equals("120%"));
        assertEquals("200", text(gas, R.id.gasAmount));
        assertEquals(Arrays.asList("23년", "24년", "240㎥", "300㎥", "2024년 1~3월 사용량", "3월 목표 사용량", "500", "100"),
                texts(gas, R.id.prevYear, R.id.currYear, R.id.currYearMonthGas, R.id.prevYearMonthGas,
                        R.id.txt_currGasYear, R.id.currMonthGasGoal, R.id.MonthUnit01, R.id.MonthUnit05));
        // Monthly bars scale the shown value against the top label 500: 1200 → 120/500 = 0.24,
        // last year's 1500 → 0.30, and 300 → 0.06.
        assertEquals(0.24f, gas.findViewById(R.id.one_month_curr).getScaleY(), 1e-4);
        assertEquals(0.30f, gas.findViewById(R.id.one_month_prev).getScaleY(), 1e-4);
        assertEquals(0.06f, gas.findViewById(R.id.three_month_curr).getScaleY(), 1e-4);
        // The daily chart shows day 2's 120 as "12" against a top label of 50.0, giving 0.24; with
        // no third reading its bar scales to 0.001, not to 0.
        assertEquals(Arrays.asList("120", "150", "2024년 3월", "12", "50.0"),
                texts(gas, R.id.txtCurrMonth01, R.id.txtPrevMonth01, R.id.currYearMonth, R.id.txtCurrDay02, R.id.DateUnit01));
        assertEquals(0.24f, gas.findViewById(R.id.two_day).getScaleY(), 1e-4);
        assertEquals(0.001f, gas.findViewById(R.id.three_day).getScaleY(), 1e-6);

        gas.findViewById(R.id.tab2).performClick();
        TestSupport.idle();
        // The second tab shows the daily layout and hides the yearly one; the first tab brings the
        // yearly one back.
        assertEquals(View.VISIBLE, gas.findViewById(R.id.lly_daily).getVisibility());
        assertEquals(View.GONE, gas.findViewById(R.id.year).getVisibility());
        // The previous-month button switches to last month's readings, with a top label of 10.0,
        // so day 1's 80 → 8/10 = 0.8.
        gas.findViewById(R.id.tab_daily_prev).performClick();
        assertEquals(Arrays.asList("2024년 2월", "10.0"), texts(gas, R.id.currYearMonth, R.id.DateUnit01));
        assertEquals(0.8f, gas.findViewById(R.id.one_day).getScaleY(), 1e-4);
        gas.findViewById(R.id.tab1).performClick();
        assertEquals(View.VISIBLE, gas.findViewById(R.id.year).getVisibility());

        ((EditText) gas.findViewById(R.id.gasAmount)).setText("300");
        button(gas, s(R.string.save)).performClick();
        // A target of 300 gives 240/300 = 80% and is stored in the cloud.
        waitFor("the saved target", () -> text(gas, R.id.gasTarget).equals("80%"));
        assertEquals(300, StandInCloud.boiler(ID).gasTargetUsage);
        assertEquals(s(R.string.toast_msg_service_result_3_1), ShadowToast.getTextOfLatestToast());
        ((EditText) gas.findViewById(R.id.gasAmount)).setText("0");
        button(gas, s(R.string.save)).performClick();
        // A target of 0 is refused with a toast, and the cloud keeps 300.
        assertEquals(s(R.string.txt_gas_mount1), ShadowToast.getTextOfLatestToast());
        assertEquals(300, StandInCloud.boiler(ID).gasTargetUsage);
    }

    @Test
    public void outsideTemperatureSwitchesRegionAndStopTemperatureReachTheBoiler() {
        // The stored region code selects the province and city spinners; the province spinner
        // lists 17 entries and the stop-temperature spinner starts at 30 degrees.
        world("002").outer.regionCode = "10102";
        open();
        RemoteSettingOutside outside = emsScreen(1, RemoteSettingOutside.class);
        waitFor("the boiler's settings", () -> outside.findViewById(R.id.btnCheckBox01).isSelected()
                && "수원시".equals(selected(outside, R.id.spinner2)));
        assertEquals("경기도", selected(outside, R.id.spinner1));
        assertEquals(17, ((Spinner) outside.findViewById(R.id.spinner1)).getCount());
        assertEquals("30" + s(R.string.degree), selected(outside, R.id.spinner3));
        assertFalse(outside.findViewById(R.id.btnCheckBox02).isSelected());
        assertFalse(outside.findViewById(R.id.btnCheckBox03).isSelected());

        // Both unset boxes are switched on; changing the province reloads the city spinner with 18
        // entries and its first city selected.
        outside.findViewById(R.id.btnCheckBox02).performClick();
        outside.findViewById(R.id.btnCheckBox03).performClick();
        choose(outside, R.id.spinner1, "강원도");
        waitFor("Gangwon's cities", () -> "강릉시".equals(selected(outside, R.id.spinner2)));
        assertEquals(18, ((Spinner) outside.findViewById(R.id.spinner2)).getCount());
        choose(outside, R.id.spinner2, "춘천시");
        choose(outside, R.id.spinner3, "25" + s(R.string.degree));
        outside.findViewById(R.id.btn_right).performClick();
        assertEquals(s(R.string.popup_msg_outer_alert), dialogMessage());
        confirm();
        // After confirm the boiler receives the chosen city's code, 2 for each of the three boxes
        // and a stop temperature of 25, and the screen keeps the chosen city.
        waitFor("the boiler's new settings", () -> "10144".equals(boiler.outer.regionCode));
        assertEquals(Arrays.asList(2, 2, 2, 25), Arrays.asList((int) boiler.outer.outsideTemperatureDisplayUseSetting,
                (int) boiler.outer.outsideTemperatureControlUseSetting, (int) boiler.outer.outsideTemperatureStopUseSetting,
                (int) boiler.outer.outsideTemperatureStopSetting));
        waitFor("the screen redrawn", () -> "춘천시".equals(selected(outside, R.id.spinner2)));

        outside.findViewById(R.id.btn_HelpBox_heat).performClick();
        // The help button opens Help with an extra naming this screen.
        Intent help = shadowOf(outside).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        assertEquals("RemoteSettingOutside", help.getStringExtra("RemoteSettingOutside"));

        // A boiler without the heat stop: only that box is off and disabled.
        world("002").features.put("outsideTemperatureStopUse", 1);
        // With the stop feature at 1 the heat-stop box is disabled, while the control box, set to
        // 2 here, stays enabled and selected.
        boiler.outer.outsideTemperatureControlUseSetting = 2;
        open();
        RemoteSettingOutside limited = emsScreen(1, RemoteSettingOutside.class);
        waitFor("the boiler's settings", () -> limited.findViewById(R.id.btnCheckBox02).isSelected());
        assertTrue(limited.findViewById(R.id.btnCheckBox02).isEnabled());
        assertFalse(limited.findViewById(R.id.btnCheckBox03).isEnabled());
    }

    @Test
    public void heatIntensityIsSavedAndShown() {
        world("002");
        open();
        // The EMS screen is built from its intent by hand, which keeps a controller, so pause and
        // resume can later redraw its list with the new level.
        Intent emsIntent = menuIntent(2);
        ActivityController<RemoteSettingEMS> ems = Robolectric.buildActivity(RemoteSettingEMS.class, emsIntent).setup();
        ListView emsList = ems.get().findViewById(R.id.ems_list);
        assertEquals(s(R.string.power2), rows(emsList, R.id.txt_content).get(2));
        click(emsList, 2);
        RemoteSettingHeat heat = follow(ems.get(), RemoteSettingHeat.class);
        // The boiler's starting level selects button 2; button 3 is chosen and confirmed.
        assertTrue(heat.findViewById(R.id.Btn_Heat_02).isSelected());
        heat.findViewById(R.id.Btn_Heat_03).performClick();
        heat.findViewById(R.id.Btn_heat_save).performClick();
        assertEquals(String.format(s(R.string.remotesettingheat_dialog_content1), s(R.string.remotesetting_control3)), dialogMessage());
        confirm();
        waitFor("the boiler's answer", heat::isFinishing);
        // The answer stores level 3 on the boiler and in homeStates; the heat screen then finishes
        // and starts RemoteMains.
        assertEquals(3, boiler.heatLevel);
        assertEquals(3, BaseActivity.homeStates.heatLevel);
        Intent back = shadowOf(heat).getNextStartedActivity();
        assertEquals(RemoteMains.class.getName(), back.getComponent().getClassName());
        ems.pause().resume();
        // After pause and resume the EMS row shows the new level's text.
        assertEquals(s(R.string.power3), rows(ems.get().findViewById(R.id.ems_list), R.id.txt_content).get(2));
    }

    @Test
    public void parentAndSafetyAlarmsLoadAddAndDelete() {
        world("002");
        // Three numbers, each in both alarm lists, with use setting 1, a parent cycle of 24 and a
        // safety range of 10 to 30.
        for (String key : new String[]{"11112222", "33334444", "55556666"}) {
            Hyo hyo = new Hyo();
            hyo.telephoneKey = key;
            hyo.parentUseSetting = 1;
            hyo.alarmCycle = 24;
            boiler.parentAlarms.add(hyo);
            Safe safe = new Safe();
            safe.telephoneKey = key;
            safe.safetyUseSetting = 1;
            safe.safetyTemperatureMin = 10;
            safe.safetyTemperatureMax = 30;
            boiler.safetyAlarms.add(safe);
        }
        open();
        RemoteSettingAlarm alarms = menuScreen(3, RemoteSettingAlarm.class);
        ListView list = alarms.findViewById(R.id.ems_list);
        assertEquals(Arrays.asList(s(R.string.remotesetting_hyo), s(R.string.remotesetting_safe)), rows(list, R.id.txt_setting));

        click(list, 0);
        RemoteSettingsHyo hyo = follow(alarms, RemoteSettingsHyo.class);
        alarmList(hyo, () -> {
            List<String> keys = new ArrayList<>();
            for (Hyo h : boiler.parentAlarms) keys.add(h.telephoneKey);
            return keys;
        });
        Hyo added = boiler.parentAlarms.get(2);
        // The entry at index 2 after the deletion is the first number alarmList added after
        // checking the box and choosing spinner positions 2 and 10: use 2 and a cycle of 3 days 10
        // hours = 82.
        assertEquals(Arrays.asList(2, 3 * 24 + 10), Arrays.asList(added.parentUseSetting, added.alarmCycle));
        hyo.finish();

        click(list, 1);
        RemoteSettingsSafe safe = follow(alarms, RemoteSettingsSafe.class);
        alarmList(safe, () -> {
            List<String> keys = new ArrayList<>();
            for (Safe s : boiler.safetyAlarms) keys.add(s.telephoneKey);
            return keys;
        });
        Safe addedSafe = boiler.safetyAlarms.get(2);
        // The same positions on the safety screen give use 2 and a range of 7 to 35.
        assertEquals(Arrays.asList(2f, 7f, 35f), Arrays.asList((float) addedSafe.safetyUseSetting,
                addedSafe.safetyTemperatureMin, addedSafe.safetyTemperatureMax));
    }

    @Test
    public void pushSettingAndHelpPager() {
        // The push screen starts on its own, with no session.
        RemoteSettingsPush push = TestSupport.start(RemoteSettingsPush.class, new Intent());
        ImageButton check = push.findViewById(R.id.btnCheckBox01);
        check.performClick();
        // Each click swaps the box's drawable between the check and uncheck images; the left
        // button closes the screen.
        assertEquals(R.drawable.loginagree_check_btn, shadowOf(check.getDrawable()).getCreatedFromResId());
        check.performClick();
        assertEquals(R.drawable.loginagree_uncheck_btn, shadowOf(check.getDrawable()).getCreatedFromResId());
        push.findViewById(R.id.btn_left).performClick();
        assertTrue(push.isFinishing());

        world("002");
        open();
        RemoteSettingHelp help = menuScreen(4, RemoteSettingHelp.class);
        ViewPager pager = help.findViewById(R.id.help_pager);
        // Seven pages: the previous button on the first page stays at 0, and the next button on
        // the last page finishes the help screen.
        assertEquals(7, pager.getAdapter().getCount());
        help.findViewById(R.id.button_pre).performClick();
        assertEquals(0, pager.getCurrentItem());
        help.findViewById(R.id.button_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        help.findViewById(R.id.button_pre).performClick();
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < 6; i++) {
            help.findViewById(R.id.button_next).performClick();
        }
        assertEquals(6, pager.getCurrentItem());
        help.findViewById(R.id.button_next).performClick();
        assertTrue(help.isFinishing());
        Intent back = shadowOf(help).getNextStartedActivity();
        assertEquals(RemoteMains.class.getName(), back.getComponent().getClassName());
        // Help returns to RemoteMains with refresh set; passing that intent to the same activity
        // through newIntent selects tab 0.
        assertTrue(back.getBooleanExtra("refresh", false));
        remoteController.newIntent(back);
        TestSupport.idle();
        assertEquals(0, remote.selectedIdx);
    }

    /**
     * With display off the stop temperature shows and is sent as 40 and control/heat stop are cleared (control
     * disabled); an unknown region code shows and is sent as Seoul. A boiler without display or control disables
     * those boxes whatever is set, and hides the control and heat-stop parts.
     */
    @Test
    public void outsideDisplayOffForcesStop40UnknownRegionIsSeoulAndFeaturesDisableBoxes() {
        boiler = TestSupport.world(ID, "002");
        boiler.outer.regionCode = "99999";
        boiler.outer.outsideTemperatureDisplayUseSetting = 1;
        boiler.outer.outsideTemperatureControlUseSetting = 2;
        boiler.outer.outsideTemperatureStopUseSetting = 2;
        boiler.outer.outsideTemperatureStopSetting = 25;
        open();
        RemoteSettingOutside outside = emsScreen(1, RemoteSettingOutside.class);
        // Waits for homeStates to hold the unknown code first, then lets the spinners settle on
        // their fallback.
        waitFor("the boiler's settings", () -> "99999".equals(BaseActivity.homeStates.outer.regionCode));
        until("the spinners", () -> "서울".equals(selected(outside, R.id.spinner2)));
        assertEquals(Arrays.asList("서울", "서울", "40" + s(R.string.degree)),
                Arrays.asList(selected(outside, R.id.spinner1), selected(outside, R.id.spinner2), selected(outside, R.id.spinner3)));
        // With display off no box is selected and the control box is disabled.
        assertEquals(Arrays.asList(false, false, false), selectedBoxes(outside));
        assertFalse(outside.findViewById(R.id.btnCheckBox02).isEnabled());

        outside.findViewById(R.id.btn_right).performClick();
        confirm();
        waitFor("the boiler's new settings", () -> "10000".equals(boiler.outer.regionCode));
        // The save sends Seoul's code, 1 for every box and stop temperature 40, replacing the
        // seeded 2s and 25.
        assertEquals(Arrays.asList(1, 1, 1, 40), Arrays.asList((int) boiler.outer.outsideTemperatureDisplayUseSetting,
                (int) boiler.outer.outsideTemperatureControlUseSetting, (int) boiler.outer.outsideTemperatureStopUseSetting,
                (int) boiler.outer.outsideTemperatureStopSetting));

        boiler = TestSupport.world(ID, "002");
        boiler.features.put("outsideTemperatureDisplayUse", 1);
        boiler.features.put("outsideTemperatureControlUse", 1);
        boiler.outer.regionCode = "10102";
        boiler.outer.outsideTemperatureControlUseSetting = 2;
        boiler.outer.outsideTemperatureStopUseSetting = 2;
        boiler.outer.outsideTemperatureStopSetting = 25;
        open();
        RemoteSettingOutside limited = emsScreen(1, RemoteSettingOutside.class);
        waitFor("the boiler's settings", () -> "10102".equals(BaseActivity.homeStates.outer.regionCode));
        until("the spinners", () -> "수원시".equals(selected(limited, R.id.spinner2)));
        // With both features at 1 the first two boxes are disabled and unselected whatever the
        // boiler holds.
        assertEquals(Arrays.asList(false, false, false), selectedBoxes(limited));
        assertEquals(Arrays.asList(false, false), Arrays.asList(limited.findViewById(R.id.btnCheckBox01).isEnabled(),
                limited.findViewById(R.id.btnCheckBox02).isEnabled()));
        assertEquals("40" + s(R.string.degree), selected(limited, R.id.spinner3));
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), Arrays.asList(
                limited.findViewById(R.id.ControlLayout).getVisibility(),
                limited.findViewById(R.id.HeatStopLayout).getVisibility(),
                limited.findViewById(R.id.device_icon).getVisibility()));
    }

    /** With no usage this year the target rate is "--%"; a target that is not a whole number clears the field. */
    @Test
    public void gasRateIsDashesWithoutUsageAndAFractionalTargetIsCleared() {
        boiler = TestSupport.world(ID, "002");
        boiler.gasMeter.gasMeterThisYear = list(year(2024, 1, 0), year(2024, 2, 0));
        boiler.gasMeter.gasMeterLastYear = list(year(2023, 1, 900), year(2023, 2, 700));
        boiler.gasMeter.gasMeterThisMonth = list(day(2024, 2, 1, 0), day(2024, 2, 2, 0));
        boiler.gasMeter.gasMeterLastMonth = list(day(2024, 1, 1, 30), day(2024, 1, 2, 20));
        boiler.gasMeter.thisYearMonthTotalGasUsage = 0;
        StandInCloud.boiler(ID).gasTargetUsage = 200;
        open();
        RemoteSettingGas gas = emsScreen(0, RemoteSettingGas.class);
        // Waits for the stored target 200 and the "--%" rate.
        waitFor("the target", () -> text(gas, R.id.gasAmount).equals("200") && text(gas, R.id.gasTarget).equals("--%"));

        ((EditText) gas.findViewById(R.id.gasAmount)).setText("12.5");
        gas.findViewById(R.id.btnCheckBox01).performClick();
        // Saving "12.5" empties the amount field and leaves the rate at "--%".
        assertEquals(Arrays.asList("", "--%"), Arrays.asList(text(gas, R.id.gasAmount), text(gas, R.id.gasTarget)));
    }

    /**
     * The spinners start at day 1, 0 o'clock (parent) and 10..30 degrees (safety), which an entry added untouched
     * carries; the spinners' last labels carry their own values: 9 days 23 o'clock = 9*24+23, 15 and 40 degrees.
     */
    @Test
    public void alarmSpinnersStartAtTheDefaultsAndEachLabelCarriesItsValue() {
        boiler = TestSupport.world(ID, "002");
        Hyo hyo = new Hyo();
        hyo.telephoneKey = "11112222";
        hyo.parentUseSetting = 1;
        hyo.alarmCycle = 24;
        boiler.parentAlarms.add(hyo);
        Safe safe = new Safe();
        safe.telephoneKey = "11112222";
        safe.safetyUseSetting = 1;
        safe.safetyTemperatureMin = 10;
        safe.safetyTemperatureMax = 30;
        boiler.safetyAlarms.add(safe);
        open();
        click(settingsMenu(), 3);
        RemoteSettingAlarm alarms = follow(remote, RemoteSettingAlarm.class);
        ListView list = alarms.findViewById(R.id.ems_list);

        click(list, 0);
        RemoteSettingsHyo parent = follow(alarms, RemoteSettingsHyo.class);
        // Each list row shows the stored number with "010" in front.
        waitFor("the list", () -> text(parent, R.id.btn_row01).equals("01011112222"));
        assertEquals(Arrays.asList("1일", "0시"), spinners(parent));
        add(parent, "22223333");
        waitFor("the second number", () -> boiler.parentAlarms.size() == 2 && text(parent, R.id.btn_row02).equals("01022223333"));
        // An entry added without touching the spinners stores use 1 and a cycle of 1×24 + 0 = 24.
        assertEquals(Arrays.asList(1, 24), Arrays.asList(boiler.parentAlarms.get(1).parentUseSetting, boiler.parentAlarms.get(1).alarmCycle));
        choose(parent, R.id.spinner1, "9일");
        choose(parent, R.id.spinner2, "23시");
        add(parent, "44445555");
        waitFor("the third number", () -> boiler.parentAlarms.size() == 3 && text(parent, R.id.btn_row03).equals("01044445555"));
        assertEquals(9 * 24 + 23, boiler.parentAlarms.get(2).alarmCycle);
        parent.finish();

        click(list, 1);
        RemoteSettingsSafe safety = follow(alarms, RemoteSettingsSafe.class);
        waitFor("the list", () -> text(safety, R.id.btn_row01).equals("01011112222"));
        assertEquals(Arrays.asList("10℃", "30℃"), spinners(safety));
        add(safety, "22223333");
        waitFor("the second number", () -> boiler.safetyAlarms.size() == 2
                && text(safety, R.id.btn_row02).equals("01022223333 " + s(R.string.myphone)));
        Safe added = boiler.safetyAlarms.get(1);
        assertEquals(Arrays.asList(1f, 10f, 30f), Arrays.asList((float) added.safetyUseSetting, added.safetyTemperatureMin,
                added.safetyTemperatureMax));
        choose(safety, R.id.spinner1, "15℃");
        choose(safety, R.id.spinner2, "40℃");
        add(safety, "44445555");
        waitFor("the third number", () -> boiler.safetyAlarms.size() == 3
                && text(safety, R.id.btn_row03).equals("01044445555 " + s(R.string.myphone)));
        added = boiler.safetyAlarms.get(2);
        assertEquals(Arrays.asList(15f, 40f), Arrays.asList(added.safetyTemperatureMin, added.safetyTemperatureMax));
    }

    /** The push screen's alert belongs to the screen's window, and its OK closes the screen. */
    @Test
    public void pushAlertIsShownOnTheScreen() {
        RemoteSettingsPush push = TestSupport.start(RemoteSettingsPush.class, new Intent());
        // Message 0 to the screen's handler makes it show its alert.
        push.handler.sendEmptyMessage(0);
        TestSupport.idle();
        assertEquals(s(R.string.remotesetting_push_alert2), dialogMessage());
        // A window token on the dialog shows it is attached to the screen's window.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().token);
        confirm();
        assertTrue(push.isFinishing());
    }

    /** A stored level outside 1..3 saved untapped sends 0; with both command channels each sends it once. */
    @Test
    public void heatLevelOutsideTheButtonsIsSavedOnceOnEachChannel() {
        // Level 0 matches none of the three buttons, so none is selected and the save sends 0.
        world("002").heatLevel = 0;
        List<String> sent = new ArrayList<>();
        // Subscribes to the boiler's control topic before open so that every command payload is
        // collected.
        StandInBroker.subscribe(this, "cmd/002/roomcon-AABBCCDDEEFF/control", (topic, payload) -> sent.add(payload));
        open();
        // Setting commands1st makes a second channel send each command, so two payloads are
        // expected.
        BaseActivity.commands1st = new Commands();
        RemoteSettingHeat heat = emsScreen(2, RemoteSettingHeat.class);
        heat.findViewById(R.id.Btn_heat_save).performClick();
        confirm();
        waitFor("the boiler's answer", heat::isFinishing);
        assertEquals(2, sent.size());
        for (String payload : sent) {
            assertTrue(payload, payload.contains("\"mode\":\"heat-intensity\"") && payload.contains("\"param\":[0],"));
        }
    }

    /** A meter installed this January: one entry in each list draws both charts and the target rate. */
    @Test
    public void gasWithOneEntryInEachListDrawsBothChartsAndTheRate() {
        world("002");
        boiler.gasMeter.gasMeterThisYear = list(year(2024, 1, 300));
        boiler.gasMeter.gasMeterLastYear = list(year(2023, 1, 500));
        boiler.gasMeter.gasMeterThisMonth = list(day(2024, 1, 1, 30));
        boiler.gasMeter.gasMeterLastMonth = list(day(2023, 12, 31, 20));
        boiler.gasMeter.thisYearMonthTotalGasUsage = 300;
        StandInCloud.boiler(ID).gasTargetUsage = 60;
        open();
        RemoteSettingGas gas = emsScreen(0, RemoteSettingGas.class);
        // This year's total 300 shows as 30, and against a target of 60 the rate is 30/60 = 50%.
        waitFor("the target", () -> text(gas, R.id.gasTarget).equals("50%"));
        assertEquals(Arrays.asList("30", "50", "2024년 1월", "3.0"),
                texts(gas, R.id.txtCurrMonth01, R.id.txtPrevMonth01, R.id.currYearMonth, R.id.txtCurrDay01));
        assertEquals(0.3f, gas.findViewById(R.id.one_month_curr).getScaleY(), 1e-4);
        assertEquals(0.6f, gas.findViewById(R.id.one_day).getScaleY(), 1e-4);
        // From January the previous-month button moves to December of the year before.
        gas.findViewById(R.id.tab_daily_prev).performClick();
        assertEquals("2023년 12월", text(gas, R.id.currYearMonth));
    }

    /** The entry of this phone's stored number sets the check box and spinners; the safety list marks it. */
    @Test
    public void alarmScreensRestoreThisPhonesEntry() {
        world("002");
        Hyo hyo = new Hyo();
        hyo.telephoneKey = "11112222";
        hyo.parentUseSetting = 2;
        hyo.alarmCycle = 3 * 24 + 5;
        boiler.parentAlarms.add(hyo);
        Safe safe = new Safe();
        safe.telephoneKey = "11112222";
        safe.safetyUseSetting = 2;
        safe.safetyTemperatureMin = 12;
        safe.safetyTemperatureMax = 35;
        boiler.safetyAlarms.add(safe);
        // Stores this phone's number; the alarm screens pick the list entry whose key matches it.
        Utils.saveString(app, "phoneNumber", "11112222");
        open();
        RemoteSettingAlarm alarms = menuScreen(3, RemoteSettingAlarm.class);
        ListView list = alarms.findViewById(R.id.ems_list);
        click(list, 0);
        RemoteSettingsHyo parent = follow(alarms, RemoteSettingsHyo.class);
        waitFor("the list", () -> text(parent, R.id.btn_row01).equals("01011112222"));
        assertTrue(parent.findViewById(R.id.btnCheckBox01).isSelected());
        // The stored cycle of 3×24 + 5 splits back into "3일" and "5시".
        assertEquals(Arrays.asList("3일", "5시"), spinners(parent));
        parent.finish();

        click(list, 1);
        RemoteSettingsSafe safety = follow(alarms, RemoteSettingsSafe.class);
        waitFor("the list", () -> text(safety, R.id.btn_row01).equals("01011112222 " + s(R.string.myphone)));
        assertTrue(safety.findViewById(R.id.btnCheckBox01).isSelected());
        assertEquals(Arrays.asList("12℃", "35℃"), spinners(safety));
    }

    // ---- steps

    private StandInBoiler world(String thingsType) {
        // Replaces boiler with a fresh one from TestSupport.world; the tests then seed it before
        // calling open.
        return boiler = TestSupport.world(ID, thingsType);
    }

    /** As the app does it: DeviceState finds the boiler online, its status button opens RemoteMains with the status. */
    private void open() {
        ActivityController<DeviceState> deviceState = TestSupport.startSession();
        // Builds RemoteMains from the intent DeviceState started, rather than following it, so the
        // controller is kept for newIntent.
        remoteController = Robolectric.buildActivity(RemoteMains.class, shadowOf(deviceState.get()).getNextStartedActivity()).setup();
        remote = remoteController.get();
        // The first status counts as drawn once the first page's inside-temperature text equals
        // the first room's value.
        waitFor("the status", () -> ((TextView) remote.views.get(0).findViewById(R.id.insidetemp_heat_text)).getText()
                .toString().equals(Double.toString(boiler.rooms.get(0).insideTemperature)));
    }

    /** The settings tab's menu. */
    private ListView settingsMenu() {
        // Clicks the tab on every call, then returns the list on page 3 of RemoteMains' views.
        remote.findViewById(R.id.setting_tab).performClick();
        TestSupport.idle();
        return remote.views.get(3).findViewById(R.id.setting_listView);
    }

    private Intent menuIntent(int position) {
        click(settingsMenu(), position);
        // Returns the intent the row started without building its activity.
        return shadowOf(remote).getNextStartedActivity();
    }

    private <T extends Activity> T menuScreen(int position, Class<T> type) {
        click(settingsMenu(), position);
        return follow(remote, type);
    }

    private <T extends Activity> T emsScreen(int position, Class<T> type) {
        // EMS is always taken from menu row 2, which holds it for types "002" and "001"; for "011"
        // EMS sits at row 1, so this helper doesn't fit that type.
        RemoteSettingEMS ems = menuScreen(2, RemoteSettingEMS.class);
        click(ems.findViewById(R.id.ems_list), position);
        return follow(ems, type);
    }

    /** Loads the list, refuses a wrong length, a duplicate and a sixth entry, adds two numbers, deletes a selected row. */
    private void alarmList(BaseActivity screen, Supplier<List<String>> keys) {
        // The third number proves the list is loaded; rows past the count are GONE.
        waitFor("the list", () -> text(screen, R.id.btn_row03).equals("01055556666"));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(
                screen.findViewById(R.id.btn_row03).getVisibility(), screen.findViewById(R.id.btn_row04).getVisibility()));
        // A number of the wrong length is refused, and so is one already in the list.
        add(screen, "1234");
        assertEquals(s(R.string.popup_msg_alarm_phone_number_miss), dialogMessage());
        add(screen, "33334444");
        assertEquals(s(R.string.alert_number_error2), dialogMessage());
        // The box and spinner positions are set before the fourth add, so that entry carries them.
        screen.findViewById(R.id.btnCheckBox01).performClick();
        choose(screen, R.id.spinner1, ((Spinner) screen.findViewById(R.id.spinner1)).getItemAtPosition(2).toString());
        choose(screen, R.id.spinner2, ((Spinner) screen.findViewById(R.id.spinner2)).getItemAtPosition(10).toString());
        add(screen, "77778888");
        // Only safety rows carry the myphone label.
        String mark = screen instanceof RemoteSettingsSafe ? " " + s(R.string.myphone) : "";
        waitFor("the fourth number", () -> keys.get().size() == 4 && text(screen, R.id.btn_row04).equals("01077778888" + mark));
        add(screen, "99990000");
        waitFor("the fifth number", () -> keys.get().size() == 5 && screen.findViewById(R.id.btn_row05).getVisibility() == View.VISIBLE);
        // With five numbers the register button refuses a sixth before any confirmation.
        button(screen, "번호 등록").performClick();
        assertEquals(s(R.string.popup_msg_maximum_alert), dialogMessage());

        // Delete with no row selected only warns; after row 2 is selected and confirmed, its
        // number is removed and later rows move up one, hiding row 5.
        button(screen, "삭제").performClick();
        assertEquals(s(R.string.popup_msg_alarm_select), dialogMessage());
        screen.findViewById(R.id.btn_row02).performClick();
        button(screen, "삭제").performClick();
        assertEquals(s(R.string.remotesetting_alarm_delete_list), dialogMessage());
        confirm();
        waitFor("the deletion", () -> keys.get().equals(Arrays.asList("11112222", "55556666", "77778888", "99990000"))
                && screen.findViewById(R.id.btn_row05).getVisibility() == View.GONE);
        assertEquals("01055556666", text(screen, R.id.btn_row02));
    }

    /** The register button, its confirmation, then the number typed into the number dialog. */
    private void add(Activity screen, String number) {
        // The register button is found by its label, and its confirmation precedes the number
        // dialog.
        button(screen, "번호 등록").performClick();
        assertEquals(s(R.string.popup_msg_outer_alert_push), dialogMessage());
        confirm();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The number goes into the first EditText found under the dialog's decor view.
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private void details(Activity screen, String[] fields) {
        int[] ids = {R.id.setting_id, R.id.setting_pw, R.id.setting_name, R.id.setting_phone, R.id.setting_email};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(fields[i]);
        }
        // Fields are set in the order of ids, which matches the order of each steps row.
        screen.findViewById(R.id.btn_finish).performClick();
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... readings) {
        // Arrays.asList gives a fixed-size list, so the readings are copied into the ArrayList the
        // gas meter fields take.
        return new ArrayList<>(Arrays.asList(readings));
    }

    private static GasMeterYear year(int year, int month, int gasMeter) {
        GasMeterYear y = new GasMeterYear();
        y.year = year;
        y.month = month;
        y.gasMeter = gasMeter;
        return y;
    }

    private static GasMeterMonth day(int year, int month, int day, int gasMeter) {
        GasMeterMonth d = new GasMeterMonth();
        d.year = year;
        d.month = month;
        d.day = day;
        d.gasMeter = gasMeter;
        return d;
    }

    // ---- views

    private String s(int id) {
        return app.getString(id);
    }

    private static void click(ListView list, int position) {
        // Unlike clickRow in ReserveJobsTest, this builds a fresh row view from the adapter, so it
        // works for rows not laid out yet.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        TestSupport.idle();
    }

    /** The text of one view in each row of the list. */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so every entry is read even when not on
            // screen.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity screen, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(screen, id));
        }
        return texts;
    }

    private static String selected(Activity screen, int spinnerId) {
        Object item = ((Spinner) screen.findViewById(spinnerId)).getSelectedItem();
        // Null when the spinner has no selected item.
        return item == null ? null : item.toString();
    }

    /** Picks the entry with that text; the spinner tells its listener on the next layout pass. */
    private static void choose(Activity screen, int spinnerId, String entry) {
        Spinner spinner = screen.findViewById(spinnerId);
        // Every entry with that text is selected in turn, so the last match wins; with no match
        // the selection is unchanged and until times out.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                spinner.setSelection(i);
            }
        }
        until(entry, () -> entry.equals(selected(screen, spinnerId)));
    }

    private static Button button(Activity screen, String label) {
        return find(screen.getWindow().getDecorView(), Button.class, label);
    }

    /** The first view of that class (and text, if given) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String label) {
        // A non-null label casts the view to TextView, so labels only work with TextView types
        // such as Button.
        if (type.isInstance(view) && (label == null || label.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /** Lets the main looper's clock run a little (layout passes tell a spinner's listener), then waits. */
    private static void until(String what, BooleanSupplier condition) {
        // The 50 ms of looper time delivers a pending spinner selection before waitFor starts
        // polling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor(what, condition);
    }

    private static List<Boolean> selectedBoxes(Activity screen) {
        return Arrays.asList(screen.findViewById(R.id.btnCheckBox01).isSelected(),
                screen.findViewById(R.id.btnCheckBox02).isSelected(), screen.findViewById(R.id.btnCheckBox03).isSelected());
    }

    private static List<String> spinners(Activity screen) {
        return Arrays.asList(selected(screen, R.id.spinner1), selected(screen, R.id.spinner2));
    }
}
