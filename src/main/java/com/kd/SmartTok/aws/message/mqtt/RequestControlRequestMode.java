/*
 * Holds the control mode strings as plain constants for direct assignment to a mode field; eleven
 * of them match Request1stControlRequestMode values exactly.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class RequestControlRequestMode {
    public static final String POWER_OFF = "power-off";
    public static final String POWER_ON = "power-on";
    public static final String INSIDE_HEAT = "inside-heat";
    public static final String ONDOL_HEAT = "ondol-heat";
    public static final String ONLY_HOTWATER = "only-hotwater";
    /**
     * The one string with no enum counterpart, so Request1stControlRequestMode.fromValue returns
     * null for it.
     */
    public static final String BOOST_HOTWATER = "boost-hotwater";
    public static final String HOTWATER_TEMPERATURE = "hotwater-temperature";
    public static final String DAY_CYCLE_RESERVATION = "day-cycle-reservation";
    public static final String TIME_CYCLE_RESERVATION = "time-cycle-reservation";
    public static final String GOOUT_ON = "goout-on";
    public static final String GOOUT_OFF = "goout-off";
    public static final String HEAT_INTENSITY = "heat-intensity";
}
