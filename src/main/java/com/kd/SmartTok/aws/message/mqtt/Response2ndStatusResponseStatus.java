/*
 * Device state from the second status reply: every first-status field except heatLevel, plus
 * outside temperature, outside display, control and stop settings, alarm, gas usage and heating
 * intensity settings, hot water boost and program reservation use.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Response2ndStatusResponseStatus {
    public int operationMode;
    public int operationBusy;
    public int errorCode;
    public float insideTemperatureSetting;
    public float ondolTemperatureSetting;
    public float hotWaterTemperatureSetting;
    public String dayCycleReservationSetting;
    public float insideTemperature;
    public int timeCycleReservationSettingHour;
    public int timeCycleReservationSettingMinute;
    public float outsideTemperature;
    public int outsideTemperatureDisplayUse;
    /**
     * Holds whole numbers only, while Outer keeps the same-named value as a float.
     */
    public int outsideTemperatureStopSetting;
    public int outsideTemperatureControlUse;
    public int outsideTemperatureStopUse;
    public int parentAlarmUseSetting;
    public int safetyAlarmUseSetting;
    public int gasUsageUseSetting;
    public int heatingIntensityModeSetting;
    public int hotWaterBoost;
    public int programReservationUse;
}
