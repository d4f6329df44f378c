/*
 * Control message envelope: session and client IDs, request and response topics, and a request
 * body created up front so callers can fill its fields directly.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Request1stControl {
    public String sessionID;
    public String clientID;
    public String requestTopic;
    public String responseTopic;
    public Request1stControlRequest request = new Request1stControlRequest();
}
