/*
 * Full second status body: the same header fields as the first, richer feature and status
 * sections, the outside-mode, reservation and alarm sections typed as in Request1stControlRequest,
 * and a gas meter section.
 */
package com.kd.SmartTok.aws.message.mqtt;

import java.util.ArrayList;

public class Response2ndStatusResponse {
    public String macAddress;
    public Double registerAt;
    public String additionalValue;
    public Response2ndStatusResponseFeature feature;
    public Response2ndStatusResponseStatus status;
    public Outer outsideMode;
    public ArrayList<DayCycleReservation> dayCycleReservation;
    public ArrayList<Hyo> parentAlarm;
    public ArrayList<Safe> safetyAlarm;
    public GasMeter gasMeter;
}
