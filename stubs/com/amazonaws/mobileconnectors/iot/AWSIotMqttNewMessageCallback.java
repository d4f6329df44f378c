/* Stand-in for the AWS IoT SDK's AWSIotMqttNewMessageCallback: told of each message on a subscribed topic. */
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {
    void onMessageArrived(String topic, byte[] data);
}
