/*
 * Robolectric tests that check how HomeStates2nd reads boiler answers, what control payloads look
 * like, how gas and HTTP results come out, and which error text is shown. boiler(type) resets
 * StandInBroker, attaches a new StandInBoiler and installs fresh states as
 * BaseActivity.homeStates. feed() then gets that boiler's answer through answer() and passes it to
 * setState on the matching reply topic. It records the first listener call in heard. The fields
 * boiler, states and heard are shared across each test, so boiler() must run before any feed().
 * The session tests instead use world(), openUnanswered() and the screen helpers, which fill
 * remote and deviceState.
 */
package com.kd.SmartTok.server;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.login.DeviceState;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.server.contents.Gas;
import com.kd.SmartTok.server.network.http.ExHttpURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInBoiler;
import standin.StandInBroker;

import static com.kd.SmartTok.TestSupport.dialogMessage;
import static com.kd.SmartTok.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.kd.SmartTok.TestSupport.confirm;

/**
 * The rules by which the session's state is read from the boiler's answers (HomeStates, HomeStates2nd, RoomState),
 * the control payloads (Commands, the 011 room masks) and the message an error code gets. The answers are the
 * stand-in boiler's own, taken on the reply topic as the app's session would take them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {

    /**
     * The first 12 characters travel as macAddress and the last four as additionalValue, both in
     * the requests built by answer() and in the control payload checked below.
     */
    private static final String ID = "AABBCCDDEEFF0102";
    /**
     * The home, room and user path plus client part that topic() puts after the device type,
     * giving the reply topics the states are fed on.
     */
    private static final String CLIENT = "/1000/1001/1002/mobile-rules";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every boiler() or world() call, so any features set before that call are lost.
     */
    private StandInBoiler boiler;
    private HomeStates2nd states;
    /**
     * The first listener call of the current feed, as "valid error", or null if setState never
     * called the listener.
     */
    private String heard;
    private RemoteMains remote;
    private ActivityController<DeviceState> deviceState;

    @Test
    public void firstGenerationFeatureLimitsLevelModeAndStatus() {
        // Each boiler("001") call below starts from a fresh boiler, so only the features put after
        // it apply.
        boiler("001").features.put("hotWaterTemperatureControlType", 1); // 30 to 60, whatever is reported; the step kept
        boiler.features.put("hotWaterTemperatureMin", 35f);
        boiler.features.put("hotWaterTemperatureMax", 50f);
        for (String limit : new String[]{"insideTemperatureMin", "insideTemperatureMax", "ondolTemperatureMin",
                "ondolTemperatureMax"}) {
            boiler.features.put(limit, 0f);                                   // not reported: the fallbacks
        }
        // "true false" means the answer was taken as valid and carries no error.
        assertEquals("true false", feed("001", "status/start"));
        // The four limits were reported as 0, so inside gets 10 to 40 and ondol gets 30 to 65.
        assertEquals("30.0-60.0/1.0 inside 10.0-40.0 ondol 30.0-65.0 unit 0", limits());

        boiler.features.put("boilerModelTypeCode", 1);                        // model 1: ondol falls back to 40 to 83
        feed("001", "status/start");
        assertEquals("30.0-60.0/1.0 inside 10.0-40.0 ondol 40.0-83.0 unit 0", limits());

        boiler("001").features.put("hotWaterTemperatureControlType", 2);       // levels: the range kept, step 1
        boiler.features.put("hotWaterTemperatureMin", 1f);
        boiler.features.put("hotWaterTemperatureMax", 5f);
        boiler.features.put("hotWaterTemperatureIncrementUnitType", 0.5f);
        feed("001", "status/start");
        // The reported step of 0.5 gives way to 1.0, and unit 4 marks levels. Ondol now reads 40
        // to 80 because its limits are no longer put to 0.
        assertEquals("1.0-5.0/1.0 inside 10.0-40.0 ondol 40.0-80.0 unit 4", limits());

        boiler("001").features.put("hotWaterTemperatureMin", 35f);             // type 3: as reported
        boiler.features.put("hotWaterTemperatureMax", 55f);
        boiler.features.put("hotWaterTemperatureIncrementUnitType", 0.5f);
        feed("001", "status/start");
        assertEquals("35.0-55.0/0.5 inside 10.0-40.0 ondol 40.0-80.0 unit 0", limits());
        boiler.features.put("boilerModelTypeCode", 3);                         // model 3: levels whatever the type
        feed("001", "status/start");
        // Only the unit changes to 4. Range and step stay as type 3 left them.
        assertEquals("35.0-55.0/0.5 inside 10.0-40.0 ondol 40.0-80.0 unit 4", limits());

        boiler("001").features.put("hotWaterTemperatureControlType", 0);       // any other type: 30 to 60, step 0.5
        boiler.features.put("hotWaterTemperatureMin", 35f);
        feed("001", "status/start");
        // The reported minimum of 35 is ignored, giving the 30 to 60 range with a 0.5 step.
        assertEquals("30.0-60.0/0.5 inside 10.0-40.0 ondol 40.0-80.0 unit 0", limits());

        // the status: 001 modes are the app's own, kept as they come; busy 1 is idle, anything else burning
        boiler.rooms.get(0).mode = 2;
        boiler.rooms.get(0).busy = 1;
        assertEquals("true false", feed("001", "status"));
        // On 001 the boiler's mode 2 arrives unchanged in both the home and the single room state.
        assertEquals(2, states.currentMode);
        assertFalse(states.isActive);
        assertEquals(1, states.roomStates.size());
        assertEquals(2, states.getRoomState(0).currentMode);
        feed("001", "status/start");                                           // the feature answer's status alike
        assertFalse(states.isActive);
        assertFalse(states.getRoomState(0).isActive);
        boiler.rooms.get(0).busy = 2;
        feed("001", "status/start");
        assertTrue(states.isActive);
        feed("001", "status");
        assertTrue(states.isActive);
        assertTrue(states.getRoomState(0).isActive);
        boiler.errorCode = 7;
        // A nonzero error code sets the second flag, and its value is kept in errorCode.
        assertEquals("true true", feed("001", "status"));
        assertEquals(7, states.errorCode);
        boiler.errorCode = 0;                                                  // cleared: the next session starts
        assertEquals("true false", feed("001", "status/start"));

        // a feature answer without its status part is not taken
        heard = null;
        // The payload goes straight to setState, bypassing the boiler, so its only part is the
        // feature object.
        states.setState("{\"response\":{\"feature\":{\"hotWaterTemperatureControlType\":2}}}", topic("001", "res/start"),
                this::hear);
        // The answer is reported invalid, and the room state list keeps its one entry from before.
        assertEquals("false false", heard);
        assertEquals(1, states.roomStates.size());
    }

    @Test
    public void secondGenerationFeatureStepsModelNamesAndUseFlags() {
        boiler("002").features.put("insideUse", 2);                            // 2: step 0.5, 3: step 1.0
        boiler.features.put("insideTemperatureIncrementUnitType", 1.0f);
        boiler.features.put("ondolUse", 3);
        boiler.features.put("ondolTemperatureIncrementUnitType", 0.5f);
        boiler.features.put("hotWaterTemperatureSettingUse", 1);               // other codes keep the reported step
        boiler.features.put("hotWaterTemperatureIncrementUnitType", 0.2f);
        boiler.features.put("boilerModelTypeCode", 0x13);
        boiler.features.put("powerUse", 1);
        // The listener was never called for a 002 feature answer, so feed returns null.
        assertNull(feed("002", "status/start"));                               // a feature is not reported on
        // insideUse 2 forces 0.5 over the reported 1.0, and ondolUse 3 forces 1.0 over the
        // reported 0.5. Setting use 1 keeps the reported 0.2, and hotwaterUnit takes the use code
        // 1.
        assertEquals("0.5 1.0 0.2 1", states.iUnit + " " + states.oUnit + " " + states.wUnit + " " + states.hotwaterUnit);
        assertEquals(R.string.model_name_NCB_500Serise, states.boilerStr);
        // With powerUse at 1 and the other use flags unset, these flags read 2 and the room count
        // is 1.
        assertEquals("1 2 2 2 2 2 1", states.usablePower + " " + states.usableGoout + " " + states.usableOnlyHotwater
                + " " + states.usableQuickHotwater + " " + states.usableRepeatReserve + " " + states.usableSchedule
                + " " + states.roomCnt);

        boiler.features.put("insideUse", 1);
        boiler.features.put("insideTemperatureIncrementUnitType", 0.2f);
        boiler.features.put("ondolUse", 2);
        boiler.features.put("hotWaterTemperatureSettingUse", 4);               // level mode, the step as reported
        boiler.features.put("boilerModelTypeCode", 0x3C);
        feed("002", "status/start");
        // insideUse 1 keeps the reported 0.2 and ondolUse 2 gives 0.5. Setting use 4 becomes
        // hotwaterUnit 4, while wUnit keeps the 0.2 put earlier.
        assertEquals("0.2 0.5 0.2 4", states.iUnit + " " + states.oUnit + " " + states.wUnit + " " + states.hotwaterUnit);
        assertEquals(R.string.model_name_LCL_Serise, states.boilerStr);
        boiler.features.put("hotWaterTemperatureSettingUse", 3);
        boiler.features.put("boilerModelTypeCode", 0x11);
        feed("002", "status/start");
        // Setting use 3 forces a step of 1.0 whatever was reported.
        assertEquals(1.0f, states.wUnit, 0);
        assertEquals(R.string.model_name_NCB_300Serise, states.boilerStr);
        boiler.features.put("boilerModelTypeCode", 0x20);
        feed("002", "status/start");
        // A model code with no name maps to 0, not to a string resource.
        assertEquals(0, states.boilerStr);

        boiler("011").features.put("boilerModelTypeCode", 1);                  // 011 names its own models
        feed("011", "status/start");
        assertEquals(R.string.heat_tab_room_navien, states.boilerStr);
        // The 011 feature answer yields three rooms on this boiler.
        assertEquals(3, states.roomCnt);
        boiler.features.put("boilerModelTypeCode", 0x12);
        feed("011", "status/start");
        assertEquals(0, states.boilerStr);
    }

    @Test
    public void secondGenerationStatusModesBusyAndOutsideTemperature() {
        boiler("002");
        feed("002", "status/start");
        StandInBoiler.Room room = boiler.rooms.get(0);
        // Pairs of the boiler's mode and the app mode expected from it. For example, 2 becomes
        // 0x66 and 10 becomes 8, while 1 and 9 stay as they are.
        int[][] modes = {{1, 1}, {2, 0x66}, {3, 0x67}, {4, 2}, {5, 3}, {6, 4}, {7, 5}, {8, 6}, {9, 9}, {10, 8}};
        for (int[] mode : modes) {
            room.mode = mode[0];
            assertEquals("true false", feed("002", "status"));
            // The message names the boiler mode that failed, because the loop checks ten cases.
            assertEquals("mode " + mode[0], mode[1], states.currentMode);
            assertEquals("mode " + mode[0], mode[1], states.getRoomState(0).currentMode);
        }
        for (int busy = 1; busy <= 3; busy++) {                                // only 2 is burning
            room.busy = busy;
            feed("002", "status");
            assertEquals("busy " + busy, busy == 2, states.isActive);
            assertEquals("busy " + busy, busy == 2, states.getRoomState(0).isActive);
        }
        room.dayCycle = "000000000000000000000011";                             // the 24-hour screen reads the room's hours
        feed("002", "status");
        // The 24-character cycle is copied as-is into the room state.
        assertEquals(room.dayCycle, states.getRoomState(0).hour24ReserveTime);

        boiler.outer.outsideTemperatureStopUseSetting = 2;                    // heating stops by the outside temperature
        boiler.outer.outsideTemperatureStopSetting = 5;
        boiler.outer.outsideTemperatureDisplayUseSetting = 2;
        boiler.outer.outsideTemperatureControlUseSetting = 1;
        boiler.outer.outsideTemperature = -3.5f;
        boiler.hotWaterBoost = 2;
        feed("002", "status");
        // Each outside-temperature setting, the outside temperature itself and hotWaterBoost are
        // copied unchanged.
        assertEquals("2 5 2 1 -3.5 2", states.statusHeatStopOuterTemp + " " + states.statusHeatStopOuterTemp2 + " "
                + states.statusDisplayOuterTemp + " " + states.statusControlOuterTemp + " " + states.currentOuterTemp
                + " " + states.hotWaterBoost);
        boiler.outer.outsideTemperatureStopUseSetting = 1;                    // not used, whatever the setting
        boiler.outer.outsideTemperatureStopSetting = 2;
        feed("002", "status");
        assertEquals(1, states.statusHeatStopOuterTemp);

        // a status on a topic that is neither the feature's nor "/res" changes nothing (and is not mapped again)
        room.mode = 5;
        feed("002", "status");
        // Mode 5 maps to 3, which sets the baseline for the two checks that follow.
        assertEquals(3, states.currentMode);
        room.mode = 6;
        heard = null;
        // A valid status answer, but delivered on a topic other than "res", so mode 6 (which would
        // map to 4) is not taken even though the listener still hears "true false".
        states.setState(answer("002", "status"), topic("002", "res/gas-meter"), this::hear);
        assertEquals("true false", heard);
        assertEquals(3, states.currentMode);
        assertEquals(3, states.getRoomState(0).currentMode);
        heard = null;                                                         // nor does an empty status payload
        // An empty payload on "res" still reports valid with no error, and it leaves the states as
        // they were.
        states.setState("", topic("002", "res"), this::hear);
        assertEquals("true false", heard);
        assertEquals(3, states.currentMode);
    }

    @Test
    public void roomControllerStatusGivesOneStatePerRoom() {
        boiler("011");
        boiler.rooms.get(0).mode = 5;
        boiler.rooms.get(0).busy = 2;
        boiler.rooms.get(1).mode = 10;
        boiler.rooms.get(1).insideTemperature = 18f;
        boiler.rooms.get(2).mode = 8;
        boiler.rooms.get(2).busy = 2;
        boiler.rooms.get(2).dayCycle = "100000000000000000000001";

        // before the features the room count is 0: no room states, the home fields stand for all
        feed("011", "status");
        assertEquals(0, states.roomStates.size());
        // With no room states, an index beyond the empty list still answers with the home fields,
        // here mode 3 mapped from room 0's mode 5.
        assertEquals(3, states.getRoomState(2).currentMode);

        feed("011", "status/start");
        assertEquals("true false", feed("011", "status"));
        List<RoomState> rooms = states.roomStates;
        assertEquals(4, rooms.size());                                        // all rooms, living room, room 1, room 2
        // Four entries for three rooms, where the "all rooms" entry at index 0 is the same object
        // as room 0's entry at index 1.
        assertSame(rooms.get(0), rooms.get(1));
        // Room 0's mode 5 maps to 3, and busy 2 makes it active. 21.0 is the temperature the
        // boiler reports for it.
        assertEquals("3 true 21.0", rooms.get(1).currentMode + " " + rooms.get(1).isActive + " " + rooms.get(1).currentInsideTemp);
        // Mode 10 maps to 8. This room's busy was never set to 2, so it is inactive, and its 18.0
        // inside temperature comes through.
        assertEquals("8 false 18.0", rooms.get(2).currentMode + " " + rooms.get(2).isActive + " " + rooms.get(2).currentInsideTemp);
        // Mode 8 maps to 6, and the room's own cycle comes through.
        assertEquals("6 true 100000000000000000000001", rooms.get(3).currentMode + " " + rooms.get(3).isActive + " "
                + rooms.get(3).hour24ReserveTime);
        // The home fields follow room 0, whose cycle was left as all zeros.
        assertEquals("3 true 000000000000000000000000", states.currentMode + " " + states.isActive + " "
                + states.hour24ReserveTime);                                   // the home fields are the first room's

        boiler.errorCode = 9;
        assertEquals("true true", feed("011", "status"));
        boiler.errorCode = 0;

        boiler.rooms.remove(2);                                               // fewer rooms than the features said
        // The status now lists two rooms against three from the features, so the answer is
        // reported invalid.
        assertEquals("false false", feed("011", "status"));
        boiler.rooms.remove(1);                                               // one room: no "all rooms" entry
        // A fresh feature answer brings the room count down to 1, after which the status is valid
        // again.
        feed("011", "status/start");
        assertEquals("true false", feed("011", "status"));
        assertEquals(1, states.roomStates.size());
    }

    @Test
    public void controlPayloadsLeaveOutNoParamAndMaskTheChosenRooms() {
        world("002");
        // The helper needs its device type, sequence numbers and MQTT id before connect, because
        // the control topic and payload are built from them.
        AWSIoTMqttHelper.init(app);
        AWSIoTMqttHelper.setDeviceType("002");
        AWSIoTMqttHelper.setHomeSEQ("1000");
        AWSIoTMqttHelper.setroomSEQ("1001");
        AWSIoTMqttHelper.setUserSEQ("1002");
        AWSIoTMqttHelper.setDeviceMqttId(ID);
        AWSIoTMqttHelper.getInstance().connect(app);
        TestSupport.idle();
        List<String> sent = record("002");
        // A null parameter list leaves the "param" key out entirely.
        new Commands2nd().requestControl("power-off", null);
        new Commands().requestControl("inside-heat", new ArrayList<>(Arrays.asList(22.5f)));
        TestSupport.idle();
        assertEquals(2, sent.size());
        JsonObject off = JsonParser.parseString(sent.get(0)).getAsJsonObject();
        JsonObject request = off.getAsJsonObject("request");
        assertFalse(request.has("param"));
        assertEquals("power-off AABBCCDDEEFF 0102", request.get("mode").getAsString() + " "
                + request.get("macAddress").getAsString() + " " + request.get("additionalValue").getAsString());
        assertEquals(AWSIoTMqttHelper.getClientId(), off.get("clientID").getAsString());
        // The response topic joins the device type, the three sequence numbers and the helper's
        // client id.
        assertEquals("cmd/002/1000/1001/1002/mobile-" + AWSIoTMqttHelper.getClientId() + "/res",
                off.get("responseTopic").getAsString());
        // The float list is sent as a JSON array.
        assertEquals("[22.5]", JsonParser.parseString(sent.get(1)).getAsJsonObject().getAsJsonObject("request")
                .get("param").toString());

        // 011: "all rooms" sets every room's bit; room n its own, before the temperature
        world("011");
        open();
        sent = record("011");
        // Position 3 is the third room (boiler index 2), following the all-rooms entry at 0 and
        // then the rooms in order.
        chooseRoom(3);
        view(R.id.layout_heat_insideTemp).performClick();
        view(R.id.btnPlus).performClick();
        view(R.id.btn_heat_save).performClick();
        confirm();
        waitFor("room 2 at 23", () -> boiler.rooms.get(2).insideSetting == 23f);
        // The mask has a 1 at the room's index, here the third place of eight, and it comes before
        // the new temperature. One press of plus took the setting from 22.5 to 23.
        assertEquals("[\"00100000\",23.0]", param(sent.get(0)));
        // The other rooms keep their setting, so only the masked room changed.
        assertEquals(22.5f, boiler.rooms.get(1).insideSetting, 0);
        chooseRoom(0);
        view(R.id.btn_heat_goOut).performClick();
        confirm();
        waitFor("every room out", () -> boiler.rooms.stream().allMatch(room -> room.mode == 4));
        // The "all rooms" entry sets all eight mask bits, and its go-out command carries no
        // temperature.
        assertEquals("[\"11111111\"]", param(sent.get(1)));
    }

    /** A day or month whose stored reading is missing shows no use, not the whole meter reading. */
    @Test
    public void gasUseOfADayOrMonthWithoutItsStoredReadingIsNone() {
        // Only bytes 1 and 2 are set, little-endian: 0xE8 + 0x03 * 256 = 232 + 768 = 1000. Every
        // stored reading is left at zero.
        byte[] info = new byte[693];
        info[1] = (byte) 0xE8;                                                // the meter reads 1000, nothing stored
        info[2] = 0x03;
        Gas gas = new Gas();
        gas.initState(info);
        assertEquals(1000L, (long) gas.nowAccumulateGasUsedAmount);
        // getDate gives a 1-based day or month, hence the minus 1 to index the arrays. Today's and
        // this month's use come out as 0, not 1000.
        assertEquals(0L, (long) gas.datesGas.get(0)[Gas.getDate(Gas.DateType.Today) - 1]);
        assertEquals(0L, (long) gas.monthGas.get(0)[Gas.getDate(Gas.DateType.ThisMonth) - 1]);
    }

    /** An HTTP request that gets no answer reports -1, not 200; form values travel URL-encoded. */
    @Test
    public void httpRequestsWithoutAnAnswerFailAndFormValuesAreEncoded() throws Exception {
        // A thread-safe list, because the answers are awaited with waitFor rather than read at
        // once.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        ExHttpURLConnection.ConnectListener listener = new ExHttpURLConnection.ConnectListener() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnFinish(String responseMessage, int code) {
                codes.add(code);
            }
        };
        // Nothing answers on this local address, and both connect overloads are tried.
        ExHttpURLConnection.connect("http://127.0.0.1:1/status", "POST", "{}", "UTF-8", true, listener);
        ExHttpURLConnection.connect("http://127.0.0.1:1/status", listener);
        waitFor("both answers", () -> codes.size() == 2);
        assertEquals(Arrays.asList(-1, -1), codes);

        HashMap<String, String> params = new HashMap<>();
        params.put("password", "a&b=c d?");
        // For GET the string starts with '?'. Each special character is encoded: '&' as %26, '='
        // as %3D, a space as '+' and '?' as %3F.
        assertEquals("?password=a%26b%3Dc+d%3F", ExHttpURLConnection.getParamString("GET", params, "UTF-8"));
    }

    @Test
    public void errorCodesGetTheirMessages() {
        // the listed codes would take their error_code_NNN text; the build has none, so they keep the plain one
        world("002").errorCode = 5;
        // The session is opened without waiting for the status, because the boiler answers with an
        // error that sends RemoteMains back to DeviceState.
        openUnanswered();
        backToDeviceState();
        // Code 5 falls back to the plain socket_error2 text, formatted with the code.
        assertEquals(String.format(app.getString(R.string.socket_error2), 5), dialogMessage());

        world("002").errorCode = 65534;                                       // the controller lost the boiler
        openUnanswered();
        backToDeviceState();
        // Both 65534 on 002 and 65533 on 001 show the same error_code_65543 text.
        assertEquals(app.getString(R.string.error_code_65543), dialogMessage());

        world("001").errorCode = 65533;
        openUnanswered();
        backToDeviceState();
        assertEquals(app.getString(R.string.error_code_65543), dialogMessage());
    }

    // ---- the boiler's answers

    /** A stand-in boiler of that type on a fresh broker, and fresh states of that type (the app's shared ones). */
    private StandInBoiler boiler(String thingsType) {
        // The broker is reset first, which drops subscriptions and attachments left by an earlier
        // boiler of the test.
        StandInBroker.reset();
        boiler = new StandInBoiler(ID, thingsType).attach();
        states = new HomeStates2nd();
        states.thingsType = thingsType;
        // The app's own code reads BaseActivity.homeStates, so it and this test see the same
        // object.
        BaseActivity.homeStates = states;
        return boiler;
    }

    /**
     * Feeds the boiler's answer to the states on its reply topic; what the listener heard first ("valid error"), or
     * null. (On 001 HomeStates2nd tells the listener a second time, after HomeStates has.)
     */
    private String feed(String thingsType, String command) {
        heard = null;
        // Feature answers arrive on "res/start" and every other answer on "res". setState treats
        // the two differently.
        String reply = command.equals("status/start") ? "res/start" : "res";
        states.setState(answer(thingsType, command), topic(thingsType, reply), this::hear);
        return heard;
    }

    private void hear(boolean valid, boolean error) {
        // Only the first call counts, so a second call on the same feed is ignored.
        if (heard == null) {
            heard = valid + " " + error;
        }
    }

    private String answer(String thingsType, String command) {
        String reply = topic(thingsType, command.equals("status/start") ? "res/start" : "res");
        // The request goes to the boiler's command topic, which is named after the MAC part of ID.
        String send = "cmd/" + thingsType + "/roomcon-" + ID.substring(0, 12) + "/" + command;
        String message = "{\"clientID\":\"rules\",\"sessionID\":\"rules1\",\"requestTopic\":\"" + send
                + "\",\"responseTopic\":\"" + reply + "\",\"request\":{\"macAddress\":\"" + ID.substring(0, 12)
                + "\",\"additionalValue\":\"" + ID.substring(12) + "\"}}";
        String[] answer = new String[1];
        // The subscription is made before publishing so the reply is not missed. idle() then runs
        // the delivery, and answer[0] stays null if the boiler never replied.
        StandInBroker.subscribe(this, reply, (topic, payload) -> answer[0] = payload);
        StandInBroker.publish(send, message);
        TestSupport.idle();
        StandInBroker.unsubscribe(this, reply);
        return answer[0];
    }

    private static String topic(String thingsType, String reply) {
        // For example, "002" and "res" give "cmd/002/1000/1001/1002/mobile-rules/res".
        return "cmd/" + thingsType + CLIENT + "/" + reply;
    }

    /** Hot water min-max/step, inside and ondol min-max, hot water unit (4 = levels). */
    private String limits() {
        return states.hotwaterMin + "-" + states.hotwaterMax + "/" + states.wUnit + " inside " + states.insideHeatMin
                + "-" + states.insideHeatMax + " ondol " + states.ondolHeatMin + "-" + states.ondolHeatMax + " unit "
                + states.hotwaterUnit;
    }

    /** Records the controls sent to the boiler, which still gets them. */
    private List<String> record(String thingsType) {
        List<String> sent = new ArrayList<>();
        // Taking over the boiler's topic means every command comes here first. Only "/control"
        // payloads are recorded, but all of them are passed on to onCommand so the boiler still
        // acts on them.
        StandInBroker.attach("cmd/" + thingsType + "/roomcon-" + ID.substring(0, 12), (topic, payload) -> {
            if (topic.endsWith("/control")) {
                sent.add(payload);
            }
            boiler.onCommand(topic, payload);
        });
        return sent;
    }

    private static String param(String control) {
        // Returns the parameter array as JSON text, so string masks keep their quotes.
        return JsonParser.parseString(control).getAsJsonObject().getAsJsonObject("request").get("param").toString();
    }

    // ---- the session (as in SessionJobsTest)

    private StandInBoiler world(String thingsType) {
        return boiler = TestSupport.world(ID, thingsType);
    }

    private void open() {
        openUnanswered();
        // The screen is ready once the inside temperature text equals room 0's temperature written
        // by Double.toString.
        waitFor("the status", () -> text(R.id.insidetemp_heat_text).equals(Double.toString(boiler.rooms.get(0).insideTemperature)));
    }

    private void openUnanswered() {
        deviceState = TestSupport.startSession();
        remote = TestSupport.follow(deviceState.get(), RemoteMains.class);
    }

    private void backToDeviceState() {
        // RemoteMains starts DeviceState when it gives up. That intent is delivered to the
        // existing DeviceState controller.
        waitFor("DeviceState", () -> shadowOf(remote).peekNextStartedActivity() != null);
        deviceState.newIntent(shadowOf(remote).getNextStartedActivity());
    }

    private void chooseRoom(int position) {
        ((Spinner) view(R.id.spinner1)).setSelection(position);
        // Selecting a spinner position takes effect asynchronously, so the wait is for
        // roomSelectedIdx to follow.
        waitFor("room " + position, () -> remote.roomSelectedIdx == position);
    }

    private View view(int id) {
        // The controls are looked up in the first of RemoteMains' views.
        return remote.views.get(0).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
