/*
 * One entry in that status list: mode, busy flag, error code, setpoints and current temperatures,
 * outside display use, time-cycle time, an ordering integer, a day reservation string, and alarm
 * and program reservation use.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class ResponseNRM2ndStatusResponseStatus {
    // 현재상태
    public int operationMode;
    public int operationBusy;
    public int errorCode;
    public float insideTemperatureSetting;
    public float insideTemperature;
    public float hotWaterTemperatureSetting;
    public float ondolTemperatureSetting;
    public float outsideTemperature;
    public int outsideTemperatureDisplayUse;
    public int timeCycleReservationSettingHour;
    public int timeCycleReservationSettingMinute;
    public int ordering;
    public String dayCycleReservationSetting;
    public int parentAlarmUse;
    public int safetyAlarmUse;
    public int programReservationUse;
}
