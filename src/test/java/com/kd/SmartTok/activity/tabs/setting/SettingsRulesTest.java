package com.kd.SmartTok.activity.tabs.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.login.DeviceState;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.activity.tabs.setting.alarm.RemoteSettingAlarm;
import com.kd.SmartTok.activity.tabs.setting.alarm.RemoteSettingsHyo;
import com.kd.SmartTok.activity.tabs.setting.alarm.RemoteSettingsSafe;
import com.kd.SmartTok.activity.tabs.setting.ems.RemoteSettingEMS;
import com.kd.SmartTok.activity.tabs.setting.ems.RemoteSettingGas;
import com.kd.SmartTok.activity.tabs.setting.ems.RemoteSettingOutside;
import com.kd.SmartTok.aws.message.mqtt.GasMeterMonth;
import com.kd.SmartTok.aws.message.mqtt.GasMeterYear;
import com.kd.SmartTok.aws.message.mqtt.Hyo;
import com.kd.SmartTok.aws.message.mqtt.Safe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInBoiler;
import standin.StandInCloud;

import static android.os.Looper.getMainLooper;
import static com.kd.SmartTok.TestSupport.dialogMessage;
import static com.kd.SmartTok.TestSupport.follow;
import static com.kd.SmartTok.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the settings screens beyond their jobs, in a session with a stand-in boiler. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    private static final String ID = "AABBCCDDEEFF0102";
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInBoiler boiler;
    private RemoteMains remote;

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
        waitFor("the boiler's settings", () -> "99999".equals(BaseActivity.homeStates.outer.regionCode));
        until("the spinners", () -> "서울".equals(selected(outside, R.id.spinner2)));
        assertEquals(Arrays.asList("서울", "서울", "40" + s(R.string.degree)),
                Arrays.asList(selected(outside, R.id.spinner1), selected(outside, R.id.spinner2), selected(outside, R.id.spinner3)));
        assertEquals(Arrays.asList(false, false, false), selectedBoxes(outside));
        assertFalse(outside.findViewById(R.id.btnCheckBox02).isEnabled());

        outside.findViewById(R.id.btn_right).performClick();
        confirm();
        waitFor("the boiler's new settings", () -> "10000".equals(boiler.outer.regionCode));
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
        boiler.gasMeter.gasMeterThisYear.addAll(Arrays.asList(year(2024, 1, 0), year(2024, 2, 0)));
        boiler.gasMeter.gasMeterLastYear.addAll(Arrays.asList(year(2023, 1, 900), year(2023, 2, 700)));
        boiler.gasMeter.gasMeterThisMonth.addAll(Arrays.asList(day(2024, 2, 1, 0), day(2024, 2, 2, 0)));
        boiler.gasMeter.gasMeterLastMonth.addAll(Arrays.asList(day(2024, 1, 1, 30), day(2024, 1, 2, 20)));
        boiler.gasMeter.thisYearMonthTotalGasUsage = 0;
        StandInCloud.boiler(ID).gasTargetUsage = 200;
        open();
        RemoteSettingGas gas = emsScreen(0, RemoteSettingGas.class);
        waitFor("the target", () -> text(gas, R.id.gasAmount).equals("200") && text(gas, R.id.gasTarget).equals("--%"));

        ((EditText) gas.findViewById(R.id.gasAmount)).setText("12.5");
        gas.findViewById(R.id.btnCheckBox01).performClick();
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
        waitFor("the list", () -> text(parent, R.id.btn_row01).equals("01011112222"));
        assertEquals(Arrays.asList("1일", "0시"), spinners(parent));
        add(parent, "22223333");
        waitFor("the second number", () -> boiler.parentAlarms.size() == 2 && text(parent, R.id.btn_row02).equals("01022223333"));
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
        waitFor("the second number", () -> boiler.safetyAlarms.size() == 2 && text(safety, R.id.btn_row02).equals("01022223333"));
        Safe added = boiler.safetyAlarms.get(1);
        assertEquals(Arrays.asList(1f, 10f, 30f), Arrays.asList((float) added.safetyUseSetting, added.safetyTemperatureMin,
                added.safetyTemperatureMax));
        choose(safety, R.id.spinner1, "15℃");
        choose(safety, R.id.spinner2, "40℃");
        add(safety, "44445555");
        waitFor("the third number", () -> boiler.safetyAlarms.size() == 3 && text(safety, R.id.btn_row03).equals("01044445555"));
        added = boiler.safetyAlarms.get(2);
        assertEquals(Arrays.asList(15f, 40f), Arrays.asList(added.safetyTemperatureMin, added.safetyTemperatureMax));
    }

    // ---- steps

    /** As the app does it: DeviceState finds the boiler online, its status button opens RemoteMains with the status. */
    private void open() {
        ActivityController<DeviceState> deviceState = TestSupport.startSession();
        remote = Robolectric.buildActivity(RemoteMains.class, shadowOf(deviceState.get()).getNextStartedActivity()).setup().get();
        waitFor("the status", () -> ((TextView) remote.views.get(0).findViewById(R.id.insidetemp_heat_text)).getText()
                .toString().equals(Double.toString(boiler.rooms.get(0).insideTemperature)));
    }

    private ListView settingsMenu() {
        remote.findViewById(R.id.setting_tab).performClick();
        TestSupport.idle();
        return remote.views.get(3).findViewById(R.id.setting_listView);
    }

    /** The EMS screen from the settings menu, then its row at that position. */
    private <T extends Activity> T emsScreen(int position, Class<T> type) {
        click(settingsMenu(), 2);
        RemoteSettingEMS ems = follow(remote, RemoteSettingEMS.class);
        click(ems.findViewById(R.id.ems_list), position);
        return follow(ems, type);
    }

    /** The register button, its confirmation, then the number typed into the number dialog. */
    private void add(Activity screen, String number) {
        find(screen.getWindow().getDecorView(), Button.class, "번호 등록").performClick();
        assertEquals(s(R.string.popup_msg_outer_alert_push), dialogMessage());
        confirm();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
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
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        TestSupport.idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<Boolean> selectedBoxes(Activity screen) {
        return Arrays.asList(screen.findViewById(R.id.btnCheckBox01).isSelected(),
                screen.findViewById(R.id.btnCheckBox02).isSelected(), screen.findViewById(R.id.btnCheckBox03).isSelected());
    }

    private static String selected(Activity screen, int spinnerId) {
        Object item = ((Spinner) screen.findViewById(spinnerId)).getSelectedItem();
        return item == null ? null : item.toString();
    }

    private static List<String> spinners(Activity screen) {
        return Arrays.asList(selected(screen, R.id.spinner1), selected(screen, R.id.spinner2));
    }

    /** Picks the entry with that text; the spinner tells its listener on the next layout pass. */
    private static void choose(Activity screen, int spinnerId, String entry) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                spinner.setSelection(i);
            }
        }
        until(entry, () -> entry.equals(selected(screen, spinnerId)));
    }

    /** The first view of that class (and text, if given) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String label) {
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

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Lets the main looper's clock run a little (layout passes tell a spinner's listener), then waits. */
    private static void until(String what, BooleanSupplier condition) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor(what, condition);
    }
}
