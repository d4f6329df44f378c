/*
 * Request for the IoT list, keyed by user ID alone.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestGetIoTList {

    public String userID;

}
