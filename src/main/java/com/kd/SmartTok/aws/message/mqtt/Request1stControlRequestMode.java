/*
 * Maps each control mode to its hyphenated string and back: getValue returns the string, and
 * fromValue looks a string up in a static map built once from all the constants.
 */
package com.kd.SmartTok.aws.message.mqtt;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum Request1stControlRequestMode {
    POWER_OFF("power-off")
    , POWER_ON("power-on")
    , GOOUT_OFF("goout-off")
    , GOOUT_ON("goout-on")
    , INSIDE_HEAT("inside-heat")
    , ONDOL_HEAT("ondol-heat")
    , TIME_CYCLE_RESERVATION("time-cycle-reservation")
    , DAY_CYCLE_RESERVATION("day-cycle-reservation")
    , ONLY_HOTWATER("only-hotwater")
    , HOTWATER_TEMPERATURE("hotwater-temperature")
    , HEAT_INTENSITY("heat-intensity")
    ;

    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key, so two constants sharing
     * one string would fail class setup; the constants are created before this field, so every one
     * is in the map.
     */
    private static final Map<String, Request1stControlRequestMode> map = Arrays.stream(Request1stControlRequestMode.values())
            .collect(Collectors.toMap(mode -> mode.value, mode -> mode));

    private final String value;

    Request1stControlRequestMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The lookup is exact and case-sensitive: "power-on" gives POWER_ON, while "POWER-ON" or
     * "boost-hotwater" gives null rather than an exception.
     */
    public static Request1stControlRequestMode fromValue(String value) {
        return Request1stControlRequestMode.map.get(value);
    }
}
