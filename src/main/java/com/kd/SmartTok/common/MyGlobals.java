/*
 * Application subclass holding charset names, preference file and key names, command and value
 * strings, Wi-Fi mode strings, and a HomeStateListener kept through a setter and getter.
 * getInstance lazily builds one MyGlobals with new and keeps it, so all its callers share its
 * instance fields. That object is created by this code, so it is a separate object from any
 * Application instance the platform creates, and instance state set on one is not seen on the
 * other.
 */
package com.kd.SmartTok.common;

import android.app.Application;

import com.kd.SmartTok.server.HomeStates;

public class MyGlobals extends Application {

    public static final String UTF8 = "utf-8";
    public static final String EUC_KR = "euc-kr";

    // Debug CRC Code
    public static final boolean TEST_CRC = false;

    /* Test Server */
    public static final String TESTSERVER_IP = "203.0.113.74";
    public static final boolean TESTSERVER = false;

    public static final String PREFS_FILE = "KdPrefsFile";
    public static final String PREFS_PUSH = "Push";
    public static final String INC_CMD_SCAN = "scan";
    public static final String INC_CMD_DEVICEID = "productid";
    public static final String INC_CMD_VALID = "validproduct";
    public static final String INC_CMD_JOIN = "join";
    public static final String INC_VALUE_GET = "get";
    public static final String INC_VALUE_SET = "set";

    private static  MyGlobals instance = null;

    private Boolean useFg = false;

    public static String DEVICE_ID;

    /**
     * Instance field, so its value depends on which MyGlobals object is read; the one from
     * getInstance is shared.
     */
    public String PUSH_SMARTPHONE_ID;
    public final String PUSH_CODE_NOTICE = "011-19010";
    public final String PUSH_CODE_NOTICE_MSG = "011-19011";

    public static final String WIFI_STAUTS = "status";
    public static final String WIFI_CONNECT = "connect";
    public static final String WIFI_REGIST = "regist";
    public static final String WIFI_CHANGE_DEVICE = "changeDevice";
    public static final String WIFI_CHANGEID = "changeID";
    public static final String WIFI_FINDID = "findid";

    /**
     * Mutable statics shared across the process; they stay null until some code assigns them.
     */
    public static String ID2 ;
    public static String PW2 ;

    public HomeStates.HomeStateListener homeState;
    public void  setHomeStateData(HomeStates.HomeStateListener data)
    {
        homeState = data;
    }
    public HomeStates.HomeStateListener getHomeStateData()
    {
        return homeState;
    }

    public MyGlobals() {
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and build two
     * instances.
     */
    public static synchronized MyGlobals getInstance() {
        if (instance == null) {
            instance = new MyGlobals();
        }
        return instance;
    }
}
