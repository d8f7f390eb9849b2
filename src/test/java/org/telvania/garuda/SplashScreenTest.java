/*
 * Drives the app's launcher screen through its sign-in outcomes under Robolectric: an already
 * signed-in user, a cancelled Google sign-in, an unreadable ID token, a Play services connection
 * failure, and a good sign-in. Each test starts from TestSupport.reset and launches whatever
 * activity the manifest names as launcher. It then answers the sign-in activity that screen
 * started and drains the main looper so posted callbacks run. Finally it checks which screen came
 * next and what reached the in-memory auth and database. In every case the next screen is
 * MainActivity.
 */
package org.telvania.garuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        // The auth user and the database tree are process-wide singletons, so without this a
        // sign-in or profile written by an earlier test would leak into the next.
        TestSupport.reset();
    }

    /** Starts the manifest's launcher activity as Android does. */
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is taken from the manifest's launcher entry rather than named here, so the
        // test follows whichever activity is declared there.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // The Google API client checks for Play services on a thread of its own, and its error
        // dialog must show in this test, not in the next test's start.
        for (long end = System.currentTimeMillis() + 10000;
                ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end; ) {
            // Each pass sleeps 10 ms and then runs what was posted to the main looper. When no
            // dialog ever appears, the wait lasts the full ten seconds.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return controller.get();
    }

    /** The class of the last screen the activity started. */
    private static String lastStarted(Activity activity) {
        // Taking the intent removes it from the queue, so a second call gives the next started
        // screen; this is why tests can then assert null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void deliverSignIn(Activity splash, String idToken) throws Exception {
        // The expiry is in seconds since the epoch, one hour from now.
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        // The account is built from JSON whose tokenId carries the ID token given to this method.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"expirationTime\":\"" + expiry + "\","
                + "\"obfuscatedIdentifier\":\"u1\",\"grantedScopes\":[\"email\"],\"tokenId\":\"" + idToken + "\"}");
        ShadowActivity.IntentForResult signIn = shadowOf(splash).getNextStartedActivityForResult();
        // The test expects the sign-in activity to have been started with request code 12; any
        // other code fails here.
        assertEquals(12, signIn.requestCode);
        // The account goes back as a RESULT_OK result for that same intent, under the
        // googleSignInAccount extra.
        shadowOf(splash).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // Runs work posted to the main looper, such as the database listener deliveries, before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signedInUserGoesStraightToMainScreen() throws Exception {
        TestSupport.signIn("uid-2");
        Activity splash = launch();
        assertEquals(MainActivity.class.getName(), lastStarted(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The email comes from the token TestSupport.signIn builds, which is the uid followed by
        // @example.com.
        assertEquals("uid-2@example.com", TestSupport.read("user_profile/uid-2/email"));
    }

    @Test
    public void cancelledSignInStillOpensMainScreen() throws Exception {
        Activity splash = launch();
        ShadowActivity.IntentForResult signIn = shadowOf(splash).getNextStartedActivityForResult();
        // A cancelled result carrying no account.
        shadowOf(splash).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), lastStarted(splash));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Reading the whole user_profile node, not one user's entry, shows that nothing was
        // written at all.
        assertNull(TestSupport.read("user_profile"));
    }

    @Test
    public void unreadableIdTokenFailsFirebaseSignInButOpensMainScreen() throws Exception {
        Activity splash = launch();
        // "not-a-token" has no dot, so splitting it gives one part and parts[1] is out of range.
        // FirebaseAuth turns that into a failed task and leaves the current user null.
        deliverSignIn(splash, "not-a-token");
        assertEquals(MainActivity.class.getName(), lastStarted(splash));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void playServicesConnectionFailureOpensMainScreen() throws Exception {
        Activity splash = launch();
        // This is the dialog that launch waited for; if none appeared within ten seconds, this
        // line fails with a null.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), lastStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void googleSignInOpensMainScreenAndWritesProfile() throws Exception {
        Activity splash = launch();
        deliverSignIn(splash, TestSupport.idToken("uid-1", "pilgrim@example.com"));

        // Peeking leaves the intent in the queue, so lastStarted below still finds it, and the
        // same intent launches MainActivity afterwards.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), lastStarted(splash));
        assertEquals("uid-1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("pilgrim@example.com", TestSupport.read("user_profile/uid-1/email"));
        // Only whether a token was stored is checked, not its value.
        assertNotNull(TestSupport.read("user_profile/uid-1/fcmRegistrationToken"));

        // What the main screen then shows.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The title and button labels are printed for whoever reads the test output, not asserted.
        System.out.println("Main screen: " + ((MainActivity) main).getSupportActionBar().getTitle());
        // The button row is reached through the accommodation button's parent, and only its Button
        // children are listed.
        LinearLayout buttons = (LinearLayout) main.findViewById(R.id.accomodation_button).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button) {
                System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
            }
        }
    }
}
