/*
 * Request for a user's OAuth provider list, keyed by user ID alone.
 */
package com.kd.SmartTok.aws.message.lambda;

public class RequestGetOAuthProviderList {

    public String userID;
}
