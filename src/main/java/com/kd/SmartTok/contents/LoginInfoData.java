/*
 * Mutable holder for one login information row: a title, two content texts, and a hasSubPage flag.
 * The three-argument constructor defaults that flag to true, and the four-argument form lets a
 * caller turn it off.
 */
package com.kd.SmartTok.contents;

public class LoginInfoData {

    private CharSequence title;
    private CharSequence content;
    private CharSequence content2;
    /**
     * No setter exists, so the flag can only be chosen when the object is constructed.
     */
    private boolean hasSubPage;


    public LoginInfoData(CharSequence title, CharSequence content, CharSequence content2) {
        this(title, content, content2, true);
    }

    public LoginInfoData(CharSequence title, CharSequence content, CharSequence content2, boolean hasSubPage) {
        this.title = title;
        this.content = content;
        this.content2 = content2;
        this.hasSubPage = hasSubPage;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public CharSequence getContent2() {
        return content2;
    }

    public boolean hasSubPage() {
        return hasSubPage;
    }

    public void setContent2(CharSequence content2) {
        this.content2 = content2;
    }
}
