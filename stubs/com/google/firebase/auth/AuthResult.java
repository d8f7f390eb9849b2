// Part of the Firebase Authentication stand-in (see FirebaseAuth).
package com.google.firebase.auth;

/**
 * The outcome of a successful sign-in; its user is FirebaseAuth.getCurrentUser().
 */
public interface AuthResult {
}
