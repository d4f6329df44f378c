package com.kd.SmartTok.contents;

/**
 * Wi-Fi list row. imgId holds the signal level in dBm (RSSI), from which the adapter picks the
 * strength icon.
 */
public class LoginWifiData {
    int imgId;
    String name;

    public LoginWifiData(int imgId, String name) {
        this.imgId = imgId;
        this.name = name;
    }

    public int getImgId() {
        return imgId;
    }

    public String getName() {
        return name;
    }
}
