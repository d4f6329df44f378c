/*
 * Mutable pair of ints, imgTitle and imgCheck, set by the constructor and changed through setters;
 * the fields are package-private, so code in the same package can also write them directly.
 */
package com.kd.SmartTok.contents;

public class RemoteSettingIotData {
    int imgTitle;
    int imgCheck;

    public RemoteSettingIotData(int imgTitle, int imgCheck) {
        this.imgTitle = imgTitle;
        this.imgCheck = imgCheck;
    }

    public int getImgTitle() {
        return imgTitle;
    }

    public void setImgTitle(int imgTitle) {
        this.imgTitle = imgTitle;
    }

    public int getImgCheck() {
        return imgCheck;
    }

    public void setImgCheck(int imgCheck) {
        this.imgCheck = imgCheck;
    }
}
