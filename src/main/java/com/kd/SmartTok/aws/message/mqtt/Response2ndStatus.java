/*
 * Second status reply envelope: IDs, request topic and the parsed body, with no error fields.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Response2ndStatus {
    public String clientID;
    public String sessionID;
    public String requestTopic;
    public Response2ndStatusResponse response;
}
