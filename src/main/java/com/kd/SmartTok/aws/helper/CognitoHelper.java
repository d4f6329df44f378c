/*
 * Holds the Cognito user pool plus a user name, session and device in static fields shared across
 * the app. init builds the pool from the AwsConstants values; other code then stores and reads
 * login state through the setters and getters. formatException turns SDK exceptions into short
 * display messages.
 */
package com.kd.SmartTok.aws.helper;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.kd.SmartTok.aws.AwsConstants;

/**
 * Cognito 관련 기본 기능을 제공하는 Helper 클래스.
 * 사용자 풀 정보 등은 AwsConstants 클래스를 참조한다.
 */

public class CognitoHelper {

    private static final String TAG = "CognitoHelper";
    private static CognitoHelper cognitoHelper;
    private static CognitoUserPool userPool;
    private static CognitoDevice newDevice;
    private static CognitoUserSession currSession;
    private static CognitoUserDetails userDetails;
    private static String userName;

    /**
     * Does work only while the helper or the pool is missing. newDevice is cleared at that point
     * and otherwise left alone, so later init calls keep the stored device.
     */
    public static void init(Context appCtx) {
        if (cognitoHelper == null || userPool == null) {
            if (cognitoHelper == null) {
                cognitoHelper = new CognitoHelper();
            }

            if (userPool == null) {
                userPool = new CognitoUserPool(appCtx, AwsConstants.userPoolId, AwsConstants.clientId,
                                                AwsConstants.clientSecret, AwsConstants.cognitoRegion);
            }

            newDevice = null;
        }
    }

    public static CognitoUserPool getPool() {
        return userPool;
    }

    public static void setUserName(String _userName) {userName = _userName;}
    public static String getUserName() {
        return userName;
    }
    public static void setCurrSession(CognitoUserSession _userSession) {
        currSession = _userSession;
    }
    public static CognitoUserSession getCurrSession() {
        return currSession;
    }
    public static void newDevice(CognitoDevice _newDevice) {
        newDevice = _newDevice;
    }
    public static CognitoDevice getNewDevice() {
        return newDevice;
    }

    // General helper functions
    public static String formatException(Exception exception) {
        String formattedString = "Internal Error";
        Log.e(TAG, " -- Error: " + exception.toString());
        Log.getStackTraceString(exception);

        String temp = exception.getMessage();

        if(temp != null && temp.length() > 0) {
            // Keeps the message text before the first '('. For example, "Incorrect username or
            // password. (Service: X)" returns "Incorrect username or password. " with its trailing
            // space. A message starting with '(' yields an empty string, and a null or empty
            // message leaves "Internal Error".
            formattedString = temp.split("\\(")[0];
            if(temp != null && temp.length() > 0) {
                return formattedString;
            }
        }

        return formattedString;
    }
}
