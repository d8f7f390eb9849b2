// Part of the in-memory stand-in for the Firebase Realtime Database (see FirebaseDatabase).
package com.google.firebase.database;

/**
 * Names the type that DataSnapshot.getValue returns; callers subclass it anonymously.
 */
public abstract class GenericTypeIndicator<T> {
}
