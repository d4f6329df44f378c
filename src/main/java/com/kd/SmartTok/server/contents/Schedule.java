/*
 * Holds one schedule entry as public fields with getters and setters, and lets it pass between
 * Android components through a Parcel. writeToParcel and readFromParcel must handle the fields in
 * the same order: idx, then six single bytes, then temp. CREATOR rebuilds instances from that
 * stream.
 */
package com.kd.SmartTok.server.contents;

import android.os.Parcel;
import android.os.Parcelable;

public class Schedule implements Parcelable {
    public int idx = 0;
    public byte enable = 0;
    public byte num = 0;
    public byte week = 0;
    public byte hour = 0;
    public byte minu = 0;
    public byte mode = 0;
    public int temp = 0;

    public Schedule() {

    }

    /**
     * Used by CREATOR; it restores the fields in the order writeToParcel wrote them.
     */
    public Schedule(Parcel src) {
        readFromParcel(src);
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public byte getEnable() {
        return enable;
    }

    public void setEnable(byte enable) {
        this.enable = enable;
    }

    public byte getNum() {
        return num;
    }

    public void setNum(byte num) {
        this.num = num;
    }

    public byte getWeek() {
        return week;
    }

    public void setWeek(byte week) {
        this.week = week;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinu() {
        return minu;
    }

    public void setMinu(byte minu) {
        this.minu = minu;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the parcel layout: int idx, enable, num, week, hour, minu, mode as bytes,
     * then int temp. A new field must go at the same position in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idx);
        dest.writeByte(this.enable);
        dest.writeByte(this.num);
        dest.writeByte(this.week);
        dest.writeByte(this.hour);
        dest.writeByte(this.minu);
        dest.writeByte(this.mode);
        dest.writeInt(this.temp);
    }

    /**
     * Android reads this static field to recreate Schedule objects and arrays from a Parcel; it is
     * declared with the raw Creator type.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Schedule createFromParcel(Parcel source) {
            return new Schedule(source);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    /**
     * Any difference from writeToParcel's order would shift every later field.
     */
    private void readFromParcel(Parcel src) {
        this.idx = src.readInt();
        this.enable = src.readByte();
        this.num = src.readByte();
        this.week = src.readByte();
        this.hour = src.readByte();
        this.minu = src.readByte();
        this.mode = src.readByte();
        this.temp = src.readInt();
    }
}
