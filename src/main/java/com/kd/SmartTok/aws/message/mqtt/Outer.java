/*
 * Outside temperature settings: three byte flags for display, control and stop, a region code
 * string that defaults to "10000", and float temperature values that default to 0.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Outer {
    public byte outsideTemperatureDisplayUseSetting = 0;
    public byte outsideTemperatureControlUseSetting = 0;
    public byte outsideTemperatureStopUseSetting = 0;
    public String regionCode = "10000";
    public float outsideTemperature = 0;
    public float outsideTemperatureControlMin = 0;
    public float outsideTemperatureControlMax = 0;
    public float outsideTemperatureStopSetting = 0;
}
