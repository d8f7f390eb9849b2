// Part of the in-memory stand-in for the Firebase Realtime Database (see FirebaseDatabase).
package com.google.firebase.database;

/**
 * A location in the tree, given by its path from the root.
 */
public class DatabaseReference {

    private final Repo repo;
    private final String path;

    DatabaseReference(Repo repo, String path) {
        this.repo = repo;
        this.path = path;
    }

    /**
     * The path may hold several keys separated by '/'.
     */
    public DatabaseReference child(String pathString) {
        // Keys are not checked here. Firebase rejects path keys containing '.', '#', '$', '[' or
        // ']', which this class stores as given.
        String relative = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new DatabaseReference(repo, path.isEmpty() ? relative : path + "/" + relative);
    }

    public void setValue(Object value) {
        repo.write(path, value);
    }

    public void removeValue() {
        repo.write(path, null);
    }

    /**
     * The listener hears the current data at once and again whenever the data at or below this
     * location changes.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addListener(path, listener);
        return listener;
    }

    /**
     * The listener hears nothing more from this location, deliveries already on their way
     * included.
     */
    public void removeEventListener(ValueEventListener listener) {
        repo.removeListener(path, listener);
    }
}
