/*
 * Plain holder: the four row values are fixed in the constructor and exposed only through getters.
 * Title and content are passed on exactly as given, with no formatting here.
 */
package com.kd.SmartTok.contents;

/**
 * Reservation menu row: title, detail line, operate icon (0 for none) and the fixed menu index
 * used for click routing.
 */
public class RemoteReservesData {
    String title;
    String content;
    /**
     * A drawable resource id, or 0.
     */
    int img;
    int menuIdx;

    public RemoteReservesData(String title, String content, int img, int menuIdx) {
        this.title = title;
        this.content = content;
        this.img = img;
        this.menuIdx = menuIdx;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getImg() {
        return img;
    }

    public int getMenuIdx() {
        return menuIdx;
    }
}
