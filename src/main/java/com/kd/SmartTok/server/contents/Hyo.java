/*
 * Plain holder of public fields with no logic: four phone number bytes and a string form, two
 * reserve bytes, and enable, repeat and push settings.
 */
package com.kd.SmartTok.server.contents;

public class Hyo {
    public byte phoneNumber0 = 0;
    public byte phoneNumber1 = 0;
    public byte phoneNumber2 = 0;
    public byte phoneNumber3 = 0;
    public byte reserve1 = 0;
    public byte reserve2 = 0;
    public byte enable = 0;
    public byte repeatCycle = 0;
    public byte enablePush = 0;
    public String phoneNumber = "";
    public int repeatDate = 0;
    public int repeatHour = 0;

    public Hyo() {
    }
}
