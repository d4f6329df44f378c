/*
 * Reply carrying only a success flag and an integer code, with no message.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseUpdateSmartPhone {

    public Boolean isSuccess;
    public int successCode;

}
