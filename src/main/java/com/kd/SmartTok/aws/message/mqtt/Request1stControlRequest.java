/*
 * Control request body: target MAC address, mode as a string, a long registration time, a raw
 * untyped param list, and optional outside-mode, reservation and alarm sections, each starting
 * null or 0.
 */
package com.kd.SmartTok.aws.message.mqtt;

import java.util.ArrayList;

public class Request1stControlRequest {
    public String macAddress;
    public String mode;
    public long registerAt;
    public ArrayList param;
    public String additionalValue;
    public Outer outsideMode;
    public ArrayList<DayCycleReservation> dayCycleReservation;
    public ArrayList<Hyo> parentAlarm;
    public ArrayList<Safe> safetyAlarm;
}
