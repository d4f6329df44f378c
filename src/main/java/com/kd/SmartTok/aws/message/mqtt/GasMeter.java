/*
 * Gas usage history: month and year lists for this and the last period, each pair with a float
 * total that defaults to 0, while the lists start null.
 */
package com.kd.SmartTok.aws.message.mqtt;

import java.util.ArrayList;

public class GasMeter {
    public ArrayList<GasMeterMonth> gasMeterThisMonth;
    public ArrayList<GasMeterYear> gasMeterThisYear;
    public float thisYearMonthTotalGasUsage = 0;
    public ArrayList<GasMeterMonth> gasMeterLastMonth;
    public ArrayList<GasMeterYear> gasMeterLastYear;
    public float lastYearMonthTotalGasUsage = 0;
}
