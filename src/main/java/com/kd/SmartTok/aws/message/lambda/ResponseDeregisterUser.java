/*
 * Reply to deregistration: boxed Boolean success flag, integer code and message.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseDeregisterUser {
    public Boolean isSuccess;
    public int successCode;
    public String message;
}
