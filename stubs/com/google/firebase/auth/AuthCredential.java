// Part of the Firebase Authentication stand-in (see FirebaseAuth).
package com.google.firebase.auth;

/**
 * A Google ID token to sign in with.
 */
public class AuthCredential {

    /**
     * Holds only the token, while Firebase's credential also reports its provider.
     */
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
