/*
 * Reply with success fields and one NotificationList block, created up front, for a single
 * notification: MAC address, code, type, setting, things type and a user sequence kept as a
 * String, unlike the request's int.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ResponseSelectNotificationSettings {

    public Boolean isSuccess;
    public int successCode;
    public NotificationList notificationList = new NotificationList();


    public class NotificationList {

        public String additionalValue;
        public String macAddress;
        public String notificationCode;
        public int notificationType;
        public int notificationSetting;
        public String userSeq;
        public String thingsType;
    }

}
