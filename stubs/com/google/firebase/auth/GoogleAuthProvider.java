// Part of the Firebase Authentication stand-in (see FirebaseAuth).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /**
     * The access token is not used by this stand-in.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // There is no null check here, while Firebase throws when both tokens are empty.
        return new AuthCredential(idToken);
    }
}
