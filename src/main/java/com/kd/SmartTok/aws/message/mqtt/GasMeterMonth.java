/*
 * One gas meter reading dated by year, month and day; every field defaults to 0.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class GasMeterMonth {
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int gasMeter = 0;
}
