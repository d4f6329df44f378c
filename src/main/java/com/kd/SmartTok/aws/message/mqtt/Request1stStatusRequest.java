/*
 * Status request body: MAC address, mode, param and additional value, all as strings.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Request1stStatusRequest {
    public String macAddress;
    public String mode;
    public String param;
    public String additionalValue;
}
