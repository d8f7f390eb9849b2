// Part of the in-memory stand-in for the Firebase Realtime Database (see FirebaseDatabase). The
// in-memory tree never fails a read, so nothing here creates one.
package com.google.firebase.database;

/**
 * Has no code or message, unlike Firebase's DatabaseError.
 */
public class DatabaseError {
}
