/*
 * Holds one room's mode, temperatures, reservations and active flag as stored in
 * HomeStates2nd.roomStates. HomeStates2nd either copies its flat fields in directly or, for
 * per-room status entries, fills the raw codes and then calls init2ndState to convert the mode and
 * set isActive.
 */
package com.kd.SmartTok.server;

public class RoomState{

    public byte usableWeekly = 0;
    public byte currentMode = 0;
    public byte operateMode = 0;

    public float currentInsideTemp = 0;
    public float insideHeatTemp = 0;
    public float hotwaterTemp = 0;

    public int repeatReserveHour = 0;
    public int repeatReserveMinu = 0;
    public String hour24ReserveTime = "";

    public byte exchangeWaterTemp = 0;
    public byte heatWaterTemp = 0;

    public boolean isActive = false;

    // 2nd 모드 변환
    public void init2ndState() {

        // Maps the raw mode code as HomeStates2nd.setState does: raw 0x05 becomes 0x03, and
        // unlisted codes such as 0x09 stay. Calling it twice converts again, so 0x04 becomes 0x02
        // and then 0x66.
        if (currentMode == 0x02)
            currentMode = 0x66;
        else if (currentMode == 0x03)
            currentMode = 0x67;
        else if (currentMode == 0x04)
            currentMode = 0x02;
        else if (currentMode == 0x05)
            currentMode = 0x03;
        else if (currentMode == 0x06)
            currentMode = 0x04;
        else if (currentMode == 0x07)
            currentMode = 0x05;
        else if (currentMode == 0x08)
            currentMode = 0x06;
        else if (currentMode == 0x0A)
            currentMode = 0x08;

        isActive = false;
        if (operateMode == 0x02)
            isActive = true;

        //-- 시간 예약 변환
        int hexDay[] = {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
        int decDay[] = {1, 2, 4, 8, 16, 32, 64, 128};
        byte day[] = new byte[3];

        for (int i = 0; i < day.length; i++) {
            // 비트 순서를 뒤집어 10진수로 변환
            int dec = 0;
            for (int j = 0; j < decDay.length; j++) {
                if ((day[i] & hexDay[j]) == hexDay[j]) {
                    dec += decDay[j];
                }
            }
            day[i] = (byte) dec;
        }
    }
}
