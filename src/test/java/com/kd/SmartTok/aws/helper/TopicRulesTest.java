/*
 * Checks, under Robolectric, how AWSIoTMqttHelper builds MQTT topics from its static home, room
 * and user sequence values, device type and device id, which messages its default subscriptions
 * deliver, and how RemoteMains reacts to replies. These values are process-wide state, so each
 * test calls init and sets them again before building or subscribing to any topic.
 * StandInBroker.reset clears the broker before connecting. TestSupport.idle or waitFor drains the
 * main looper so that published messages and status callbacks arrive before the assertions. The
 * last test runs a whole session from DeviceState into RemoteMains.
 */
package com.kd.SmartTok.aws.helper;

import android.content.Context;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.kd.SmartTok.R;
import com.kd.SmartTok.TestSupport;
import com.kd.SmartTok.activity.login.DeviceState;
import com.kd.SmartTok.activity.tabs.RemoteMains;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInBoiler;
import standin.StandInBroker;

import static com.kd.SmartTok.TestSupport.dialogMessage;
import static com.kd.SmartTok.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The MQTT topics of the session: their forms, the default subscriptions, and how RemoteMains routes by topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicRulesTest {

    /**
     * Sixteen characters: send topics keep only the first twelve, and the status request carries
     * the last four as additionalValue.
     */
    private static final String ID = "AABBCCDDEEFF0102";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Calls init twice to show the client id is kept, then checks three device types. The type is
     * always the second topic segment, so "002" gives "cmd/002/roomcon-AABBCCDDEEFF/control".
     */
    @Test
    public void topicsNameTheDeviceByItsFirstTwelveCharactersAndThisPhoneByItsClientId() {
        AWSIoTMqttHelper.init(app);
        String clientId = AWSIoTMqttHelper.getClientId();
        AWSIoTMqttHelper.init(app);
        assertEquals(clientId, AWSIoTMqttHelper.getClientId());             // one client id per process
        AWSIoTMqttHelper.setHomeSEQ("1000");
        AWSIoTMqttHelper.setroomSEQ("1001");
        AWSIoTMqttHelper.setUserSEQ("1002");
        AWSIoTMqttHelper.setDeviceMqttId(ID);
        assertEquals(ID, AWSIoTMqttHelper.getDeviceID());
        AWSIoTMqttHelper helper = AWSIoTMqttHelper.getInstance();
        for (String type : new String[]{"001", "002", "011"}) {
            AWSIoTMqttHelper.setDeviceType(type);
            assertEquals("cmd/" + type + "/roomcon-AABBCCDDEEFF/control", helper.createSendTopic("control"));
            assertEquals("cmd/" + type + "/1000/1001/1002/mobile-" + clientId + "/res/start",
                    helper.createResponseTopic("res/start"));
            // The default response topic has the MQTT single-level wildcard "+" where a response
            // topic has "mobile-" plus the client id. It matches replies to any phone with the
            // same home, room and user.
            assertEquals("cmd/" + type + "/1000/1001/1002/+/res", helper.createDefaultResponseTopic("res"));
        }
    }

    /**
     * Publishes nine messages and expects five in publish order. Plain "res" and "res/start"
     * arrive for both phones, but "res/end" and "error" only under this phone's client id.
     * "day-cycle" and a reply under user 1003 are never delivered. "own res" is expected exactly
     * once.
     */
    @Test
    public void defaultSubscriptionsTakeEveryPhonesRepliesButOnlyOwnEndAndError() {
        StandInBroker.reset();
        AWSIoTMqttHelper.init(app);
        AWSIoTMqttHelper.setDeviceType("002");
        AWSIoTMqttHelper.setHomeSEQ("1000");
        AWSIoTMqttHelper.setroomSEQ("1001");
        AWSIoTMqttHelper.setUserSEQ("1002");
        AWSIoTMqttHelper.setDeviceMqttId(ID);
        List<String> heard = new ArrayList<>();
        AWSIoTMqttHelper.registerObserver(new AWSIoTObserverInterface() {
            @Override
            public void onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) {
            }

            @Override
            public void subscribeMessage(String topic, String message) {
                heard.add(message);
            }
        });
        AWSIoTMqttHelper helper = AWSIoTMqttHelper.getInstance();
        helper.connect(app);
        TestSupport.idle();
        AWSIoTMqttHelper.subscribe(helper.createResponseTopic("res"));      // its own reply topic: given up for "+"
        helper.setDefaultSubscribe();

        String own = "cmd/002/1000/1001/1002/mobile-" + AWSIoTMqttHelper.getClientId();
        String other = "cmd/002/1000/1001/1002/mobile-other";
        String[][] messages = {{own + "/res", "own res"}, {other + "/res", "other res"},
                {other + "/res/start", "other start"}, {other + "/res/end", "other end"}, {other + "/error", "other error"},
                {own + "/res/end", "own end"}, {own + "/error", "own error"}, {own + "/res/day-cycle", "own day-cycle"},
                {"cmd/002/1000/1001/1003/mobile-other/res", "other user"}};
        for (String[] message : messages) {
            StandInBroker.publish(message[0], message[1]);
        }
        TestSupport.idle();
        assertEquals(Arrays.asList("own res", "other res", "other start", "own end", "own error"), heard);
    }

    /** A screen that stops observing on a status change leaves the next observer hearing every status. */
    @Test
    public void anObserverLeavingOnAStatusChangeLetsTheOthersHearIt() {
        StandInBroker.reset();
        AWSIoTMqttHelper.init(app);
        List<String> heard = new ArrayList<>();
        // This observer removes itself from inside its own callback while the helper is still
        // notifying. The second observer must still get both "Connecting" and "Connected", so
        // shrinking the list does not make the notification skip the next observer.
        AWSIoTMqttHelper.registerObserver(new AWSIoTObserverInterface() {
            @Override
            public void onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) {
                AWSIoTMqttHelper.removeObserver(this);
            }

            @Override
            public void subscribeMessage(String topic, String message) {
            }
        });
        AWSIoTMqttHelper.registerObserver(new AWSIoTObserverInterface() {
            @Override
            public void onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) {
                heard.add(status.toString());
            }

            @Override
            public void subscribeMessage(String topic, String message) {
            }
        });
        AWSIoTMqttHelper.getInstance().connect(app);
        TestSupport.idle();
        assertEquals(Arrays.asList("Connecting", "Connected"), heard);
    }

    /**
     * A status reply sent to another phone's topic still updates this screen. Another phone's
     * "res/end" leaves RemoteMains running. Only this phone's own "res/end" returns to
     * DeviceState, which then shows the timeout message.
     */
    @Test
    public void remoteMainsEndsTheSessionOnItsEndTopicAsATimeout() {
        StandInBoiler boiler = TestSupport.world(ID, "002");
        ActivityController<DeviceState> deviceState = TestSupport.startSession();
        RemoteMains remote = TestSupport.follow(deviceState.get(), RemoteMains.class);
        TextView inside = (TextView) remote.views.get(0).findViewById(R.id.insidetemp_heat_text);
        // Waits for the first status, 21.0, so the later 19.5 can only come from the next reply.
        waitFor("the status", () -> inside.getText().toString().equals("21.0"));

        // a reply in the "+" slot is the session's status, whichever phone asked
        boiler.rooms.get(0).insideTemperature = 19.5f;
        String other = "cmd/002/" + AWSIoTMqttHelper.getHomeSEQ() + "/" + AWSIoTMqttHelper.getroomSEQ() + "/"
                + AWSIoTMqttHelper.getUserSEQ() + "/mobile-other";
        // The request names "other" as its client and sets a reply topic under mobile-other. The
        // new temperature can reach this phone only through the "+/res" default subscription.
        StandInBroker.publish("cmd/002/roomcon-AABBCCDDEEFF/status", "{\"clientID\":\"other\",\"sessionID\":\"other1\","
                + "\"requestTopic\":\"cmd/002/roomcon-AABBCCDDEEFF/status\",\"responseTopic\":\"" + other + "/res\","
                + "\"request\":{\"macAddress\":\"AABBCCDDEEFF\",\"additionalValue\":\"0102\"}}");
        waitFor("the other phone's status", () -> inside.getText().toString().equals("19.5"));

        StandInBroker.publish(other + "/res/end", "{}");                     // not this phone's session
        TestSupport.idle();
        assertFalse(remote.isFinishing());
        StandInBroker.publish(AWSIoTMqttHelper.getInstance().createResponseTopic("res/end"), "{}");
        waitFor("DeviceState", () -> shadowOf(remote).peekNextStartedActivity() != null);
        // The started intent is handed to the existing DeviceState controller with newIntent,
        // because Robolectric only records it. The dialog shown afterwards must carry the timeout
        // text.
        deviceState.newIntent(shadowOf(remote).getNextStartedActivity());
        assertEquals(app.getString(R.string.timeout_content), dialogMessage());
    }
}
