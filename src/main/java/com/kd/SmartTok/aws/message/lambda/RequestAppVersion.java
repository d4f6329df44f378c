/*
 * Request fields for an app version lookup: a target and an OS type, both strings.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestAppVersion {

    public String target;
    public String osType;

}
