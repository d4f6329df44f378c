/*
 * Reply envelope shaped like Response2ndStatus but wrapping a ResponseNRM2ndStatusResponse body.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class ResponseNRM2ndStatus {
    public String clientID;
    public String sessionID;
    public String requestTopic;
    public ResponseNRM2ndStatusResponse response;

}
