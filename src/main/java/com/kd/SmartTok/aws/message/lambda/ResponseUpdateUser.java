/*
 * Reply to a user update: success flag, integer code and message.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseUpdateUser {
    public Boolean isSuccess;
    public int successCode;
    public String message;
}
