/*
 * One provider entry, a code plus an integer setting, used in the OAuth provider list requests and
 * replies.
 */
package com.kd.SmartTok.aws.message.lambda;

public class ProviderList {

    public String providerCode;
    public int providerSetting;

}
