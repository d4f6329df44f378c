/*
 * Request naming the user ID and the device ID for deregistering a user.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestDeregisterUser {
    public String userID;
    public String deviceID;
}
