/*
 * Reply with a boxed Boolean success flag, an integer code and a message.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseChangeDeviceID {
    public Boolean isSuccess;
    public int successCode;
    public String message;
}
