/*
 * Decodes a 361-byte status buffer of fixed layout into raw values, with no date checks or
 * differencing. initState pads the input with zeros and copies one year byte from each of four
 * headers at offsets 1, 129, 257 and 309. The byte after each of the first two headers is copied
 * as a month. It then reads two 31-value day blocks and two 12-value month blocks as little-endian
 * signed 32-bit integers.
 */
package com.kd.SmartTok.server.contents;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class Gas_prev {
    public int[] years = new int[4];
    public byte[] month = new byte[2];
    public ArrayList<Integer[]> monthGas = new ArrayList<>();
    public ArrayList<Integer[]> datesGas = new ArrayList<>();
    public Gas_prev() {
    }

    public void initState(byte[] bInfo) {
        byte[] tempInfo = new byte[361];
        for (int i = 0; i< tempInfo.length; i++) {
            if (i > bInfo.length - 1)
                tempInfo[i] = 0;
            else
                tempInfo[i] = bInfo[i];
        }
        int infoIdx = 1;
        byte tempIdx = 0;
        // years receives the raw bytes, with no 2000 added.
        for (int i : new int[] {1, 129, 257, 309}) {
            infoIdx = i;    // years
            years[tempIdx] = tempInfo[infoIdx++];
            if (tempIdx < 2)
                month[tempIdx] = tempInfo[infoIdx];
            tempIdx++;
        }
        datesGas.clear();
        int[] datesAddress = {5, 133};
        for (int i = 0; i < 2; i++) {
            Integer[] oneMonthGas = new Integer[31];
            for (int j = 0; j < 31; j++) {
                byte[] temp = new byte[4];
                // Values are packed back to back, so the block at 5 spans bytes 5 to 128 and the
                // block at 133 spans bytes 133 to 256.
                int pos = datesAddress[i] + j * 4;
                for (int k = 0; k < 4; k++) {
                    temp[k] = tempInfo[pos + k];
                }
                // Read as signed, so an all-ones value becomes -1.
                oneMonthGas[j] = ByteBuffer.wrap(temp).order(
                        ByteOrder.LITTLE_ENDIAN).getInt();
            }
            datesGas.add(oneMonthGas);
        }
        monthGas.clear();
        int[] addresses = {261, 313};
        for (int i = 0; i < 2; i++) {
            Integer[] oneMonthGas = new Integer[12];
            for (int j = 0; j < 12; j++) {
                byte[] temp = new byte[4];
                int pos = addresses[i] + j * 4;
                for (int k = 0; k < 4; k++) {
                    temp[k] = tempInfo[pos + k];
                }
                oneMonthGas[j] = ByteBuffer.wrap(temp).order(
                        ByteOrder.LITTLE_ENDIAN).getInt();
            }
            monthGas.add(oneMonthGas);
        }
    }
}
