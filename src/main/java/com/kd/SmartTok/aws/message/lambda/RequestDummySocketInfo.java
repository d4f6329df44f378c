/*
 * Request holding only a user ID for the dummy socket info call.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestDummySocketInfo {

    public String userID;
}
