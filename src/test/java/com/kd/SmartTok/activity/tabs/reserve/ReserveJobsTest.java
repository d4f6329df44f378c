/*
 * Robolectric tests drive the reservation tab of RemoteMains against a StandInBoiler. Each test
 * seeds the boiler through world, opens a session with open, then clicks through the tab's menu
 * into the repeat, day-cycle and weekly screens. It then waits until the boiler's fields and the
 * redrawn views agree. Screens answer on the main looper, so every click is followed by settle,
 * until or untilDone, which advance the looper's clock; asserting straight after a click would
 * read stale views. world must run before open, because open and the helpers read the boiler and
 * remote fields those two set.
 */
package com.kd.SmartTok.activity.tabs.reserve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.login.DeviceState;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.aws.message.mqtt.DayCycleReservation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInBoiler;

import static android.os.Looper.getMainLooper;
import static com.kd.SmartTok.TestSupport.dialogMessage;
import static com.kd.SmartTok.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.kd.SmartTok.TestSupport.confirm;

/** The reservation jobs (issue 5): the reservation tab's menu and its repeat, 24-hour and weekly screens. */
@RunWith(RobolectricTestRunner.class)
public class ReserveJobsTest {

    /**
     * Device id passed to TestSupport.world; the tests only hand it on and compare it with nothing
     * here.
     */
    private static final String ID = "AABBCCDDEEFF0102";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by world; tests change its rooms, features and weekly list before open so the session's
     * first status carries them, then read it again to see what the app wrote.
     */
    private StandInBoiler boiler;
    /**
     * Set by open to the RemoteMains followed from DeviceState; menu() and TestSupport.follow read
     * it.
     */
    private RemoteMains remote;

    @Test
    public void menuShowsTheOfferedRowsAndTheActiveOne() {
        // With this feature at 1 the menu has two rows, a day-cycle row and a weekly row; with the
        // other tests' defaults the rows are repeat (0), day-cycle (1) and weekly (2).
        world("002").features.put("timeCycleReservationUse", 1);
        StandInBoiler.Room room = boiler.rooms.get(0);
        room.mode = 8;
        room.busy = 2;
        // Each of the 24 characters is one hour and '1' marks a reserved hour, so this string
        // reserves hours 0, 1 and 23.
        room.dayCycle = "110000000000000000000001";
        open();
        ListView menu = menu();
        assertEquals(2, menu.getChildCount());
        View circle = menu.getChildAt(0), weekly = menu.getChildAt(1);
        assertEquals(app.getString(R.string.reserve_circle), text(circle, R.id.txt_title));
        assertEquals(color(R.color.orange), ((TextView) circle.findViewById(R.id.txt_title)).getCurrentTextColor());
        // The hours marked '1' are listed in order, each followed by a space, so "110…001" becomes
        // "0 1 23 " with a trailing space.
        assertEquals("0 1 23 ", text(circle, R.id.txt_content));
        // With room mode 8 and busy 2, the day-cycle row counts as active, with an orange title
        // and the repeat icon shown; the weekly row stays gray with the icon invisible.
        assertEquals(View.VISIBLE, circle.findViewById(R.id.Img_Repeat_operate).getVisibility());
        assertEquals(app.getString(R.string.reserve_weekly_data), text(weekly, R.id.txt_title));
        assertEquals(color(R.color.gray), ((TextView) weekly.findViewById(R.id.txt_title)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, weekly.findViewById(R.id.Img_Repeat_operate).getVisibility());
    }

    @Test
    public void repeatReservationStepsSavesAndShows() {
        world("002");
        open();
        clickRow(menu(), 0);
        RemoteReserveRepeat repeat = TestSupport.follow(remote, RemoteReserveRepeat.class);
        // The repeat screen opens at 02 hours 30 minutes before any step.
        assertEquals("02", text(repeat, R.id.Text_RepeatTime));
        assertEquals("30", text(repeat, R.id.Text_RepeatMinute));
        step(repeat, R.id.Text_RepeatTime, 2);
        step(repeat, R.id.Text_RepeatTime, -1);
        // A minute press moves ten minutes: 30 + 2×10 − 10 = 40, while the hour goes 2 + 2 − 1 =
        // 3.
        step(repeat, R.id.Text_RepeatMinute, 2);
        step(repeat, R.id.Text_RepeatMinute, -1);
        repeat.findViewById(R.id.Btn_Repeat_save).performClick();
        // Save asks first; the dialog carries the zero-padded "03" and "40".
        assertEquals(String.format(app.getString(R.string.reserve_repeate_dialog), "03", "40"), dialogMessage());
        confirm();
        StandInBoiler.Room room = boiler.rooms.get(0);
        // The boiler must hold mode 7 at 3:40 and the repeat screen must be finishing before the
        // menu row is read, since the row is redrawn only after the answer.
        until("the repeat reservation", () -> room.mode == 7 && room.repeatHour == 3 && room.repeatMinute == 40
                && repeat.isFinishing());
        View row = menu().getChildAt(0);
        // The menu row now describes the repeat time from the new hour and minute, and its title
        // turns orange.
        assertEquals(String.format(app.getString(R.string.reserve_repeate_hour), 3, 40), text(row, R.id.txt_content));
        assertEquals(color(R.color.orange), ((TextView) row.findViewById(R.id.txt_title)).getCurrentTextColor());
    }

    @Test
    public void dayCycleReservationForTheChosenRoom() {
        // Type "011" gives three rooms, so the room spinner has four entries: "all rooms" first,
        // then one per room.
        world("011");
        StandInBoiler.Room living = boiler.rooms.get(0), chosen = boiler.rooms.get(1), other = boiler.rooms.get(2);
        // The living room's mode, read before open, is used at the end to prove that the power
        // button changes only the chosen room.
        int inside = living.mode;
        living.dayCycle = "000000100000000000000000";
        chosen.dayCycle = "000000000000110000000000";
        open();
        clickRow(menu(), 1);
        RemoteReserveCircle circle = TestSupport.follow(remote, RemoteReserveCircle.class);
        Spinner rooms = (Spinner) circle.findViewById(R.id.spinner1);
        assertEquals(4, rooms.getCount());
        assertEquals(app.getString(R.string.all_room), rooms.getItemAtPosition(0));
        // On "all rooms" the hour grid shows the first room's string, so hour 6 is selected.
        assertTrue(circle.findViewById(R.id.hour0 + 6).isSelected());
        // Position 2 is the second room, since position 0 is "all rooms"; the grid swaps to its
        // hours 12 and 13, clearing hour 6.
        rooms.setSelection(2);
        until("room 1", () -> circle.roomSelectedIdx == 2);
        assertFalse(circle.findViewById(R.id.hour0 + 6).isSelected());
        // Clicking 12 and 13 again clears the chosen room's existing hours, and 7 and 8 add new
        // ones, so the saved string has '1' only at indexes 7 and 8.
        for (int hour : new int[]{12, 13, 7, 8}) {
            circle.findViewById(R.id.hour0 + hour).performClick();
        }
        circle.findViewById(R.id.Btn_Repeat_save).performClick();
        String hours = app.getString(R.string.reserve_repeate_hour_work_save);
        // The confirmation lists each selected hour as a one-hour span, 7–8 then 8–9, under the
        // reservation_content line.
        assertEquals(app.getString(R.string.reserve_content) + "\n" + String.format(hours, 7, 8) + "\n"
                + String.format(hours, 8, 9) + "\n", dialogMessage());
        confirm();
        // The write reaches only the chosen room: mode 8 with its new hour string.
        until("hours 7 and 8", () -> chosen.mode == 8 && chosen.dayCycle.equals("000000011000000000000000"));
        settle();
        assertTrue(circle.findViewById(R.id.hour0 + 8).isSelected());
        assertFalse(circle.findViewById(R.id.hour0 + 12).isSelected());
        // The other rooms are untouched: the living room keeps hour 6 and the third room stays all
        // zeros.
        assertEquals("000000100000000000000000 000000000000000000000000", living.dayCycle + " " + other.dayCycle);

        View power = circle.findViewById(R.id.btn_heat_power);
        // The power button asks first; after confirm only the chosen room goes to mode 1 and the
        // button loses its selected state.
        power.performClick();
        confirm();
        until("room 1 off", () -> chosen.mode == 1 && !power.isSelected());
        assertEquals(inside, living.mode);
        assertEquals(inside, other.mode);
    }

    @Test
    public void weeklyListLoadsTogglesAndDeletes() {
        world("002");
        // Each entry's fields are ordering, mode, hour, minute, parameter, days and rooms; entry
        // sets every entry to enabled (2).
        boiler.weekly.add(entry(1, 5, 7, 0, 22f, "0111110", "10000000"));
        boiler.weekly.add(entry(2, 10, 21, 30, 45f, "1000001", "10000000"));
        open();
        clickRow(menu(), 2);
        RemoteReserveWeekly weekly = TestSupport.follow(remote, RemoteReserveWeekly.class);
        ListView list = (ListView) weekly.findViewById(R.id.weekly_listView);
        until("the list", () -> list.getChildCount() == 2);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // 07:00 for hour 7; the second entry's 21:30 shows as "09:30" with the pm label, and modes
        // 5 and 10 show as modes_01 and modes_04.
        assertEquals("07:00", text(first, R.id.time));
        assertEquals(app.getString(R.string.modes_01), text(first, R.id.mode));
        assertEquals("22.0", text(first, R.id.temp));
        assertTrue(((ToggleButton) first.findViewById(R.id.toggleButton1)).isChecked());
        assertEquals(app.getString(R.string.reserve_circle_pm), text(second, R.id.ampm));
        assertEquals("09:30", text(second, R.id.time));
        assertEquals(app.getString(R.string.modes_04), text(second, R.id.mode));

        // The toggle writes reservationEnableSetting 1 for off and 2 for on to that entry alone;
        // the second entry stays at 2.
        first.findViewById(R.id.toggleButton1).performClick();
        until("row 1 off", () -> boiler.weekly.get(0).reservationEnableSetting == 1);
        // The list is rebuilt after the write's refresh, so rows are read again with
        // list.getChildAt only after untilDone; the old row views would still show the old state.
        untilDone("the refresh after the write");
        assertFalse(((ToggleButton) list.getChildAt(0).findViewById(R.id.toggleButton1)).isChecked());
        assertEquals(2, boiler.weekly.get(1).reservationEnableSetting);
        list.getChildAt(0).findViewById(R.id.toggleButton1).performClick();
        until("row 1 on", () -> boiler.weekly.get(0).reservationEnableSetting == 2);
        untilDone("the refresh after the write");
        assertTrue(((ToggleButton) list.getChildAt(0).findViewById(R.id.toggleButton1)).isChecked());

        View minus = weekly.findViewById(R.id.btn_minus);
        // The first minus press enters a selection mode; a row click then marks that row's
        // rowBack, and a second minus press asks before deleting.
        minus.performClick();
        clickRow(list, 0);
        assertTrue(list.getChildAt(0).findViewById(R.id.rowBack).isSelected());
        minus.performClick();
        assertEquals(app.getString(R.string.reserve_weekly_delete_content), dialogMessage());
        confirm();
        until("row 1 deleted", () -> boiler.weekly.size() == 1);
        untilDone("the refresh after the write");
        assertEquals(1, list.getChildCount());
        // After deleting the first of two entries, the remaining one is stored with ordering 1,
        // its time unchanged, and minus leaves its selected state.
        assertEquals(1, boiler.weekly.get(0).reservationOrdering);                // numbered 1..n again
        assertEquals("09:30", text(list.getChildAt(0), R.id.time));
        assertFalse(minus.isSelected());
    }

    @Test
    public void weeklyEntryAddedAndEdited() {
        // Type "011" with hot-water setting use 4 and a range of 1 to 3; the edit later shows its
        // parameter from the hotwater_level array.
        world("011").features.put("hotWaterTemperatureSettingUse", 4);
        boiler.features.put("hotWaterTemperatureMin", 1f);
        boiler.features.put("hotWaterTemperatureMax", 3f);
        boiler.hotWaterSetting = 2;
        boiler.weekly.add(entry(1, 5, 6, 0, 21f, "0000001", "10000000"));
        open();
        clickRow(menu(), 2);
        // next keeps the controller so the weekly screen can be paused while a detail screen is
        // open and resumed after it, which redraws its list.
        ActivityController<RemoteReserveWeekly> weekly = next(remote, RemoteReserveWeekly.class);
        ListView list = (ListView) weekly.get().findViewById(R.id.weekly_listView);
        until("the list", () -> list.getChildCount() == 1);

        weekly.get().findViewById(R.id.btn_plus).performClick();
        weekly.pause();
        RemoteReserveWeeklyDetail add = next(weekly.get(), RemoteReserveWeeklyDetail.class).get();
        ((Spinner) add.findViewById(R.id.spinner2)).setSelection(14);
        settle();
        // all_room sets the room string to 11100000, the three rooms of this type.
        add.findViewById(R.id.all_room).performClick();
        step(add, R.id.Text_RepeatDay, 1);
        step(add, R.id.Text_RepeatTime, 1);
        // One press each on the day and hour fields and two minute presses give hour 20 and minute
        // 2 in the saved entry; here one minute press moves one minute.
        step(add, R.id.Text_RepeatMinute, 2);
        // Monday and Wednesday set positions 1 and 3 of the day string, giving 0101000, and the
        // dialog lists them comma-separated.
        add.findViewById(R.id.mon).performClick();
        add.findViewById(R.id.wed).performClick();
        add.findViewById(R.id.btn_right).performClick();
        String pm = app.getString(R.string.reserve_circle_pm);
        String days = app.getString(R.string.mon) + ", " + app.getString(R.string.wed);
        assertEquals(String.format(app.getString(R.string.popup_msg_week_save), app.getString(R.string.modes_01), "24.0℃",
                pm, 8, 2, days), dialogMessage());
        confirm();
        until("the new entry", () -> boiler.weekly.size() == 2 && add.isFinishing());
        // The new entry is appended with ordering 2 and enabled 2; its 20:02 shows in the list as
        // "08:02".
        assertEquals("2 2 5 20 2 24.0 0101000 11100000", describe(boiler.weekly.get(1)));
        weekly.resume();
        settle();
        assertEquals(2, list.getChildCount());
        assertEquals("08:02", text(list.getChildAt(1), R.id.time));
        // The new row shows its room2 icon, which the single-room entry's row does not assert.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.room2).getVisibility());

        clickRow(list, 1);
        weekly.pause();
        RemoteReserveWeeklyDetail edit = next(weekly.get(), RemoteReserveWeeklyDetail.class).get();
        // The edit screen restores the entry: hour "08" and room1 selected.
        assertEquals("08", text(edit, R.id.Text_RepeatTime));
        assertTrue(edit.findViewById(R.id.room1).isSelected());
        ((Spinner) edit.findViewById(R.id.spinner1)).setSelection(2);
        settle();
        ((Spinner) edit.findViewById(R.id.spinner2)).setSelection(1);
        settle();
        step(edit, R.id.Text_RepeatTime, -1);
        edit.findViewById(R.id.btn_right).performClick();
        assertEquals(String.format(app.getString(R.string.popup_msg_week_save), app.getString(R.string.modes_04), "2단",
                pm, 7, 2, days), dialogMessage());
        confirm();
        until("the edited entry", () -> boiler.weekly.get(1).operationMode == 10 && edit.isFinishing());
        // Editing replaces the entry in place: ordering 2 is kept, the hour becomes 19 after one
        // press down, and the list still holds two entries.
        assertEquals("2 2 10 19 2 2.0 0101000 10000000", describe(boiler.weekly.get(1)));
        assertEquals(2, boiler.weekly.size());
        weekly.resume();
        settle();
        assertEquals(app.getString(R.string.modes_04), text(list.getChildAt(1), R.id.mode));
        assertEquals(app.getResources().getStringArray(R.array.hotwater_level)[1], text(list.getChildAt(1), R.id.temp));
    }

    @Test
    public void weeklyChecksShowTheirMessages() {
        world("011");
        // Forty entries on Monday in the first room only, at hour i % 24 and minute i / 24; the
        // second entry therefore sits at 1:00.
        for (int i = 0; i < 40; i++) {
            boiler.weekly.add(entry(i + 1, 5, i % 24, i / 24, 22f, "0100000", "10000000"));
        }
        open();
        clickRow(menu(), 2);
        RemoteReserveWeekly weekly = TestSupport.follow(remote, RemoteReserveWeekly.class);
        ListView list = (ListView) weekly.findViewById(R.id.weekly_listView);
        until("the list", () -> list.getAdapter().getCount() == 40 && list.getChildCount() > 0);
        weekly.findViewById(R.id.btn_plus).performClick();
        // At 40 entries plus shows the count warning and starts no detail screen.
        assertEquals(app.getString(R.string.reserve_weekly_count), dialogMessage());
        assertNull(shadowOf(weekly).peekNextStartedActivity());

        clickRow(list, 0);
        RemoteReserveWeeklyDetail edit = TestSupport.follow(weekly, RemoteReserveWeeklyDetail.class);
        View livingRoom = edit.findViewById(R.id.living_room), monday = edit.findViewById(R.id.mon);
        View save = edit.findViewById(R.id.btn_right);
        // The first entry opens with the living room set, so one click clears it and save warns
        // that no room is chosen; Monday follows the same pattern for the day warning.
        livingRoom.performClick();
        save.performClick();
        assertEquals(app.getString(R.string.popup_msg_week_select_room), dialogMessage());
        livingRoom.performClick();
        monday.performClick();
        save.performClick();
        assertEquals(app.getString(R.string.popup_msg_week_select_day), dialogMessage());
        monday.performClick();
        step(edit, R.id.Text_RepeatTime, 1);
        save.performClick();
        // One hour up moves the first entry to 1:00 on Monday, where the second entry already
        // sits, so save reports the clash.
        assertEquals(app.getString(R.string.already_check), dialogMessage());
        livingRoom.performClick();                                                   // room 1 alone is free at 1:00
        edit.findViewById(R.id.room1).performClick();
        save.performClick();
        AlertDialog saving = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.reserve_weekly_data), String.valueOf(shadowOf(saving).getTitle())); // the save's confirm
        // Pressing the negative button of the save's confirm writes nothing: homeStates and the
        // boiler both still hold hour 0 for the first entry.
        saving.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        edit.findViewById(R.id.btn_left).performClick();                            // cancelled: the entry kept
        assertEquals(0, BaseActivity.homeStates.dayCycleReservations.get(0).operationTimeHour);
        settle();
        assertEquals(40, boiler.weekly.size());
        assertEquals(0, boiler.weekly.get(0).operationTimeHour);
    }

    // ---- steps

    private StandInBoiler world(String thingsType) {
        // Keeps the boiler TestSupport.world returns, so assertions and until conditions read the
        // same object the session serves.
        return boiler = TestSupport.world(ID, thingsType);
    }

    /** DeviceState's status button opens the session; once the status is in, the reservation tab is shown. */
    private void open() {
        ActivityController<DeviceState> deviceState = TestSupport.startSession();
        remote = TestSupport.follow(deviceState.get(), RemoteMains.class);
        // The status counts as received once hour24ReserveTime holds 24 characters; the tab is
        // clicked only after that, so the menu is built from it.
        waitFor("the status", () -> BaseActivity.homeStates.hour24ReserveTime.length() == 24);
        remote.findViewById(R.id.reserve_tab).performClick();
        settle();
        assertTrue(menu().getChildCount() > 0);
    }

    private ListView menu() {
        // Page 1 of RemoteMains' views is the reservation tab.
        return (ListView) remote.views.get(1).findViewById(R.id.listView1);
    }

    /** Starts the activity `from` asked for last, keeping its controller (to pause and resume it). */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the last started activity is not of the asked class; getNextStartedActivity
        // also takes it off the queue, so each call reads a newer start.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        settle();
        return screen;
    }

    private static void clickRow(ListView list, int position) {
        // Passes the laid-out child view, so the row must already be on screen; settle then lets
        // the click's work run.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Presses the ▲ (times > 0) or ▼ button beside a number field. */
    private static void step(Activity screen, int field, int times) {
        View view = screen.findViewById(field);
        ViewGroup column = (ViewGroup) view.getParent();
        // The ▲ button sits just before the field in its parent and ▼ just after; a count of zero
        // presses nothing.
        View button = column.getChildAt(column.indexOfChild(view) + (times > 0 ? -1 : 1));
        for (int i = 0; i < Math.abs(times); i++) {
            button.performClick();
        }
    }

    private static DayCycleReservation entry(int ordering, int mode, int hour, int minute, float param, String days,
                                             String rooms) {
        DayCycleReservation entry = new DayCycleReservation();
        entry.reservationOrdering = ordering;
        // Every entry starts enabled, the value the toggle tests switch from.
        entry.reservationEnableSetting = 2;
        entry.operationMode = mode;
        entry.operationTimeHour = hour;
        entry.operationTimeMinute = minute;
        entry.operationParam = param;
        entry.weekUseSetting = days;
        entry.roomUseSetting = rooms;
        return entry;
    }

    /** ordering, enabled, mode, hour, minute, parameter, days, rooms. */
    private static String describe(DayCycleReservation e) {
        return e.reservationOrdering + " " + e.reservationEnableSetting + " " + e.operationMode + " "
                + e.operationTimeHour + " " + e.operationTimeMinute + " " + e.operationParam + " "
                + e.weekUseSetting + " " + e.roomUseSetting;
    }

    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    /** Lets the main looper's clock run half a second: layout passes, spinner selections, delayed replies. */
    private static void settle() {
        // Half a second of looper time is enough for the layout passes, spinner callbacks and
        // delayed replies these tests wait on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits until no progress dialog shows: a write's answer and the status refresh after it are in. */
    private static void untilDone(String what) {
        // Alert dialogs are ignored, so a confirmation still listed doesn't block; any other
        // dialog still showing counts as work in progress.
        until(what, () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog.isShowing() && !(dialog instanceof AlertDialog)));
        settle();
    }

    /** Runs the main looper's clock in small steps until the condition holds. */
    private static void until(String what, BooleanSupplier condition) {
        // The ten-second limit is wall time: each round advances the looper 20 ms and sleeps 5 ms
        // so that work on other threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
