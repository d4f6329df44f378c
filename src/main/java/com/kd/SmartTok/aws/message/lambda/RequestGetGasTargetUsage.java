/*
 * Request for a device's gas target usage, keyed by device ID alone.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestGetGasTargetUsage {
    public String deviceID;
}
