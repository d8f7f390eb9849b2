// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. It signs in
// with a Google ID token as Firebase would, reading the user's uid and email from the token's
// payload (its "sub" and "email"), but checks no signature. The user is kept for the process.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Null when nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * A token that is not a JWT with a "sub" in its payload fails the sign-in.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        try {
            String[] parts = credential.idToken.split("\\.");
            JSONObject payload = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            user = new FirebaseUser(payload.getString("sub"), payload.optString("email", null));
        } catch (NullPointerException | ArrayIndexOutOfBoundsException | IllegalArgumentException
                | JSONException | java.io.UnsupportedEncodingException e) {
            return Tasks.forException(new IllegalArgumentException("Invalid Google ID token", e));
        }
        // The user is set and an already complete task is returned, whereas Firebase completes
        // sign-in later, after its server has checked the token.
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
