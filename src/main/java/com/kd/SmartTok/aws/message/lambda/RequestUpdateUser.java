/*
 * Request carrying the user ID plus the e-mail, password, name and phone to update.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestUpdateUser {
    public String userID;
    public String eMail;
    public String password;
    public String userName;
    public String userPhone;
}
