/*
 * Request fields for a password change: user ID, device ID, user name and password.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestChangePassword {
    public String userID;
    public String deviceID;
    public String userName;
    public String password;
}
