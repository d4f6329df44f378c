/*
 * Sign-in request fields; autoLogin and bundleVersion are strings, not booleans or numbers.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestConfirmSignIn {
    public String userID;
    public String password;
    public String smartphoneID;
    public String autoLogin;
    public String bundleVersion;

}
