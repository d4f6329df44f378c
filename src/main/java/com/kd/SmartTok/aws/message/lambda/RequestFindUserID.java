package com.kd.SmartTok.aws.message.lambda;

/**
 * Lookup by name plus deviceID; the reply carries only userID.
 */
public class RequestFindUserID {
    public String userName; //사용자이름
    public String deviceID; //사용자 연락처
}
