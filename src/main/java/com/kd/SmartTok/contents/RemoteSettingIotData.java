package com.kd.SmartTok.contents;

/**
 * Holds two int values as given, with no range check.
 */
public class RemoteSettingIotData {
    int imgIitle;
    int imgCheck;

    public RemoteSettingIotData(int imgIitle, int imgCheck) {
        this.imgIitle = imgIitle;
        this.imgCheck = imgCheck;
    }

    public int getImgIitle() {
        return imgIitle;
    }

    public void setImgIitle(int imgIitle) {
        this.imgIitle = imgIitle;
    }

    public int getImgCheck() {
        return imgCheck;
    }

    public void setImgCheck(int imgCheck) {
        this.imgCheck = imgCheck;
    }
}
