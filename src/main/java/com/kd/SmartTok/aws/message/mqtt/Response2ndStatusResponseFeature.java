/*
 * Capabilities from the second status reply: integer codes and versions for boiler and room
 * controllers, a room count, float min, max and increment unit for inside, ondol and hot water
 * temperatures, and one int per optional function such as go-out, reservations, outside
 * temperature, alarms, gas usage, heating intensity and boost hot water; country code and versions
 * are ints here rather than bytes.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Response2ndStatusResponseFeature {
    public int countryCode;
    public int boilerControlTypeCode;
    public int boilerModelTypeCode;
    public int boilerVolumeCode;
    /**
     * AwsRecentReceiveData.setData logs this value after parsing a second status reply.
     */
    public int boilerControllerSwVersion;
    public int boilerControllerSwSubVersion;
    public int roomCount;
    public int roomControllerSwVersion;
    public int powerUse;
    public int insideUse;
    public float insideTemperatureMin;
    public float insideTemperatureMax;
    public float insideTemperatureIncrementUnitType;
    public int ondolUse;
    public float ondolTemperatureMin;
    public float ondolTemperatureMax;
    public float ondolTemperatureIncrementUnitType;
    public int hotWaterUse;
    public float hotWaterTemperatureMin;
    public float hotWaterTemperatureMax;
    public float hotWaterTemperatureIncrementUnitType;
    public int gooutUse;
    public int timeCycleReservationUse;
    public int dayCycleReservationUse;
    public int programReservationUse;
    public int outsideTemperatureDisplayUse;
    public int outsideTemperatureControlUse;
    public int outsideTemperatureStopUse;
    public int safetyAlarmUse;
    public int parentAlarmUse;
    public int gasUsageUse;
    public int heatingIntensityUse;
    public int heatingIntensityMode;
    public int boostHotWaterUse;
    public int hotWaterTemperatureSettingUse;
}
