/*
 * Body with the usual MAC address, registration time and additional value, but its status is a
 * list of entries rather than a single one.
 */
package com.kd.SmartTok.aws.message.mqtt;

import java.util.ArrayList;

public class ResponseNRM2ndStatusResponse {
    public String macAddress;
    public Double registerAt;
    public String additionalValue;
    public ArrayList<ResponseNRM2ndStatusResponseStatus> status;
}
