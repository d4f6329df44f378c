/*
 * Reply to user registration: success flag, integer code and message.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseRegisterUser {
    public Boolean isSuccess;
    public int successCode;
    public String message;
}
