/*
 * Launch screen that signs the user in and then hands off to MainActivity. onCreate starts a
 * progress animation and turns on offline persistence for the Realtime Database. It also builds a
 * Google sign-in client, attaches a listener to the global node and calls
 * performUserAuthenticationAndSignin. A user already signed in to Firebase goes straight to
 * startApp. Otherwise the Google sign-in screen is launched and its result is exchanged for a
 * Firebase credential in firebaseAuthWithGoogle. Whether sign-in succeeds, fails, is cancelled or
 * the client cannot connect, the flow ends in startApp. startApp stores the user's email and FCM
 * token when a user exists and opens MainActivity.
 */
package org.telvania.garuda;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.trncic.library.DottedProgressBar;

/**
 * Splash start page shown at launch time before the main activity.
 * 1. Checks if user already signed in or not. If already signed in then proceeds
 * 2. If first time user, shows google signin app window and proceeds
 */
public class SplashScreen extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SplashScreen";

    // Request code for Google sign in.
    private static final int RC_SIGN_IN = 12;

    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    private GoogleApiClient mGoogleApiClient;

    public static final String MODE="Mode";

    public static final int COMING_FROM_ALERTS=2;

    // key to the global node details in firebase realtime database.
    private static final String GLOBAL_DATABASE_PATH="global/version_upgrade_check";

    // The version and message keys are children of the upgrade check node.
    private static final String UPGRADE_CHECK_DATABASE_PATH="global/version_upgrade_check";
    /**
     * Children of the upgrade node read by performAppUpgradeCheck: the lowest supported
     * versionCode as a number, and the text shown in the upgrade dialog.
     */
    private static final String UPGRADE_CHECK_MIN_VERSION_KEY="minimum_supported_version_number";
    private static final String UPGRADE_CHECK_UPGRADE_MESSAGE_KEY="upgrade_message";

    private DatabaseReference mFirebaseDatabaseReference;

    // Listens to the global data while this screen lives; onDestroy removes it.
    private ValueEventListener mGlobalDataListener;


    /**
     * Dotted animation shown while sign-in runs; it is stopped before the screen hands off.
     */
    private DottedProgressBar mProgress;

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);


        mProgress = findViewById(R.id.splash_screen_progress);
        mProgress.startProgress();

        // setPersistenceEnabled may only be called before any other use of the database instance
        // and throws afterwards. A second onCreate in the same process, such as when the activity
        // is recreated, reaches this catch.
        try {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }catch (Exception e){
            // fail silently when persistence already set.
            Log.e(TAG, "Error setting persistance enabled flag in firebase databse.");
        }
        // The root reference is shared by both listeners, by onDestroy and by the profile write,
        // so it must be set before any of them run.
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();

        mFirebaseAuth = FirebaseAuth.getInstance();
        // Read once here; null means nobody is signed in to Firebase yet. After a later credential
        // sign-in this field stays null.
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.web_client_id))
                .build();

        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle. Connection errors it cannot resolve are routed to onConnectionFailed below.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Attached before sign-in starts, so the node is being listened to for as long as this
        // screen lives, even though the callbacks do nothing.
        addListenerToGlobalData();

        performUserAuthenticationAndSignin();

    }

    /**
     * Either finishes at once with an existing Firebase user or launches the Google sign-in
     * screen. The answer for that screen arrives in onActivityResult under RC_SIGN_IN.
     */
    private void performUserAuthenticationAndSignin(){
        if (mFirebaseUser != null) {
            // User is signed in
            Log.i(TAG, "User already authenticated... starting app");
            startApp();
        } else {
            // No user is signed in
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
        }
    }

    private void addListenerToGlobalData(){
        DatabaseReference versionCheckDatabaseReference = mFirebaseDatabaseReference.child(GLOBAL_DATABASE_PATH);

        // Read from the database
        mGlobalDataListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // do nothing
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        };
        versionCheckDatabaseReference.addValueEventListener(mGlobalDataListener);
    }

    @Override
    protected void onDestroy() {
        // Removal needs the same listener instance on the same path that addListenerToGlobalData
        // used, which is why the instance is kept in a field.
        mFirebaseDatabaseReference.child(GLOBAL_DATABASE_PATH).removeEventListener(mGlobalDataListener);
        super.onDestroy();
    }

    /**
     * Reads the minimum supported version and the upgrade message, then lets checkAppVersion
     * decide whether to continue to sign-in. Because addValueEventListener is used, the callback
     * fires on the first load and again on every later change of the node.
     */
    private void performAppUpgradeCheck(){
        DatabaseReference versionCheckDatabaseReference = mFirebaseDatabaseReference.child(UPGRADE_CHECK_DATABASE_PATH);

        // Read from the database
        ValueEventListener versionCheckListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both children are expected to be present; the version is cast to Long because
                // that is the type the database returns for whole numbers.
                Long minSupportedVersion = (Long)dataSnapshot.child(UPGRADE_CHECK_MIN_VERSION_KEY).getValue();
                String upgradeMessage = (String)dataSnapshot.child(UPGRADE_CHECK_UPGRADE_MESSAGE_KEY).getValue();
                checkAppVersion(minSupportedVersion.intValue(), upgradeMessage);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                performUserAuthenticationAndSignin();
            }
        };
        versionCheckDatabaseReference.addValueEventListener(versionCheckListener);

    }

    /**
     * Example: an installed versionCode of 7 with a minimum of 9 shows the upgrade dialog, while a
     * versionCode of 9 or more goes straight on to sign-in. In the dialog, Upgrade only opens the
     * store, and Later continues to sign-in.
     */
    private void checkAppVersion(final Integer minSupportedVersion, final String upgradeMessage){
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int currentAppVersion = info.versionCode;
            if(currentAppVersion < minSupportedVersion){
                // Upgrade needed
                new AlertDialog.Builder(this)
                        .setPositiveButton( R.string.upgrade, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The store link is built from the running package name.
                                Uri marketUri = Uri.parse("market://details?id="+getPackageName());
                                startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                            }

                        })
                        .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                performUserAuthenticationAndSignin();
                            }
                        })
                        .setMessage(upgradeMessage)
                        .setTitle(R.string.update_availlable)
                        .create().show();
            } else {
                // App upgrade not required.
                performUserAuthenticationAndSignin();
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.i(TAG, "Package not found. " + ex);
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request is handled here; other request codes are left to the superclass
        // call above.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "handleSignInResult:" + result);
            // The result is checked for null before use.
            if (result != null && result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount acct = result.getSignInAccount();
                firebaseAuthWithGoogle(acct);
            } else {
                // Google Sign In failed, start the app anyway
                Log.e(TAG, "Google signin failed. "+result);
                // A failed or cancelled sign-in still opens the app, only without a Firebase user.
                handleSuccessfulGoogleUserAuthentication();
            }
        }
    }


    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGooogle:" + acct.getId());

        // The ID token is present because the sign-in options requested it with the web client id;
        // no access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            // Google authentication failed
                            handleFailedGoogleUserAuthentication();
                        }else {
                            handleSuccessfulGoogleUserAuthentication();
                        }
                    }
                });
    }


    /**
     * Stops the animation before leaving; startApp already finishes this activity.
     */
    private void handleFailedGoogleUserAuthentication(){
        Log.i(TAG,"Authentication failed. Starting main app");
        mProgress.stopProgress();
        startApp();
        finish();
    }

    private void handleSuccessfulGoogleUserAuthentication(){
        Log.i(TAG,"Authentication successful. Starting main app");
        mProgress.stopProgress();
        startApp();
        finish();
    }


    /**
     * Reads the current user fresh from FirebaseAuth, not from mFirebaseUser, because after a
     * credential sign-in only FirebaseAuth knows the new user. With no user, nothing is written.
     */
    private void updateUserProfileInfo(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if(firebaseUser!=null) {
            // storing user id and email
            DatabaseReference dbRef = mFirebaseDatabaseReference.child("user_profile").child(firebaseUser.getUid());
            dbRef.child("email").setValue(firebaseUser.getEmail());

            // Register the FCM registration token
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            // getToken can return null before a registration token has been generated, so the
            // token child is only written when one exists.
            if(refreshedToken != null){
                dbRef.child("fcmRegistrationToken").setValue(refreshedToken);
            }
        }
    }

    /**
     * Writes the profile first, then opens MainActivity and finishes, so going back from
     * MainActivity does not return to this screen.
     */
    private void startApp() {

        // Storing user id and email in user-profile table
        updateUserProfileInfo();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * A client connection failure also ends in opening the app.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "On connection failed."+connectionResult);
        handleSuccessfulGoogleUserAuthentication();

    }
}
