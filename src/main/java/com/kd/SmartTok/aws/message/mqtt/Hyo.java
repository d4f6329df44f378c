/*
 * One alarm entry: use and notification settings, a telephone key, an order and a cycle.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class Hyo {
    public int parentUseSetting;
    public int notificationUseSetting;
    public String telephoneKey;
    public int ordering;
    public int alarmCycle;
}
