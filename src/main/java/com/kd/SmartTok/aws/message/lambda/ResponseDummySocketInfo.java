/*
 * Reply giving a room type and a gateway server IP and port, with the port as a string.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseDummySocketInfo {
    public String roomType;
    public String gatewayServerIP;
    public String gatewayServerPort;
}
