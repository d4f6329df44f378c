/*
 * First status reply: client and session IDs, error code and message, and the parsed response
 * body.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Response1stStatus {
    public String clientID;
    public int errorCode;
    public String sessionID;
    public String errorMessage;
    public Response1stStatusResponse response;
}
