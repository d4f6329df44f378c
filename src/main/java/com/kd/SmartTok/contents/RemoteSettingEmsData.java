/*
 * Plain holder for one EMS list row. RemoteSettingEmsAdapter shows the title and detail, and
 * menuIdx is kept for the click handler.
 */
package com.kd.SmartTok.contents;

/**
 * EMS menu row: title, detail line (may be empty) and the fixed menu index used for click
 * routing.
 */
public class RemoteSettingEmsData {
    String title;
    /**
     * An empty detail still renders, as an empty second line.
     */
    String detail;
    int menuIdx;

    public RemoteSettingEmsData(String title, String detail, int menuIdx) {
        this.title = title;
        this.detail = detail;
        this.menuIdx = menuIdx;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public int getMenuIdx() {
        return menuIdx;
    }
}
