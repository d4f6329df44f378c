/*
 * One day-cycle reservation entry: room and week setting strings plus enable flag, order, mode,
 * hour, minute and a float parameter.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class DayCycleReservation {
    /**
     * Defaults to eight '0' characters, and weekUseSetting defaults to seven.
     */
    public String roomUseSetting = "00000000";
    public String weekUseSetting = "0000000";
    public int reservationEnableSetting;
    public int reservationOrdering;
    public int operationMode;
    public int operationTimeHour;
    public int operationTimeMinute;
    public float operationParam;
}
