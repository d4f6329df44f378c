package widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.common.Constants;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInBoiler;
import standin.StandInBroker;
import standin.StandInCloud;
import standin.WidgetStatusServer;
import widget.base.UpdateReceiver;
import widget.base.UpdateReceiver01;
import widget.impl.RefreshDevice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widgets' rules: how a stored entry is drawn, and how a refresh turns the status answer into entries. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private static final String BOILER = "a1b2c3d4e5f60001";
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private WidgetStatusServer server;
    /**
     * Kept so the error test can point the widgets at other addresses and then come back to this
     * server.
     */
    private String statusUrl;

    @Before
    public void world() throws IOException {
        StandInCloud.reset();
        StandInBroker.reset();
        server = new WidgetStatusServer();
        statusUrl = Constants.WIDGET_STATUS_URL = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The temperature is clamped to 0..99 and shown as "%04.1f"; the mode block gives way to the operation badge and
     * hides when there is neither mode image nor name; the stored index wraps around the list.
     */
    @Test
    public void drawClampsTheTemperatureHidesTheModeBehindTheBadgeAndWrapsTheIndex() {
        // Three entries: -2.5 clamps up to 0 and shows "00.0", 123.4 clamps down to 99 and shows
        // "99.0", and 7 shows "07.0".
        UpdateReceiver.storeDeviceList(app, Arrays.asList(
                RefreshDevice.makeDevice(R.string.widget_temp_name_01, R.string.widget_room_name_00, -2.5f,
                        R.drawable.ic_widget_heating, R.string.widget_mode_heating, R.drawable.ic_widget_driving,
                        R.string.widget_operation_driving),
                RefreshDevice.makeDevice(R.string.widget_temp_name_01, R.string.widget_room_name_01, 123.4f,
                        0, R.string.widget_mode_power_off, 0, 0),
                RefreshDevice.makeDevice(R.string.widget_temp_name_01, R.string.widget_room_name_02, 7f, 0, 0, 0, 0)));
        // Index 3 on a list of three wraps to the first entry. In the same way, redraw(4) and
        // redraw(5) land on the second and third.
        UpdateReceiver.storeCurrentDeviceIndex(app, 3);
        int id = shadowOf(manager).createWidget(UpdateReceiver01.class, R.layout.layout_widget_01);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Arrays.asList("거실", "00.0"), texts(id, R.id.txtName, R.id.imgCurrentTemp01));
        // The first entry has both a mode and a badge, and the badge wins: the whole mode block is
        // GONE.
        assertEquals(View.GONE, visibility(id, R.id.layoutMode));
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE),
                visibilities(id, R.id.layoutOperation, R.id.imgOperation, R.id.txtOperation));
        assertEquals("가동중", text(id, R.id.txtOperation));

        redraw(4);
        // The second entry has a mode name but no mode image, so the block stays and only its
        // image part is GONE. The missing badge leaves layoutOperation INVISIBLE, keeping its
        // space.
        assertEquals(Arrays.asList("방1", "99.0", "전원 꺼짐"), texts(id, R.id.txtName, R.id.imgCurrentTemp01, R.id.txtMode));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE, View.INVISIBLE),
                visibilities(id, R.id.layoutMode, R.id.imgModeLayout, R.id.txtMode, R.id.layoutOperation));

        redraw(5);
        assertEquals(Arrays.asList("방2", "07.0"), texts(id, R.id.txtName, R.id.imgCurrentTemp01));
        // With neither mode image nor name the block goes, and the name view is INVISIBLE rather
        // than GONE.
        assertEquals(Arrays.asList(View.GONE, View.INVISIBLE), visibilities(id, R.id.layoutMode, R.id.txtMode));

        // A stored mode name id that no longer resolves is logged, and the entry is still drawn.
        UpdateReceiver.storeDeviceList(app, Arrays.asList(RefreshDevice.makeDevice(R.string.widget_temp_name_01,
                R.string.widget_room_name_03, 21f, 0, 0x7f7fffff, 0, 0)));
        // Index 0 on the new one-entry list, which must still be drawn with its name and
        // temperature.
        redraw(0);
        assertEquals(Arrays.asList("방3", "21.0"), texts(id, R.id.txtName, R.id.imgCurrentTemp01));
    }

    /**
     * Each server mode maps to its widget mode (2->102 power on, 3->103 go-out off, 4->2 go-out, 5->3 inside,
     * 6->4 ondol, 7->5 repeat, 8->6 24-hour, 10->8 hot water) on the single and the per-room path, with a room name
     * by position and the badge for a burning room; room type "1" (001 boilers) keeps its codes as they come.
     */
    @Test
    public void refreshMapsServerModesOnBothPathsButNotForRoomType1() {
        int[] serverModes = {1, 2, 3, 4, 5, 6, 7, 8, 10};
        // Each expected value is the mode name plus "i" or "-", in the same order as serverModes,
        // so one list serves both paths.
        List<String> shown = Arrays.asList("전원 꺼짐 -", "전원 켜짐 -", "외출 해제 -", "외출 -", "실내난방 i", "온돌난방 i",
                "반복예약 -", "24시간예약 -", "온수전용 i");

        // A "002" boiler with room type "2" answers with a single entry built from room 0, whose
        // mode changes before each refresh.
        StandInBoiler single = StandInCloud.addBoiler(BOILER, "002", true);
        signedIn(StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER).userID, "2");
        List<String> modes = new ArrayList<>();
        for (int mode : serverModes) {
            single.rooms.get(0).mode = mode;
            List<UpdateReceiver.Device> devices = refresh();
            assertEquals(1, devices.size());
            modes.add(mode(devices.get(0)));
        }
        assertEquals(shown, modes);

        StandInCloud.reset();
        StandInBoiler rooms = StandInCloud.addBoiler(BOILER, "011", true);
        // The per-room path needs one room per server mode, so the "011" boiler is padded with
        // default rooms up to nine.
        while (rooms.rooms.size() < serverModes.length) {
            rooms.rooms.add(new StandInBoiler.Room());
        }
        for (int i = 0; i < serverModes.length; i++) {
            rooms.rooms.get(i).mode = serverModes[i];
        }
        // Only room 4 is made busy, so the badge list expects the driving name at position 4 and 0
        // everywhere else.
        rooms.rooms.get(4).busy = 2;
        signedIn(StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER).userID, "4");
        List<UpdateReceiver.Device> devices = refresh();
        modes.clear();
        List<String> names = new ArrayList<>();
        List<Integer> badges = new ArrayList<>();
        for (UpdateReceiver.Device device : devices) {
            modes.add(mode(device));
            names.add(app.getString(device.roomName));
            badges.add(device.operationName);
        }
        assertEquals(shown, modes);
        assertEquals(Arrays.asList("거실", "방1", "방2", "방3", "방4", "방5", "방6", "방7", "방8"), names);
        assertEquals(Arrays.asList(0, 0, 0, 0, R.string.widget_operation_driving, 0, 0, 0, 0), badges);
        assertEquals(R.drawable.ic_widget_driving, devices.get(4).operationImage);

        // 001 codes: 1 off, 2 go-out, 3 inside, 4 ondol, 5 repeat, 6 24-hour, 8 hot water.
        StandInCloud.reset();
        StandInBoiler first = StandInCloud.addBoiler(BOILER, "001", true);
        signedIn(StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER).userID, "1");
        modes.clear();
        // This list skips 7, and code 2 here is expected as go-out rather than power on as on the
        // other paths.
        for (int mode : new int[]{1, 2, 3, 4, 5, 6, 8}) {
            first.rooms.get(0).mode = mode;
            modes.add(mode(refresh().get(0)));
        }
        assertEquals(Arrays.asList("전원 꺼짐 -", "외출 -", "실내난방 i", "온돌난방 i", "반복예약 -", "24시간예약 -", "온수전용 i"),
                modes);
    }

    /**
     * Codes 0..3 each toast their message and leave no data; an unreachable endpoint or a widget without a room type
     * keeps the stored list; a signed-out user (no password, or another user) gets none; a per-room answer without
     * statuses gives no rooms.
     */
    @Test
    public void refreshErrorsToastAndClearOfflineKeepsTheListSignedOutGivesNone() throws IOException {
        StandInCloud.addBoiler(BOILER, "002", true);
        StandInCloud.addAccount("user1", "pass12", "홍길동", "01012345678", "a@b.com", BOILER);
        List<UpdateReceiver.Device> stored = Arrays.asList(RefreshDevice.makeDevice(R.string.widget_temp_name_01,
                R.string.widget_room_name_00, 20f, 0, R.string.widget_mode_heating, 0, 0));

        signedIn("user1", "2");
        // With no DEVICE_ID, the refresh gives message 0 and the stored entry is cleared.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("DEVICE_ID").commit();
        assertNoData(stored, R.string.alert_widget_number_0);
        // An account the cloud was never given gets message 1.
        signedIn("nobody", "2");
        assertNoData(stored, R.string.alert_widget_number_1);
        signedIn("user1", "2");
        // An offline boiler gets message 3, and it is set back online for the checks that follow.
        StandInCloud.boiler(BOILER).online = false;
        assertNoData(stored, R.string.alert_widget_number_3);
        StandInCloud.boiler(BOILER).online = true;

        UpdateReceiver.storeDeviceList(app, stored);
        // Nothing listens on port 1 of the loopback, so the request fails to connect. Unlike the
        // coded errors, this keeps the stored entry.
        Constants.WIDGET_STATUS_URL = "http://127.0.0.1:1/prod/status";
        assertEquals(1, refresh().size());
        Constants.WIDGET_STATUS_URL = statusUrl;
        // Without ROOM_TYPE the refresh also returns the stored entry unchanged.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("ROOM_TYPE").commit();
        assertEquals(1, refresh().size());

        signedIn("user1", "2");
        // Without the password the listener gets null, not an empty list.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().remove("PW").commit();
        assertNull(refresh());
        signedIn("user1", "2");
        // A USER_ID that no longer matches the "setting" ID counts as signed out as well.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_ID", "user2").commit();
        assertNull(refresh());

        // A per-room answer with successCode 5 but no statuses gives no rooms.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            byte[] body = "{\"successCode\":5}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        Constants.WIDGET_STATUS_URL = "http://127.0.0.1:" + bare.getAddress().getPort() + "/prod/status";
        // Room type "4" sends the request down the per-room path, where the missing statuses give
        // an empty list.
        signedIn("user1", "4");
        assertEquals(0, refresh().size());

        // The older status request ends with 0 on a protocol-5 reply without a whole entry.
        WidgetProtocolData data = new WidgetProtocolData();
        data.setProtocolType(WidgetProtocolData.TYPE_REST_API);
        data.setProtocolUrl(Constants.WIDGET_STATUS_URL);
        bare.removeContext("/");
        bare.createContext("/", exchange -> {
            // The length of 3 announced here matches the three bytes of "5|1".
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("5|1".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        // doInBackground is called directly on the test thread, so its result can be checked
        // without the task's executor.
        assertEquals(Integer.valueOf(0), new WidgetAsyncTask(app).doInBackground(data));
        bare.stop(0);
    }

    private void assertNoData(List<UpdateReceiver.Device> stored, int message) {
        // The list is stored first, so the emptiness checked last proves this refresh cleared it.
        // Resetting the toasts makes the latest toast this refresh's own.
        UpdateReceiver.storeDeviceList(app, stored);
        ShadowToast.reset();
        assertEquals(0, refresh().size());
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(UpdateReceiver.inquiryDeviceList(app).isEmpty());
    }

    /** What sign-in leaves for the widgets: the user in both stores, the boiler and its room type. */
    private void signedIn(String userID, String roomType) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_ID", userID)
                .putString("DEVICE_ID", BOILER).putString("ROOM_TYPE", roomType).commit();
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("ID", userID)
                .putString("PW", "pass12").commit();
    }

    /** One refresh as the widgets run it, off the main thread; what it hands its listener. */
    private List<UpdateReceiver.Device> refresh() {
        // The listener may run on another thread, so its result and the done flag are handed over
        // through atomics.
        AtomicReference<List<UpdateReceiver.Device>> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> RefreshDevice.request(app, devices -> {
            result.set(devices);
            done.set(true);
        })).start();
        TestSupport.waitFor("the refresh", done::get);
        TestSupport.idle();
        return result.get();
    }

    /** The mode's name, and "i" if the heating icon goes with it. */
    private String mode(UpdateReceiver.Device device) {
        // For example, the heating mode with the heating icon gives "실내난방 i", and any other image
        // gives " -".
        return app.getString(device.modeName) + (device.modeImage == R.drawable.ic_widget_heating ? " i" : " -");
    }

    /** Stores the index and sends the update the navigation buttons send; the provider redraws half a second later. */
    private void redraw(int index) {
        UpdateReceiver.storeCurrentDeviceIndex(app, index);
        // The explicit intent goes straight to UpdateReceiver01, and the 600 ms covers the
        // half-second delay the redraw waits.
        app.sendBroadcast(new Intent(app, UpdateReceiver01.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private View view(int id, int viewId) {
        return shadowOf(manager).getViewFor(id).findViewById(viewId);
    }

    private String text(int id, int viewId) {
        return ((TextView) view(id, viewId)).getText().toString();
    }

    /**
     * Values are collected in argument order, so one assertEquals can compare several views.
     */
    private List<String> texts(int id, int... viewIds) {
        List<String> texts = new ArrayList<>();
        for (int viewId : viewIds) {
            texts.add(text(id, viewId));
        }
        return texts;
    }

    private int visibility(int id, int viewId) {
        return view(id, viewId).getVisibility();
    }

    private List<Integer> visibilities(int id, int... viewIds) {
        List<Integer> visibilities = new ArrayList<>();
        for (int viewId : viewIds) {
            visibilities.add(visibility(id, viewId));
        }
        return visibilities;
    }
}
