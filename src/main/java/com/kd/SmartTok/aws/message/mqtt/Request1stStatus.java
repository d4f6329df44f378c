/*
 * Status request envelope: IDs, request and response topics, and a Request1stStatusRequest body
 * created up front.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Request1stStatus {
    public String sessionID;
    public String clientID;
    public String requestTopic;
    public String responseTopic;
    public Request1stStatusRequest request = new Request1stStatusRequest();
}
