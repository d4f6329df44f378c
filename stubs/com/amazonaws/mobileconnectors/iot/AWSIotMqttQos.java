/* Stand-in for the AWS IoT SDK's AWSIotMqttQos (the served aws-android-sdk-iot only talks to AWS's own broker). */
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0, QOS1
}
