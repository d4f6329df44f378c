/*
 * Request carrying a user ID and the full list of ProviderList entries to set.
 */
package com.kd.SmartTok.aws.message.lambda;

import java.util.ArrayList;

public class RequestSetOAuthProviderList {

    public String userID;
    public ArrayList<ProviderList> providerList;

}
