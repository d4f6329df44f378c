package widget;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import standin.StandInBoiler;
import standin.StandInBroker;
import standin.StandInCloud;
import standin.WidgetStatusServer;
import widget.base.DeviceRefreshActivity;
import widget.base.UpdateReceiver;
import widget.base.UpdateReceiver01;
import widget.base.UpdateReceiver02;
import widget.impl.RefreshDevice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /**
     * BOILER is the device id signedIn always writes. OTHER_BOILER exists in the cloud but is
     * never stored on the phone, so it is reached only by changing the account.
     */
    private static final String BOILER = "a1b2c3d4e5f60001";
    private static final String OTHER_BOILER = "a1b2c3d4e5f60002";
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private WidgetStatusServer server;

    @Before
    public void world() throws IOException {
        StandInCloud.reset();
        StandInBroker.reset();
        server = new WidgetStatusServer();
        // start() gives the URL of this test's server. The field is static and read by the widget
        // code, so it is set before any widget is placed or clicked.
        Constants.WIDGET_STATUS_URL = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void placedWidgetsShowStoredStatusOrNoData() {
        // With nothing stored yet, a new widget shows the no-data layout and hides the data one.
        int empty = place(UpdateReceiver01.class, R.layout.layout_widget_01);
        assertEquals(View.VISIBLE, view(empty, R.id.layoutNoneData).getVisibility());
        assertEquals(View.GONE, view(empty, R.id.layoutHasData).getVisibility());

        // The trailing zeros mean no operation badge. Through the "%04.1f" format, 5.3 is padded
        // to four characters, giving "05.3".
        UpdateReceiver.Device living = RefreshDevice.makeDevice(R.string.widget_temp_name_01,
                R.string.widget_room_name_00, 5.3f, R.drawable.ic_widget_heating, R.string.widget_mode_heating, 0, 0);
        // A fixed time lets the expected text be computed here with the same short time format the
        // widget is checked against.
        living.refreshTime = 1700000000000L;
        UpdateReceiver.storeDeviceList(app, Collections.singletonList(living));
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(living.refreshTime));
        // Both widget sizes read the same stored list, so each shows the entry as soon as it is
        // placed, without any refresh.
        for (int id : new int[]{place(UpdateReceiver01.class, R.layout.layout_widget_01),
                place(UpdateReceiver02.class, R.layout.layout_widget_02)}) {
            assertEquals(View.VISIBLE, view(id, R.id.layoutHasData).getVisibility());
            assertShows(id, "거실", "실내난방", "05.3");
            assertEquals(time, text(id, R.id.txtRefreshTime));
        }
    }

    @Test
    public void refreshShowsBoilerStatusAndNoDataForAnotherBoiler() {
        // The first room gets server mode 6 at 23.5, and the first refresh must bring exactly
        // these values, as assertShows checks.
        StandInBoiler.Room room = StandInCloud.addBoiler(BOILER, "002", true).rooms.get(0);
        room.mode = 6;
        room.insideTemperature = 23.5f;
        StandInCloud.addBoiler(OTHER_BOILER, "002", true);
        signedIn(StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER).userID, "2");
        int id = place(UpdateReceiver01.class, R.layout.layout_widget_01);

        // The no-data layout carries its own refresh button. The click only starts the work, and
        // until pumps the looper until the room name appears.
        view(id, R.id.btnNoneDataRefresh).performClick();
        until("the status", () -> "거실".equals(text(id, R.id.txtName)));
        assertShows(id, "거실", "온돌난방", "23.5");

        // The account now names OTHER_BOILER while DEVICE_ID in the preferences still holds
        // BOILER. The refresh is expected to toast message number 2 and drop back to the no-data
        // view.
        StandInCloud.account("user1").deviceID = OTHER_BOILER;
        view(id, R.id.btnHasDataRefresh).performClick();
        // The test waits for both the toast and a hidden loading layout, so the checks run after
        // the refresh has finished rather than while its spinner is still up.
        until("the no-data view", () -> ShadowToast.getTextOfLatestToast() != null
                && view(id, R.id.layoutWidgetloading).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.alert_widget_number_2), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(id, R.id.layoutNoneData).getVisibility());
        assertEquals(View.GONE, view(id, R.id.layoutHasData).getVisibility());
    }

    @Test
    public void prevAndNextStepThroughTheRooms() {
        StandInBoiler boiler = StandInCloud.addBoiler(BOILER, "011", true);
        boiler.rooms.get(1).mode = 6;
        boiler.rooms.get(1).insideTemperature = 19.5f;
        boiler.rooms.get(2).mode = 1;
        signedIn(StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER).userID, "4");
        int id = place(UpdateReceiver02.class, R.layout.layout_widget_02);
        view(id, R.id.btnNoneDataRefresh).performClick();
        until("the status", () -> "거실".equals(text(id, R.id.txtName)));

        // Next steps through the rooms in order and wraps from the last to the first, and Prev
        // from the first wraps to the last.
        step(id, R.id.btnNext, "방1");
        assertShows(id, "방1", "온돌난방", "19.5");
        step(id, R.id.btnNext, "방2");
        assertShows(id, "방2", "전원 꺼짐", "21.0");
        step(id, R.id.btnNext, "거실");
        step(id, R.id.btnPrev, "방2");
    }

    @Test
    public void deviceRefreshActivityRefreshesWithProgressAndCloses() {
        StandInCloud.addBoiler(BOILER, "002", true);
        signedIn(StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER).userID, "2");
        int id = place(UpdateReceiver01.class, R.layout.layout_widget_01);

        // The activity shows a progress dialog whose content is a bare ProgressBar, refreshes,
        // then finishes itself.
        DeviceRefreshActivity activity = TestSupport.start(DeviceRefreshActivity.class, new Intent());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);

        until("the activity to close", () -> activity.isFinishing() && "거실".equals(text(id, R.id.txtName)));
        assertFalse(progress.isShowing());
        assertShows(id, "거실", "실내난방", "21.0");
    }

    /** What sign-in leaves for the widgets: the user in both stores, the boiler and its room type. */
    private void signedIn(String userID, String roomType) {
        // commit() writes at once, so a refresh thread started right after sees these values. The
        // "setting" file's ID and PW are what WidgetRulesTest removes or mismatches to sign the
        // user out.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_ID", userID)
                .putString("DEVICE_ID", BOILER).putString("ROOM_TYPE", roomType).commit();
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("ID", userID)
                .putString("PW", "pass12").commit();
    }

    /** Places a widget as the home screen does; its provider draws it half a second later. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = shadowOf(manager).createWidget(provider, layout);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return id;
    }

    private void step(int id, int button, String room) {
        view(id, button).performClick();
        until(room, () -> room.equals(text(id, R.id.txtName)));
    }

    /** Lets the broadcasts, the background refresh and the delayed redraws run until done. */
    private void until(String what, BooleanSupplier done) {
        // Each poll advances the paused main looper by 500 ms of fake time before checking, since
        // posted broadcasts and redraws run only when the looper is advanced.
        TestSupport.waitFor(what, () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    private void assertShows(int id, String room, String mode, String temperature) {
        assertEquals(room, text(id, R.id.txtName));
        assertEquals(mode, text(id, R.id.txtMode));
        assertEquals(View.VISIBLE, view(id, R.id.layoutMode).getVisibility());
        assertEquals(temperature, text(id, R.id.imgCurrentTemp01));
    }

    private View view(int id, int viewId) {
        // getViewFor returns the view for the widget's latest drawing, so each call reflects the
        // most recent update.
        return shadowOf(manager).getViewFor(id).findViewById(viewId);
    }

    private String text(int id, int viewId) {
        return ((TextView) view(id, viewId)).getText().toString();
    }
}
