/*
 * Holds two values set in the constructor and read back through getters. There are no setters.
 */
package com.kd.SmartTok.contents;

/**
 * Wi-Fi list row: a network name and its signal level in dBm (RSSI), from which the adapter
 * picks the strength icon.
 */
public class LoginWifiData {
    int signalLevel;
    String name;

    public LoginWifiData(int signalLevel, String name) {
        this.signalLevel = signalLevel;
        this.name = name;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public String getName() {
        return name;
    }
}
