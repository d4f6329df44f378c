/*
 * Builds JSON requests for the 2nd-generation device topics and publishes them through the shared
 * AWSIoTMqttHelper instance. Reads go through setCommand with a Request2ndStatus. Writes go
 * through createFeatureControl, which fills a Request1stControl with ids, topics and the device
 * address, and then publishFeatureControl, which serializes it with Gson and publishes it to its
 * request topic. Nothing is kept between calls, so every request gets a fresh session id and
 * timestamp.
 */
package com.kd.SmartTok.server;

import com.google.gson.Gson;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.message.mqtt.DayCycleReservation;
import com.kd.SmartTok.aws.message.mqtt.Hyo;
import com.kd.SmartTok.aws.message.mqtt.Outer;
import com.kd.SmartTok.aws.message.mqtt.Request1stControl;
import com.kd.SmartTok.aws.message.mqtt.Request2ndStatus;
import com.kd.SmartTok.aws.message.mqtt.Safe;

import java.util.ArrayList;

/**
 * MQTT commands of the 2nd-generation devices ("002", "003", "011"). activity, cmd and
 * requestControl ("control", reply on "res") come from Commands.
 * A feature list is read with "status/<feature>" and answered on "res/<feature>". It is written
 * the same way: "control/<feature>" with mode "<feature>" and the list in its own request field,
 * reply on "res/<feature>", the topic the screen subscribed to for its read. Features:
 * "day-cycle", "parent-alarm", "safety-alarm", "outside-mode". Plain "control" keeps the
 * operation modes, one of which is "day-cycle-reservation".
 */
public class Commands2nd extends Commands {
    /**
     * Alarm kinds of setCommand, named as their topic feature.
     */
    public static final String CMD_OPERATEMODE_ALARM_HYO = "parent-alarm";
    public static final String CMD_OPERATEMODE_ALARM_SAFE = "safety-alarm";

    /**
     * Reads the alarm list of the given kind. The reply comes on "res/<kind>", which the alarm
     * screen has subscribed to.
     */
    public void setCommand(String operateMode) {
        // A read fills only the ids, topics and device address; mode and registerAt are set for
        // writes alone.
        Request2ndStatus request2ndStatus = new Request2ndStatus();

        // The session id is the client id followed by the current milliseconds, e.g. client "abc"
        // at 123 ms gives "abc123". Two requests from one client differ unless sent in the same
        // millisecond.
        request2ndStatus.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
        request2ndStatus.clientID = AWSIoTMqttHelper.getClientId();

        request2ndStatus.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status/" + operateMode);
        request2ndStatus.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res/" + operateMode);

        // The device id must have at least 16 characters: characters 0 to 11 become the MAC
        // address and 12 to 15 the extra value. For example, "AABBCCDDEEFF0001" splits into
        // "AABBCCDDEEFF" and "0001". A shorter id throws StringIndexOutOfBoundsException.
        request2ndStatus.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0,12);
        request2ndStatus.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12,16);

        AWSIoTMqttHelper.getInstance().publish(request2ndStatus.requestTopic, new Gson().toJson(request2ndStatus));
    }

    /**
     * Writes the list with the "control/parent-alarm" request, and submitSafe likewise with
     * "control/safety-alarm". Each list is serialized exactly as passed.
     */
    public void submitHyo(String operateMode, ArrayList<Hyo> alarms) {
        requestParentAlarmControl(alarms);
    }

    public void submitSafe(String operateMode, ArrayList<Safe> alarms) {
        requestSafetyAlarmControl(alarms);
    }

    /**
     * Sends the whole list; a reservation left out is deleted.
     */
    public void requestWeeklyControl(ArrayList<DayCycleReservation> dayCycleReservation) {
        Request1stControl request1stControl = createFeatureControl("day-cycle");
        request1stControl.request.dayCycleReservation = dayCycleReservation;
        publishFeatureControl(request1stControl);
    }

    public void requestOuterControl(Outer outer) {
        Request1stControl request1stControl = createFeatureControl("outside-mode");
        request1stControl.request.outsideMode = outer;
        publishFeatureControl(request1stControl);
    }

    public void requestParentAlarmControl(ArrayList<Hyo> parentAlarm) {
        Request1stControl request1stControl = createFeatureControl("parent-alarm");
        request1stControl.request.parentAlarm = parentAlarm;
        publishFeatureControl(request1stControl);
    }

    public void requestSafetyAlarmControl(ArrayList<Safe> safetyAlarm) {
        Request1stControl request1stControl = createFeatureControl("safety-alarm");
        request1stControl.request.safetyAlarm = safetyAlarm;
        publishFeatureControl(request1stControl);
    }

    /**
     * Shared by the four feature writes. The feature names the request topic, the response topic
     * and the mode field, so "outside-mode" gives "control/outside-mode", "res/outside-mode" and
     * mode "outside-mode". The caller then fills the one list field that belongs to the feature.
     */
    private Request1stControl createFeatureControl(String feature) {
        Request1stControl request1stControl = new Request1stControl();

        request1stControl.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
        request1stControl.clientID = AWSIoTMqttHelper.getClientId();

        request1stControl.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("control/" + feature);
        request1stControl.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res/" + feature);

        request1stControl.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0,12);
        request1stControl.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12,16);

        // registerAt is the phone's send time in milliseconds since the epoch.
        request1stControl.request.registerAt = System.currentTimeMillis();

        request1stControl.request.mode = feature;

        return request1stControl;
    }

    private void publishFeatureControl(Request1stControl request1stControl) {
        // Serializes the request with default Gson settings and publishes the text on the request
        // topic set by createFeatureControl.
        AWSIoTMqttHelper.getInstance().publish(request1stControl.requestTopic, new Gson().toJson(request1stControl));
    }
}
