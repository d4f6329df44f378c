/*
 * Reply with a success flag, a code and a lowercase-named response block, created up front,
 * holding user ID, user sequence and the ProviderList entries; the list itself starts null.
 */
package com.kd.SmartTok.aws.message.lambda;

import java.util.ArrayList;

public class ResponseGetOAuthProviderList {

    public Boolean isSuccess;
    public int successCode;
    public response response = new response();

    public class response {
        public String userID;
        public int userSequence;
        public ArrayList<ProviderList> providerList;

    }
}
