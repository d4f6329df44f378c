/*
 * Reply with success fields and a nested Response holding a device ID and a boxed Integer target,
 * which is null when unset.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseGetGasTargetUsage {
    public Boolean isSuccess;
    public int successCode;
    public String message;
    public Response response;

    /**
     * A void method, not a constructor, so response starts null until this runs.
     */
    public void Response (){
        this.response = new Response();
    }

    public class Response{
        public String deviceID; // 사용자 디바이스 ID
        public Integer gasTargetUsage; //사용자 설정 가스 사용량
    }

}
