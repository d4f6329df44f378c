/*
 * Public-field data holder: a telephone key, an ordering, three integer use settings and a float
 * temperature range.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Safe {

    public String telephoneKey;
    public int ordering;
    public int safetyUseSetting;
    public int notificationMaxUseSetting;
    public int notificationMinUseSetting;
    public float safetyTemperatureMax;
    public float safetyTemperatureMin;

}
