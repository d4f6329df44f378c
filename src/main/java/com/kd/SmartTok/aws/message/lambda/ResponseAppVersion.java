/*
 * Reply with a code, a message and a Data block, created up front, holding send time, OS type, app
 * version and forced app version.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseAppVersion {
    public int code;
    public String msg;
    public Data data = new Data();

    public class Data {
        public String sendTime;
        public String osType;
        public String appVersion;
        public String forceAppVersion;
    }
}
