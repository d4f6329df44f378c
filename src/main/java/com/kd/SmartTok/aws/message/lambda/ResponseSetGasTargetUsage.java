/*
 * Reply with success fields and a nested Response echoing the device ID and an int gas target.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseSetGasTargetUsage {
    public Boolean isSuccess;
    public int successCode;
    public String message;
    public Response response;

    /**
     * Void return type makes this a plain method, so response stays null until it is called.
     */
    public void Response (){
        this.response = new Response();
    }

    public class Response{
        public String deviceID;
        public int gasTargetUsage;
    }
}
