/*
 * Device capabilities from the first status reply: model and control type codes, country and
 * version bytes, and min, max and increment unit for inside, ondol and hot water temperatures,
 * plus a hot water control type.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Response1stStatusResponseFeature {
    public int boilerModelTypeCode;
    public int boilerControlTypeCode;
    /**
     * byte holds only -128 to 127; the second-status feature keeps countryCode as an int.
     */
    public byte countryCode;
    public byte hwVersion;
    public byte swVersion;
    public byte dayCycleReservationUse;
    public float insideTemperatureIncrementUnitType;
    public float insideTemperatureMin;
    public float insideTemperatureMax;
    public float ondolTemperatureIncrementUnitType;
    public float ondolTemperatureMin;
    public float ondolTemperatureMax;
    public float hotWaterTemperatureIncrementUnitType;
    public float hotWaterTemperatureMin;
    public float hotWaterTemperatureMax;
    public int hotWaterTemperatureControlType;
}
