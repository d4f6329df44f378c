/*
 * Mutable pair of a name and a menuIdx int with getters and setters; the fields are
 * package-private, so same-package code can bypass them.
 */
package com.kd.SmartTok.contents;

public class RemoteSettingSetupData {
    String name;
    int menuIdx;

    public RemoteSettingSetupData(String name, int menuIdx) {
        this.name = name;
        this.menuIdx = menuIdx;
    }

    public int getMenuIdx() {
        return menuIdx;
    }

    public void setMenuIdx(int menuIdx) {
        this.menuIdx = menuIdx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
