/*
 * Request for notification settings, keyed by an integer user sequence rather than a user ID.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestSelectNotificationSettings {

    public int userSequence;
}
