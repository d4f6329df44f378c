/*
 * Second status request envelope, shaped like Request1stStatus and reusing its
 * Request1stStatusRequest body type.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Request2ndStatus {
    public String sessionID;
    public String clientID;
    public String requestTopic;
    public String responseTopic;
    public Request1stStatusRequest request = new Request1stStatusRequest();
}
