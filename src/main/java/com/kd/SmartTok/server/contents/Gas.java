/*
 * Turns a raw gas meter status buffer into daily and monthly usage tables for the current and
 * previous periods. initState pads the input with zeros to 693 bytes and reads the live cumulative
 * meter value. It sets years and month from the calendar, then decodes two 31-day blocks and two
 * 12-month blocks of cumulative readings, clearing any reading whose stored date does not fit the
 * expected period. calculateDatesGas and calculateMonthGas then replace those readings in place
 * with differences between consecutive readings and reverse each list, so index 0 ends up holding
 * the current period and index 1 the previous one. Every date comes from getDate, which reads the
 * device clock on each call.
 */
package com.kd.SmartTok.server.contents;

import com.kd.SmartTok.utils.Logs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class Gas {
    /**
     * Filled by initState as {this year, year of last month, this year, last year}. Entries 0 and
     * 1 label datesGas[0] and [1]; entries 2 and 3 label monthGas[0] and [1].
     */
    public int[] years = new int[4];
    /**
     * Month numbers 1 to 12 as {this month, last month}, labelling datesGas[0] and datesGas[1].
     */
    public byte[] month = new byte[2];
    /**
     * After initState this holds two arrays of monthly usage, with this year at index 0 and last
     * year at index 1; entry k is the usage of month k+1.
     */
    public ArrayList<Long[]> monthGas = new ArrayList<>();
    /**
     * After initState this holds two arrays of daily usage, with this month at index 0 and last
     * month at index 1; entry k is the usage of day k+1.
     */
    public ArrayList<Long[]> datesGas = new ArrayList<>();
    /**
     * Unsigned 32-bit meter reading from bytes 1 to 4; it closes off today's and this month's
     * usage.
     */
    public Long nowAccumulateGasUsedAmount = 0L;
    public Gas() {
    }

    /**
     * Must run before the public lists are read. It clears and rebuilds datesGas and monthGas, so
     * calling it again replaces their contents instead of appending.
     */
    public void initState(byte[] bInfo) {
        // Shorter input is padded with zeros and longer input is cut, so every fixed offset below
        // stays in range; padded slots read as missing data.
        byte[] tempInfo = new byte[693];
        for (int i = 0; i< tempInfo.length; i++) {
            if (i > bInfo.length - 1)
                tempInfo[i] = 0;
            else
                tempInfo[i] = bInfo[i];
        }
        // Four little-endian bytes followed by four zero bytes give an unsigned value from 0 to
        // 4294967295, e.g. bytes 10 27 00 00 (hex) read as 10000 and FF 00 00 00 as 255 rather
        // than -1.
        nowAccumulateGasUsedAmount = ByteBuffer.wrap(new byte[] {tempInfo[1], tempInfo[2], tempInfo[3], tempInfo[4], 0, 0, 0, 0}).order(
                ByteOrder.LITTLE_ENDIAN).getLong();
        Logs.e("nowAccumulateGasUsedAmount", "" + nowAccumulateGasUsedAmount);

        int thisYear = getDate(DateType.ThisYear);
        // In January this is last year, otherwise this year.
        int lastMonthYear = getDate(DateType.LastMonthYear);
        int lastYear = getDate(DateType.LastYear);

        years[0] = thisYear;
        years[1] = lastMonthYear;
        years[2] = thisYear;
        years[3] = lastYear;
        
        int thisMonth = getDate(DateType.ThisMonth);
        int lastMonth = getDate(DateType.LastMonth);

        month[0] = (byte) thisMonth;
        month[1] = (byte) lastMonth;
        
        int today = getDate(DateType.Today);

        datesGas.clear();
        // Day blocks alternate by month parity, with odd months at offset 5 and even months at
        // 253. After this choice, entry 0 is always last month's block and entry 1 this month's;
        // in March, for example, the order becomes {253, 5}.
        int[] datesAddress = {5, 253};
        if (thisMonth % 2 == 1) {
            datesAddress = new int[] {253, 5};
        }
        for (int i = 0; i < datesAddress.length; i++) {
            Long[] oneMonthGas = new Long[31];
            for (int j = 0; j < 31; j++) {
                byte[] temp = new byte[4];
                // Each day is an 8-byte record: the day at pos-3, the month at pos-2, the year
                // minus 2000 at pos-1 and the 4-byte reading at pos. From base 5, day 1 (j=0)
                // gives pos 9 and day 31 gives pos 249, ending just before the next block at 253.
                int pos = datesAddress[i] + (j+1) * 4 + j * 4;      // 사용량 1일 인덱스
                for (int k = 0; k < 4; k++) {
                    temp[k] = tempInfo[pos + k];
                }

                oneMonthGas[j] = ByteBuffer.wrap(new byte[] {temp[0], temp[1], temp[2], temp[3], 0, 0, 0, 0}).order(
                        ByteOrder.LITTLE_ENDIAN).getLong();

                // An all-ones reading is treated as no data.
                if (oneMonthGas[j] == 4294967295L) {
                    oneMonthGas[j] = 0L;
                }
                int year = tempInfo[pos - 1] + 2000;
                // This local shadows the month field, which is not changed here.
                byte month = tempInfo[pos - 2];
                byte day = tempInfo[pos - 3];
                if (i == 0) {       // 지난달 데이터
                    if (year != lastMonthYear || month != lastMonth) {
                        oneMonthGas[j] = 0L;
                    }
                } else {            // 이번달 데이터
                    // Days after today cannot have been recorded yet, so they are dropped along
                    // with readings from any other month.
                    if (year != thisYear || month != thisMonth || day > today) {
                        oneMonthGas[j] = 0L;
                    }
                }
                // A record must sit in its own day slot; any slot whose stored day differs from
                // its position is cleared.
                if (day != (j + 1)) {
                    oneMonthGas[j] = 0L;
                }
            }
            datesGas.add(oneMonthGas);
        }

        Logs.e("this.datesGas", "1 : " + datesGas);
        calculateDatesGas();
        Logs.e("this.datesGas", "2 : " + datesGas);

        monthGas.clear();
        // Year blocks alternate by parity like the day blocks, with odd years at 501 and even
        // years at 597, so entry 0 is last year's block and entry 1 this year's.
        int[] addresses = {501, 597};
        if (thisYear % 2 == 1) {
            addresses = new int[] {597, 501};
        }
        for (int i = 0; i < addresses.length; i++) {
            Long[] oneMonthGas = new Long[12];
            for (int j = 0; j < 12; j++) {
                byte[] temp = new byte[4];
                // Same 8-byte record layout as the day blocks, but only month (pos-2) and year
                // (pos-1) are checked. From base 501, January is at pos 505 and December at 593.
                int pos = addresses[i] + (j+1) * 4 + j * 4;
                for (int k = 0; k < 4; k++) {
                    temp[k] = tempInfo[pos + k];
                }
                oneMonthGas[j] = ByteBuffer.wrap(new byte[] {temp[0], temp[1], temp[2], temp[3], 0, 0, 0, 0}).order(
                        ByteOrder.LITTLE_ENDIAN).getLong();
                if (oneMonthGas[j] == 4294967295L) {
                    oneMonthGas[j] = 0L;
                }
                int year = tempInfo[pos - 1] + 2000;
                byte month = tempInfo[pos - 2];
                if (i == 0) {       // 지난해 데이터
                    // Last year's slots are checked here only by year; the month is checked below.
                    if (year != lastYear) {
                        oneMonthGas[j] = 0L;
                    }
                } else {            // 이번해 데이터
                    // Months after the current one lie in the future and are cleared.
                    if (year != thisYear || month > thisMonth) {
                        oneMonthGas[j] = 0L;
                    }
                }
                if (month != (j + 1)) {
                    oneMonthGas[j] = 0L;
                }
            }
            monthGas.add(oneMonthGas);
        }
        calculateMonthGas();
    }

    /**
     * Rewrites both day blocks from readings into usage, where a day's usage is the next day's
     * reading minus its own. Last month's final day uses this month's day-1 reading as its next
     * value, and today uses nowAccumulateGasUsedAmount. A difference becomes 0 when either reading
     * is 0 or the meter did not rise.
     */
    private void calculateDatesGas() {
        Long value = 0L;
        ArrayList<Long> dailyUsage = new ArrayList<>();

        // Length of the previous month, e.g. 28 or 29 when run in March; it marks where last
        // month's readings end.
        int lastlastday = getDate(DateType.LastMonthLastDate);
        for (int i = 0; i < 31; i++) {
            Long reading = datesGas.get(0)[i];
            if (i > 0) {
                // Entry i-1 gets the usage of day i: readings of 100 on day 1 and 105 on day 2
                // give 5 at index 0.
                long subValue = reading - value;

                if (value <= 0 || subValue <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                    dailyUsage.add(0L);
                } else {
                    dailyUsage.add(subValue);
                }

                // On the last day of last month, the next reading is this month's day 1. Positions
                // past that day only append zeros.
                if ((i + 1) >= lastlastday) {
                    if ((i + 1) == lastlastday) {
                        value = datesGas.get(1)[0];
                        long lastDayUsage = value - reading;

                        if (reading <= 0 || lastDayUsage <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                            dailyUsage.add(0L);
                        } else {
                            dailyUsage.add(lastDayUsage);
                        }
                        continue;   // 이번달 1일 값을 다음 계산의 기준으로 유지
                    } else {
                        dailyUsage.add(0L);
                    }
                }
            }
            value = reading;
        }
        // Pads with zeros until the list has at least 31 entries.
        for (int i = 0; i < 31; i++) {
            if (i > (dailyUsage.size() - 1)) {
                dailyUsage.add(0L);
            }
        }
        // Puts the usage array in place of the reading array at the same index.
        datesGas.remove(0);
        datesGas.add(0, dailyUsage.toArray(new Long[dailyUsage.size()]));
        dailyUsage.clear();

        value = 0L;
        int curday = getDate(DateType.Today);
        for (int i = 0; i < 31; i++) {
            Long reading = datesGas.get(1)[i];


            // On the 1st there is only one reading this month, so day 1 gets the live meter value
            // minus that reading and every other day gets 0.
            if (curday == 1) {
                if ((i + 1) == curday) {
                    long todayUsage = nowAccumulateGasUsedAmount - reading;

                    if (reading <= 0 || todayUsage <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                        dailyUsage.add(0L);
                    } else {
                        dailyUsage.add(todayUsage);
                    }
                } else {
                    dailyUsage.add(0L);
                }
            } else {
                if (i > 0) {
                    long subValue = reading - value;

                    if (value <= 0 || subValue <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                        dailyUsage.add(0L);
                    } else {
                        dailyUsage.add(subValue);
                    }

                    // Today has no next-day reading yet, so its usage runs up to the live meter
                    // value. With readings 200, 210 and 215 on days 1 to 3, today being the 3rd
                    // and a meter value of 220, the result starts 10, 5, 5.
                    if ((i + 1) == curday) {
                        value = nowAccumulateGasUsedAmount;
                        long todayUsage = value - reading;

                        if (reading <= 0 || todayUsage <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                            dailyUsage.add(0L);
                        } else {
                            dailyUsage.add(todayUsage);
                        }
                        continue;   // 현재 누적값을 다음 계산의 기준으로 유지
                    }
                }

            }
            value = reading;
        }
        for (int i = 0; i < 31; i++) {
            if (i > (dailyUsage.size() - 1)) {
                dailyUsage.add(0L);
            }
        }
        datesGas.remove(1);
        datesGas.add(1, dailyUsage.toArray(new Long[dailyUsage.size()]));


        // After the reversal, index 0 is this month and index 1 is last month, matching month[0]
        // and month[1].
        Collections.reverse(datesGas);
    }

    /**
     * Applies calculateDatesGas's method to the year blocks. A month's usage is the next month's
     * reading minus its own; last December uses this year's January reading, and the current month
     * uses nowAccumulateGasUsedAmount.
     */
    private void calculateMonthGas() {
        Long value = 0L;
        ArrayList<Long> monthlyUsage = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Long reading = monthGas.get(0)[i];
            if (i > 0) {
                long subValue = reading - value;

                if (value <= 0 || subValue <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                    monthlyUsage.add(0L);
                } else {
                    monthlyUsage.add(subValue);
                }

                // At i = 11 (December), the next reading comes from this year's January. The
                // eleven earlier differences plus this one make 12 entries.
                if ((i + 1) >= 12) {
                    if ((i + 1) == 12) {
                        Long januaryReading = monthGas.get(1)[0];
                        long decemberUsage = januaryReading - reading;

                        if (reading <= 0 || decemberUsage <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                            monthlyUsage.add(0L);
                        } else {
                            monthlyUsage.add(decemberUsage);
                        }
                    } else {
                        monthlyUsage.add(0L);
                    }
                }
            }
            value = reading;
        }
        for (int i = 0; i < 12; i++) {
            if (i > (monthlyUsage.size() - 1)) {
                monthlyUsage.add(0L);
            }
        }
        monthGas.remove(0);
        monthGas.add(0, monthlyUsage.toArray(new Long[monthlyUsage.size()]));
        monthlyUsage.clear();

        value = 0L;
        int curmonth = getDate(DateType.ThisMonth);
        for (int i = 0; i < 12; i++) {
            Long reading = monthGas.get(1)[i];

            // In January only the January reading exists, so January gets the live meter value
            // minus that reading and all other months get 0.
            if (curmonth == 1) {
                if ((i + 1) == curmonth) {      // 1월
                    long thisMonthUsage = nowAccumulateGasUsedAmount - reading;

                    if (reading <= 0 || thisMonthUsage <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                        monthlyUsage.add(0L);
                    } else {
                        monthlyUsage.add(thisMonthUsage);
                    }
                } else {
                    monthlyUsage.add(0L);
                }
            } else {
                if (i > 0) {
                    long subValue = reading - value;

                    if (value <= 0 || subValue <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                        monthlyUsage.add(0L);
                    } else {
                        monthlyUsage.add(subValue);
                    }

                    // In March, with readings of 1000, 1300 and 1500 for January to March and a
                    // meter value of 1600, the result starts 300, 200, 100.
                    if ((i + 1) == curmonth) {
                        value = nowAccumulateGasUsedAmount;
                        long thisMonthUsage = value - reading;

                        if (reading <= 0 || thisMonthUsage <= 0) {  // 데이터를 못받았거나, 오히려 작아지면?
                            monthlyUsage.add(0L);
                        } else {
                            monthlyUsage.add(thisMonthUsage);
                        }
                        continue;   // 현재 누적값을 다음 계산의 기준으로 유지
                    }
                }

            }
            value = reading;
        }
        for (int i = 0; i < 12; i++) {
            if (i > (monthlyUsage.size() - 1)) {
                monthlyUsage.add(0L);
            }
        }
        monthGas.remove(1);
        monthGas.add(1, monthlyUsage.toArray(new Long[monthlyUsage.size()]));


        // The reversal puts this year at index 0 and last year at index 1, matching years[2] and
        // years[3].
        Collections.reverse(monthGas);
    }

    /**
     * Builds a fresh Calendar in the default time zone on each call. Months are returned as 1 to
     * 12 instead of Calendar's 0 to 11, and a null type falls through to -1.
     */
    public static int getDate(DateType dateType) {
        Calendar calendar = Calendar.getInstance();
        if (dateType == DateType.ThisYear) {
            return calendar.get(Calendar.YEAR);
        } else if (dateType == DateType.ThisMonth) {
            return calendar.get(Calendar.MONTH) + 1;
        } else if (dateType == DateType.Today) {
            return calendar.get(Calendar.DAY_OF_MONTH);
        } else if (dateType == DateType.ThisMonthLastDate) {
            return calendar.getActualMaximum(Calendar.DATE);
        } else if (dateType == DateType.LastYear) {
            calendar.add(Calendar.YEAR, -1);
            return calendar.get(Calendar.YEAR);
        } else if (dateType == DateType.LastMonthYear) {
            // Stepping back one month before reading the year makes January return the previous
            // year.
            calendar.add(Calendar.MONTH, -1);
            return calendar.get(Calendar.YEAR);
        } else if (dateType == DateType.LastMonth) {
            calendar.add(Calendar.MONTH, -1);
            return calendar.get(Calendar.MONTH) + 1;
        } else if (dateType == DateType.Yesterday) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return calendar.get(Calendar.DAY_OF_MONTH);
        } else if (dateType == DateType.LastMonthLastDate) {
            // Moving back a month and taking the actual maximum gives that month's length, with
            // leap years handled by Calendar.
            calendar.add(Calendar.MONTH, -1);
            return calendar.getActualMaximum(Calendar.DATE);
        }

        return -1;
    }

    /**
     * Selects which calendar value getDate returns.
     */
    public enum DateType {
        ThisYear,
        ThisMonth,
        Today,
        ThisMonthLastDate,
        LastYear,
        LastMonthYear,
        LastMonth,
        Yesterday,
        LastMonthLastDate
    }
}
