/*
 * Request carrying a user sequence, an integer phone type and a phone key string.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestUpdateSmartPhone {

    public int userSequence;
    public int smartPhoneType;
    public String smartPhoneKey;
}
