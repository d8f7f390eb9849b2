/*
 * Decides, when the user leaves an activity, whether to close it at once or first ask for a store
 * rating. All state lives in that activity's own private preferences from getPreferences, so
 * counts and flags are kept per activity class. They hold a counter of exits since the last prompt
 * and flags for the user's choices. preProcessRateUsDialog is the entry point: it either bumps the
 * counter and finishes the activity, or shows the dialog. The dialog's buttons record the choice
 * and then finish. handleRateUsAction opens the store listing, falling back to the web page.
 */
package org.telvania.garuda;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class RateUsOnBackPressHandler {

    // Will wait till 5 requests before showing the rate us dialog
    private static final int MIN_REQUESTS_COUNT_FOR_RATE_US_ON_BACK = 5;

    private static final String PREF_USER_CLICKED_RATE_US = "userClickedRateUs";
    private static final String PREF_USER_CLICKED_LATER = "userClickedLater";
    private static final String PREF_NUM_ATTEMPTS_FROM_LAST_RATING_REQUEST = "numReqFromLastRatingReq";
    private static final String PREF_USER_CLICKED_DO_NOT_REMIND_ME = "userClickedDonotRemindMe";


    private static final String APP_URL="market://details?id=org.telvania.garuda";
    private static final String APP_WEB_URL="https://play.google.com/store/apps/details?id=org.telvania.garuda";

    /**
     * Example with a fresh counter of 0: calls one to five read 0 to 4, increment the counter to 5
     * and finish the activity. The sixth call reads 5 and shows the dialog instead. In that branch
     * the activity is not finished until a button is pressed. If the dialog is dismissed some
     * other way, the counter stays at 5 and the next call prompts again.
     */
    public static void preProcessRateUsDialog(final Activity activity){
        // Once either flag is set, the activity finishes immediately and the counter is no longer
        // touched.
        if (!isUserClickedRateUs(activity) && !isUserClickedDonotRemindMe(activity)) {
            if(numAttemptsFromLastRequest(activity) < MIN_REQUESTS_COUNT_FOR_RATE_US_ON_BACK) {
                incrementNumAttemptsFromLastRequest(activity);
                activity.finish();
            }else{
                showRateUsDialog(activity);
            }
        }else{
            activity.finish();
        }
    }

    /**
     * The market: URI is handled by the store app. When no activity can handle it,
     * ActivityNotFoundException is thrown and the same listing is opened through the https URL
     * instead.
     */
    public static void handleRateUsAction(Activity activity) {
        // Sending to play store app.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(APP_URL)));
        } catch (ActivityNotFoundException e) {
            // Play store not available on Device. Open using web browser
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(APP_WEB_URL)));
        }
    }

    private static void showRateUsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.title_rate_us);
        builder.setMessage(R.string.rate_us_message);

        // Opens the store first, then sets the flag that stops all later prompts, then closes the
        // activity.
        builder.setPositiveButton(R.string.lbl_rate_us, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleRateUsAction(activity);
                recordUserClickedRateUs(activity);
                activity.finish();
            }
        });

        // Choosing later zeroes the counter, so the prompt returns after another five exits.
        builder.setNeutralButton(R.string.lbl_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                recordUserClickedLater(activity);
                activity.finish();
            }
        });
        // The dialog has no negative button; only the two buttons above finish the activity.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private static boolean isUserClickedRateUs(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_USER_CLICKED_RATE_US, false);
    }

    private static void recordUserClickedRateUs(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_USER_CLICKED_RATE_US,true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read in this process already sees the flag.
        editor.apply();

    }

    private static void recordUserClickedLater(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_USER_CLICKED_LATER,true);
        editor.putInt(PREF_NUM_ATTEMPTS_FROM_LAST_RATING_REQUEST,0);
        editor.apply();

    }

    private static boolean isUserClickedDonotRemindMe(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_USER_CLICKED_DO_NOT_REMIND_ME,false);
    }

    /**
     * Sets the flag that makes preProcessRateUsDialog finish at once from then on, and zeroes the
     * counter.
     */
    private static void recordUserClickedDonotRemindMe(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_USER_CLICKED_DO_NOT_REMIND_ME,true);
        editor.putInt(PREF_NUM_ATTEMPTS_FROM_LAST_RATING_REQUEST,0);
        editor.apply();
    }

    private static int numAttemptsFromLastRequest(Activity act){
        SharedPreferences preferences = act.getPreferences(Context.MODE_PRIVATE);
        return preferences.getInt(PREF_NUM_ATTEMPTS_FROM_LAST_RATING_REQUEST, 0);
    }

    /**
     * Read, increment and write back in one pass; for example, a stored 3 becomes 4.
     */
    private static void incrementNumAttemptsFromLastRequest(Activity act){
        SharedPreferences preferences = act.getPreferences(Context.MODE_PRIVATE);
        int numInstances = preferences.getInt(PREF_NUM_ATTEMPTS_FROM_LAST_RATING_REQUEST, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_NUM_ATTEMPTS_FROM_LAST_RATING_REQUEST, ++numInstances);
        editor.apply();
    }
}
