/*
 * Helpers the Robolectric tests share around the in-memory Firebase classes. They build a
 * Google-style ID token the auth class can parse, sign in with it, reset the process-wide sign-in
 * and database, and read a database path synchronously. The database delivers to listeners by
 * posting to the main looper, so reset and read both drain that looper themselves.
 */
package org.telvania.garuda;

import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

/**
 * Shared by the tests: a Google ID token for a user, sign-in through the Firebase stand-in, and a
 * clean start.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** An unsigned JWT whose payload names the user, as Google issues it for sign-in. */
    public static String idToken(String uid, String email) {
        String payload = "{\"sub\":\"" + uid + "\",\"email\":\"" + email + "\"}";
        // These are the same flags FirebaseAuth.signInWithCredential decodes with: URL-safe,
        // unpadded and on one line, so the payload survives the round trip.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".signature";
    }

    public static void signIn(String uid) {
        // The returned task is not awaited, because FirebaseAuth sets the current user before it
        // returns.
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential(idToken(uid, uid + "@example.com"), null));
    }

    /** Nobody signed in and an empty database; pending callbacks of earlier tests run first. */
    public static void reset() {
        // Callbacks left over from the previous test run first, so they cannot land after the
        // reset.
        ShadowLooper.idleMainLooper();
        FirebaseAuth.getInstance().signOut();
        // Writing null at the root clears the whole tree. Listeners left by earlier read calls are
        // never removed, so they hear this change too.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // Runs those deliveries now, so they cannot fire during the next test.
        ShadowLooper.idleMainLooper();
    }

    /** The value stored at path, as a listener hears it. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        // The listener stays registered and keeps hearing later writes; only its first delivery
        // matters to the caller.
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The first delivery is posted rather than made at once, so it must run before value[0] is
        // read. A path holding no data gives null.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

}
