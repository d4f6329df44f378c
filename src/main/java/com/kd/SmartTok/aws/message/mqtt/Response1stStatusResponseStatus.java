/*
 * Device state from the first status reply: operation mode and busy flag, error code, float
 * setpoints and current inside temperature, a day reservation string, heat level, and time-cycle
 * hour and minute.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Response1stStatusResponseStatus {
    // 현재상태
    public int operationMode;
    public int operationBusy;
    public int errorCode;
    public float insideTemperatureSetting;
    public float ondolTemperatureSetting;
    public float hotWaterTemperatureSetting;
    public String dayCycleReservationSetting;
    public float insideTemperature;
    public int heatLevel;
    public int timeCycleReservationSettingHour;
    public int timeCycleReservationSettingMinute;
}
