/*
 * Reply with success fields and one Response block, created up front, that describes a device: its
 * ID, connection state, owner user ID and sequence, home and room sequences, and things type.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseGetIoTList {
    public Boolean isSuccess;
    public int successCode;
    public String message;
    public Response response = new Response();

    public class Response{
        public String deviceID; //사용자 디바이스 ID
        public int isConnected;
        public String userID;
        public int userSequence;
        public int homeSequence;
        public int roomSequence;
        public String thingsType;
    }
}
