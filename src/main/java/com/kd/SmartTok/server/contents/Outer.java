/*
 * Decodes a 25-byte outdoor temperature record into raw byte fields and parsed values. initState
 * pads the input with zeros, copies each byte to its field, turns bytes 5 to 8 into the local code
 * and parses four temperatures stored as decimal digits.
 */
package com.kd.SmartTok.server.contents;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Outer {
    public byte contentsCode = 0;
    public byte localOuterTemp0 = 0;
    public byte localOuterTemp1 = 0;
    public byte localOuterTemp2 = 0;
    public byte localOuterTemp3 = 0;
    public byte localCode0 = 0;
    public byte localCode1 = 0;
    public byte localCode2 = 0;
    public byte localCode3 = 0;
    public byte outerTempMin0 = 0;
    public byte outerTempMin1 = 0;
    public byte outerTempMin2 = 0;
    public byte outerTempMin3 = 0;
    public byte outerTempMax0 = 0;
    public byte outerTempMax1 = 0;
    public byte outerTempMax2 = 0;
    public byte outerTempMax3 = 0;
    public byte heatStopTemp0 = 0;
    public byte heatStopTemp1 = 0;
    public byte heatStopTemp2 = 0;
    public byte heatStopTemp3 = 0;
    public byte usableDisplay = 0;
    public byte usableControl = 0;
    public byte usableHeatStop = 0;
    public byte stepVar = 0;
    public String localCode = "10000";
    public float localOuterTemp = 0f;
    public float outerTempMin = 0f;
    public float outerTempMax = 0f;
    public float heatStopTemp = 0f;

    public Outer() {
    }

    public void initState(byte[] bInfo) {
        byte[] tempInfo = new byte[25];
        for (int i = 0; i< tempInfo.length; i++) {
            if (i > bInfo.length - 1)
                tempInfo[i] = 0;
            else
                tempInfo[i] = bInfo[i];
        }
        contentsCode = tempInfo[0];
        localOuterTemp0 = tempInfo[1];
        localOuterTemp1 = tempInfo[2];
        localOuterTemp2 = tempInfo[3];
        localOuterTemp3 = tempInfo[4];
        localCode0 = tempInfo[5];
        localCode1 = tempInfo[6];
        localCode2 = tempInfo[7];
        localCode3 = tempInfo[8];
        outerTempMin0 = tempInfo[9];
        outerTempMin1 = tempInfo[10];
        outerTempMin2 = tempInfo[11];
        outerTempMin3 = tempInfo[12];
        outerTempMax0 = tempInfo[13];
        outerTempMax1 = tempInfo[14];
        outerTempMax2 = tempInfo[15];
        outerTempMax3 = tempInfo[16];
        heatStopTemp0 = tempInfo[17];
        heatStopTemp1 = tempInfo[18];
        heatStopTemp2 = tempInfo[19];
        heatStopTemp3 = tempInfo[20];
        usableDisplay = tempInfo[21];
        usableControl = tempInfo[22];
        usableHeatStop = tempInfo[23];
        stepVar = tempInfo[24];
        // Bytes 5 to 8 form a little-endian signed int written as decimal text, so 10 27 00 00
        // (hex) gives "10000".
        localCode = String.valueOf(ByteBuffer.wrap(new byte[] {tempInfo[5],tempInfo[6],tempInfo[7],tempInfo[8]})
                .order(ByteOrder.LITTLE_ENDIAN).getInt());

        float t = 0f;
        for (int i = 0; i < 4; i++) {
            // Start offsets are 1, 9, 13 and 17; the extra step of 4 skips the local code bytes at
            // 5 to 8.
            int start = i * 4 + 1;
            if (i > 0)
                start += 4;
            // Each temperature holds the tenths digit at start, the ones at start+1 and the tens
            // at start+2, with the top bit of start+3 as the sign, so bytes 5, 3, 2, 0x80 become
            // "-23.5". A tens byte of 0 prints a leading zero, which parseFloat ignores.
            String sum = ((tempInfo[start + 3] & 0x80) == 0x80 ? "-" : "") + String.format("%d%d.%d", tempInfo[start + 2], tempInfo[start + 1], tempInfo[start + 0]);
            t = Float.parseFloat(sum);
            if (i == 0) localOuterTemp = t;
            if (i == 1) outerTempMin = t;
            if (i == 2) outerTempMax = t;
            if (i == 3) heatStopTemp = t;
        }
    }
}
