/*
 * Error reply fields: client and session IDs, an integer code and a message.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class ErrorStatus {
    public String clientID;
    public int errorCode;
    public String sessionID;
    public String errorMessage;
}
