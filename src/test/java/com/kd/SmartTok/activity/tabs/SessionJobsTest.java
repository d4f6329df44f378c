/*
 * Drives the boiler remote screens end to end under Robolectric. Each test builds a StandInBoiler
 * world through TestSupport and starts a DeviceState session that hands off to RemoteMains. It
 * then clicks views on RemoteMains' per-tab views and polls with waitFor until both the boiler
 * fields and the screen agree. The shared boiler field is replaced by world(), and open() and
 * every later check read the newest one, so world() must come before open(). Any action that
 * raises a dialog is answered with confirm() before waiting for its effect.
 */
package com.kd.SmartTok.activity.tabs;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.login.DeviceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInBoiler;
import standin.StandInBroker;

import static android.os.Looper.getMainLooper;
import static com.kd.SmartTok.TestSupport.dialogMessage;
import static com.kd.SmartTok.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.kd.SmartTok.TestSupport.confirm;

/** The live session with the boiler (issue 4): opened from DeviceState, driven on RemoteMains' tabs. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * The command topic attached in the first test repeats the first twelve characters of this
     * value after the type.
     */
    private static final String ID = "AABBCCDDEEFF0102";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by world(), so a test that switches worlds partway through checks the new boiler
     * from then on.
     */
    private StandInBoiler boiler;
    /**
     * Kept so backToDeviceState can hand RemoteMains' started intent back to this same DeviceState
     * through newIntent.
     */
    private ActivityController<DeviceState> deviceState;
    private RemoteMains remote;

    @Test
    public void sessionOpensRefreshesSwitchesTabsAndEndsOnErrorOrTimeout() {
        world("002").features.put("hotWaterTemperatureSettingUse", 1); // hot water on/off only,
        boiler.features.put("hotWaterUse", 1);                            // no hot water only: its tab is refused
        boiler.outer.outsideTemperatureStopUseSetting = 2;                // heating stops by the outside temperature
        open();
        assertTrue(view(0, R.id.layout_heat_insideTemp).isSelected());
        assertEquals("22.5", text(0, R.id.txtTemp));
        assertEquals(View.VISIBLE, view(0, R.id.temp_state4).getVisibility());
        // Running 200 ms of main-looper time lets delayed tasks finish, so isLoading has been
        // cleared by the time it is asserted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(remote.isLoading);                                    // the progress is hidden again

        boiler.rooms.get(0).insideTemperature = 19.4f;
        view(0, R.id.btn_refresh).performClick();
        // Polled rather than asserted, because the refreshed status arrives only after the click
        // has returned.
        waitFor("the new status", () -> text(0, R.id.insidetemp_heat_text).equals("19.4"));

        remote.findViewById(R.id.reserve_tab).performClick();
        // selectedIdx follows the tab index: reserve is 1, and hot water is 2, as the later tests
        // show.
        assertEquals(1, remote.selectedIdx);
        remote.findViewById(R.id.hotwater_tab).performClick();
        assertEquals(app.getString(R.string.hotwater_no_use), dialogMessage());
        // A refused tab leaves the selection where it was.
        assertEquals(1, remote.selectedIdx);
        boiler.rooms.get(0).mode = 10;                                    // hot water only: its tab stays refused
        remote.onRefresh(null);
        // Waits on the shared room state rather than on the screen, so the refresh with boiler
        // mode 10 has surely landed before the tab is checked again.
        waitFor("hot water only", () -> BaseActivity.homeStates.getRoomState(0).currentMode == 8);
        assertEquals(1, remote.selectedIdx);

        boiler.setErrorCode(200);
        // The error code ends the session, and the dialog text is socket_error2 formatted with
        // 200.
        backToDeviceState();
        assertEquals(String.format(app.getString(R.string.socket_error2), 200), dialogMessage());

        world("002");
        // Messages on the command topic are swallowed, so openUnanswered is used because open()
        // would wait for a status that never comes.
        StandInBroker.attach("cmd/002/roomcon-AABBCCDDEEFF", (topic, payload) -> { }); // it never answers
        openUnanswered();
        // Fifteen seconds of looper time lets the session's timeout fire, and that also ends in
        // DeviceState.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        backToDeviceState();
        assertEquals(app.getString(R.string.disconnect_content), dialogMessage());
    }

    @Test
    public void powerAndGoOutOnAndOff() {
        world("002");
        open();
        // Captured once and read in every later wait, so these checks rely on RemoteMains keeping
        // the same view objects across refreshes.
        View power = view(0, R.id.btn_heat_power), goOut = view(0, R.id.btn_heat_goOut);
        power.performClick();
        assertEquals(app.getString(R.string.heat_power_content_off), dialogMessage());
        confirm();
        // Powering off also disables the go-out button.
        waitFor("power off", () -> boiler.rooms.get(0).mode == 1 && !power.isSelected() && !goOut.isEnabled());
        power.performClick();
        confirm();
        waitFor("power on", () -> boiler.rooms.get(0).mode == 5 && power.isSelected());
        goOut.performClick();
        assertEquals(app.getString(R.string.heat_out_content_on), dialogMessage());
        confirm();
        waitFor("go-out", () -> boiler.rooms.get(0).mode == 4 && goOut.isSelected());
        goOut.performClick();
        confirm();
        waitFor("go-out off", () -> boiler.rooms.get(0).mode == 5 && !goOut.isSelected());

        world("011");
        open();
        // Spinner position 2 is boiler room index 1, because position 0 is the all-rooms entry.
        chooseRoom(2);
        view(0, R.id.btn_heat_power).performClick();
        confirm();
        waitFor("room 1 off", () -> boiler.rooms.get(1).mode == 1 && !view(0, R.id.btn_heat_power).isSelected());
        // Only the chosen room is switched off, and the other rooms stay in mode 5.
        assertEquals(5, boiler.rooms.get(0).mode);
        assertEquals(5, boiler.rooms.get(2).mode);
    }

    @Test
    public void heatingInsideAndOndol() {
        world("002").rooms.get(0).mode = 7; // a repeat reservation: no heating chosen
        // Opened without the status wait; the test waits for the reservation tab that mode 7
        // selects instead.
        openUnanswered();
        waitFor("the reservation tab", () -> remote.findViewById(R.id.reserve_tab).isSelected());
        remote.findViewById(R.id.heat_tab).performClick();
        view(0, R.id.btn_heat_save).performClick();
        // Saving with neither heating kind chosen shows the "none" message.
        assertEquals(app.getString(R.string.popup_msg_heat_save_none), dialogMessage());

        view(0, R.id.layout_heat_insideTemp).performClick();
        // Two plus presses give the 23.5 shown in the dialog, and press() idles after each one.
        press(0, R.id.btnPlus, 2);
        view(0, R.id.btn_heat_save).performClick();
        assertEquals(String.format(app.getString(R.string.popup_msg_heat_save_inside), 23.5f), dialogMessage());
        confirm();
        waitFor("inside 23.5", () -> boiler.rooms.get(0).mode == 5 && boiler.rooms.get(0).insideSetting == 23.5f
                && view(0, R.id.layout_heat_insideTemp).isSelected() && text(0, R.id.txtTemp).equals("23.5"));

        view(0, R.id.layout_heat_ondolTemp).performClick();
        // One minus press gives ondol 59, and the ondol text then reads "59.0".
        press(0, R.id.btnMinus, 1);
        view(0, R.id.btn_heat_save).performClick();
        confirm();
        waitFor("ondol 59", () -> boiler.rooms.get(0).mode == 6 && boiler.rooms.get(0).ondolSetting == 59f
                && view(0, R.id.layout_heat_ondolTemp).isSelected() && text(0, R.id.insidetemp_heat_text).equals("59.0"));
    }

    @Test
    public void hotWaterTemperatureOnlyBoostAndLevels() {
        world("002");
        open();
        remote.findViewById(R.id.hotwater_tab).performClick();
        TestSupport.idle();
        // One plus press gives 46 °C.
        press(2, R.id.btnPlus, 1);
        view(2, R.id.btn_heat_save1).performClick();
        assertEquals(String.format(app.getString(R.string.txt_hotwater_content), 46f), dialogMessage());
        confirm();
        waitFor("46 °C", () -> boiler.hotWaterSetting == 46f);

        remote.findViewById(R.id.hotwater_tab).performClick();
        TestSupport.idle();
        view(2, R.id.Btn_only_hotwater).performClick();
        confirm();
        waitFor("hot water only", () -> boiler.rooms.get(0).mode == 10 && remote.selectedIdx == 2
                && view(2, R.id.Btn_only_hotwater).isSelected());
        // The boost button is visible only after hot-water-only mode has taken effect.
        assertEquals(View.VISIBLE, view(2, R.id.btn_fast_hotwater).getVisibility());
        view(2, R.id.btn_fast_hotwater).performClick();
        confirm();
        waitFor("boost", () -> boiler.hotWaterBoost == 2 && view(2, R.id.btn_fast_hotwater).isSelected());

        world("001").features.put("hotWaterTemperatureControlType", 2); // levels 1 to 5
        boiler.features.put("hotWaterTemperatureMin", 1f);
        boiler.features.put("hotWaterTemperatureMax", 5f);
        boiler.hotWaterSetting = 2;
        open();
        remote.findViewById(R.id.hotwater_tab).performClick();
        // A stored setting of 2 selects the level-2 button once the tab opens.
        waitFor("level 2", () -> view(2, R.id.btnHotwater2).isSelected());
        view(2, R.id.btnHotwater4).performClick();
        view(2, R.id.btn_heat_save1).performClick();
        // Level mode formats the message with the integer 4, not with a temperature.
        assertEquals(String.format(app.getString(R.string.btn_heat_save1), 4), dialogMessage());
        confirm();
        waitFor("level 4", () -> boiler.hotWaterSetting == 4f);
    }

    @Test
    public void roomsSwitchBySpinnerAndFling() {
        world("011").rooms.get(1).insideTemperature = 18f;
        boiler.rooms.get(2).insideTemperature = 25f;
        open();
        Spinner rooms = (Spinner) view(0, R.id.spinner1);
        // World "011" yields four entries: the all-rooms entry plus one per room.
        assertEquals(4, rooms.getCount());
        chooseRoom(2);
        assertEquals("18.0", text(0, R.id.insidetemp_heat_text));
        // A left swipe steps to the next spinner position: 2 goes to 3 here, and the next swipe
        // wraps 3 back to 0.
        fling(-400);
        waitFor("room 2", () -> text(0, R.id.insidetemp_heat_text).equals("25.0"));
        fling(-400);
        waitFor("all rooms again", () -> rooms.getSelectedItemPosition() == 0 && text(0, R.id.insidetemp_heat_text).equals("21.0"));
    }

    // ---- steps

    private StandInBoiler world(String thingsType) {
        return boiler = TestSupport.world(ID, thingsType);
    }

    /** DeviceState finds the boiler online; its status button opens RemoteMains, which shows the boiler's status. */
    private void open() {
        openUnanswered();
        // Widens the float with Double.toString, so it suits values such as 22.5f ("22.5") but not
        // 19.4f, which reads "19.399999618530273".
        waitFor("the status", () -> text(0, R.id.insidetemp_heat_text).equals(Double.toString(boiler.rooms.get(0).insideTemperature)));
    }

    private void openUnanswered() {
        deviceState = TestSupport.startSession();
        remote = TestSupport.follow(deviceState.get(), RemoteMains.class);
    }

    /** RemoteMains ends the session: the system brings the DeviceState below it back with the intent. */
    private void backToDeviceState() {
        // Peeking leaves the intent in place until it exists; getNextStartedActivity then takes
        // it.
        waitFor("DeviceState", () -> shadowOf(remote).peekNextStartedActivity() != null);
        deviceState.newIntent(shadowOf(remote).getNextStartedActivity());
    }

    private void chooseRoom(int position) {
        ((Spinner) view(0, R.id.spinner1)).setSelection(position);
        // roomSelectedIdx is expected to equal the spinner position.
        waitFor("room " + position, () -> remote.roomSelectedIdx == position);
    }

    /** A quick horizontal swipe over the screen, dx pixels. */
    private void fling(float dx) {
        // All three events share one down time so they form a single gesture, with the midpoint
        // move and the end 10 ms apart.
        long t = SystemClock.uptimeMillis();
        remote.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        remote.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx / 2, 500, 0));
        remote.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500 + dx, 500, 0));
    }

    private void press(int tab, int id, int times) {
        // Idling after every click lets each change settle before the next press.
        for (int i = 0; i < times; i++) {
            view(tab, id).performClick();
            TestSupport.idle();
        }
    }

    private View view(int tab, int id) {
        // views is indexed by tab: 0 is heating, 1 is reservation and 2 is hot water.
        return remote.views.get(tab).findViewById(id);
    }

    private String text(int tab, int id) {
        // Casts without a check, so the id must belong to a TextView.
        return ((TextView) view(tab, id)).getText().toString();
    }
}
