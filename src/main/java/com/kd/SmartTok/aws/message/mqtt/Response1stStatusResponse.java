/*
 * First status body: MAC address, registration time as a boxed Double, additional value, and the
 * feature and status sections.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Response1stStatusResponse {
    public String macAddress;
    public Double registerAt;
    public String additionalValue;
    public Response1stStatusResponseFeature feature;
    public Response1stStatusResponseStatus status;
}
