/*
 * Plain pair holder. CharSequence rather than String lets styled or spanned text reach the list
 * unchanged.
 */
package com.kd.SmartTok.contents;

/**
 * Row data for the settings login info list: a title and its content.
 */
public class SettingLoginInfoData {

    private CharSequence title;
    private CharSequence content;

    public SettingLoginInfoData(CharSequence title, CharSequence content) {
        this.title = title;
        this.content = content;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getContent() {
        return content;
    }
}
