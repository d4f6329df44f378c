/*
 * Request setting a device's gas target as a float; both gas target replies hold it as an integer.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestSetGasTargetUsage {
    public String deviceID;
    public float gasTargetUsage;
}
