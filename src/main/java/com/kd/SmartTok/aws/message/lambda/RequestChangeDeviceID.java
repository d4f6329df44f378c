/*
 * Request carrying the user ID, device ID and password for a device ID change.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestChangeDeviceID {
    public String userID;
    public String deviceID;
    public String password;
}
