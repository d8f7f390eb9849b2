package org.telvania.garuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Starts the manifest's launcher activity as Android does. */
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        return controller.get();
    }

    private static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    @Test
    public void googleSignInOpensMainScreenAndWritesProfile() throws Exception {
        Activity splash = launch();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(12, signIn.requestCode);

        long expiry = System.currentTimeMillis() / 1000 + 3600;
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"expirationTime\":\"" + expiry + "\","
                + "\"obfuscatedIdentifier\":\"u1\",\"grantedScopes\":[\"email\"],"
                + "\"tokenId\":\"" + TestSupport.idToken("uid-1", "pilgrim@example.com") + "\"}");
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        ShadowLooper.idleMainLooper();

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("uid-1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("pilgrim@example.com", read("user_profile/uid-1/email"));
        assertNotNull(read("user_profile/uid-1/fcmRegistrationToken"));

        // What the main screen then shows.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Main screen: " + ((MainActivity) main).getSupportActionBar().getTitle());
        LinearLayout buttons = (LinearLayout) main.findViewById(R.id.accomodation_button).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button) {
                System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
            }
        }
    }
}
