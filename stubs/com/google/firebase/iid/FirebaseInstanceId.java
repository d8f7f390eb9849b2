// Stand-in for Firebase Instance ID, the push registration that the push host (Firebase Cloud
// Messaging) would issue: this install's token, made once and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Never null, unlike Firebase's before a token exists.
        return token;
    }
}
