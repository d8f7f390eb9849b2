// Stand-in for the Firebase Realtime Database client, which no registry serves for this app: a
// small working in-memory database, one tree of values for the whole process.
package com.google.firebase.database;

/**
 * Entry point of the in-memory database.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final DatabaseReference root = new DatabaseReference(new Repo(), "");

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is kept on disk here, so the flag changes nothing.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return root;
    }
}
