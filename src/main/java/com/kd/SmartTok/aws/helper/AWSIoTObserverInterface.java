/*
 * Observer contract for AWSIoTMqttHelper: connection status changes, and decoded UTF-8 messages
 * delivered with their topic on the UI thread.
 */
package com.kd.SmartTok.aws.helper;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;

public interface AWSIoTObserverInterface {
    void onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable);
    void subscribeMessage(String mqtt_topic, String mqtt_msg);
}
