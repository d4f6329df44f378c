/*
 * One gas meter reading dated by year and month with no day; every field defaults to 0.
 */
package com.kd.SmartTok.aws.message.mqtt;

public class GasMeterYear {
    public int year = 0;
    public int month = 0;
    public int gasMeter = 0;
}
