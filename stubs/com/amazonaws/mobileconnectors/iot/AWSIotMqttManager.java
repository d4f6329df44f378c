/*
 * Stand-in for the AWS IoT SDK's AWSIotMqttManager: a client of the stand-in broker (standin.StandInBroker) in this
 * process instead of AWS's MQTT endpoint. connect reports Connecting then Connected; publishString hands the message to
 * the broker; subscriptions get the messages whose topics match (with the "+" wildcard).
 */
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.auth.AWSCredentialsProvider;

import java.nio.charset.StandardCharsets;

import standin.StandInBroker;

public class AWSIotMqttManager {

    private final String clientId;
    private boolean connected;

    /**
     * The endpoint is ignored and no network connection is ever opened, whereas the SDK's manager
     * connects to the given endpoint.
     */
    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
    }

    /**
     * The credentials provider is ignored here, while the SDK's manager uses it to sign the
     * connection.
     */
    public void connect(AWSCredentialsProvider credentialsProvider, final AWSIotMqttClientStatusCallback statusCallback) {
        connected = true;
        StandInBroker.post(new Runnable() {
            @Override
            public void run() {
                statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
                statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
            }
        });
    }

    public boolean disconnect() {
        connected = false;
        StandInBroker.unsubscribeAll(this);
        return true;
    }

    public void publishString(String str, String topic, AWSIotMqttQos qos) {
        if (!connected) {
            throw new IllegalStateException("Client " + clientId + " is disconnected.");
        }
        StandInBroker.publish(topic, str);
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, final AWSIotMqttNewMessageCallback callback) {
        if (!connected) {
            throw new IllegalStateException("Client " + clientId + " is disconnected.");
        }
        StandInBroker.subscribe(this, topic, new StandInBroker.Subscriber() {
            @Override
            public void deliver(String topic, String payload) {
                callback.onMessageArrived(topic, payload.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public void unsubscribeTopic(String topic) {
        StandInBroker.unsubscribe(this, topic);
    }
}
