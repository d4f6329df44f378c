/*
 * Reply with success fields and a nested Response carrying the found user ID.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseFindUserID {
    public Boolean isSuccess;
    public int successCode;
    public String message;
    public Response response;

    /**
     * Declared void, so this is an ordinary method named Response and not a constructor; the
     * response field stays null until it is called or assigned.
     */
    public void Response (){
        this.response = new Response();
    }

    public class Response{
        public String userID; //사용자 ID
    }

}
