/*
 * Sign-in reply: success flag, code, message and the user's integer sequence.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseConfirmSignIn {
    public Boolean isSuccess;
    public int successCode;
    public String message;
    public int userSequence;
}
