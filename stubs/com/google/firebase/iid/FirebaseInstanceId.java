/*
 * Stand-in for Firebase's FirebaseInstanceId (Google's service can't be had here): one push token per install of the
 * app, made at random the first time it is asked for.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        // Ready and never null here, unlike Firebase, whose getToken gives null until a token has
        // been fetched.
        return token;
    }
}
