/*
 * Robolectric tests for the home screen's buttons and for the rate-us prompt on the back key. The
 * prompt appears on the sixth back press, counted across fresh MainActivity instances. Its
 * positive button opens the store app or, when no app can handle that, a web page. After a rating
 * the prompt stops for good, while the neutral button restarts the count.
 */
package org.telvania.garuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.telvania.garuda.accomodation.AccomodationActivity;
import org.telvania.garuda.edarshan.SpecialDarshanActivity;
import org.telvania.garuda.seva.SevaActivity;
import org.telvania.garuda.travel.TravelActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses back on a new main screen; returns the rate-us dialog it shows, if any. */
    private static AlertDialog pressBack(boolean expectFinish) {
        // A new activity for every press, so the count must outlive a single instance for the
        // sixth press to show the dialog.
        MainActivity activity = main();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(expectFinish, activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // getLatestDialog can still return an earlier or dismissed dialog, so only a showing one
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void pressPlainBacks(int count) {
        for (int i = 0; i < count; i++) {
            // A plain press finishes the screen and shows no dialog.
            assertNull(pressBack(true));
        }
    }

    @Test
    public void buttonsOpenEachScreen() {
        MainActivity activity = main();
        int[] buttons = {R.id.accomodation_button, R.id.special_darshan_button, R.id.seva_button,
                R.id.travel_button, R.id.ttd_tv_button};
        Class<?>[] screens = {AccomodationActivity.class, SpecialDarshanActivity.class, SevaActivity.class,
                TravelActivity.class, TTDTvActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity consumes each intent, so every loop step reads only its own
            // button's start.
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void sixthBackShowsRateUsAndRatingOpensStoreForGood() {
        pressPlainBacks(5);
        // After five finishing presses, this sixth one keeps the screen open and shows the prompt.
        AlertDialog dialog = pressBack(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store intent names this app's package id.
        assertEquals("market://details?id=org.telvania.garuda", store.getDataString());

        dialog.dismiss();
        // After rating, six more plain presses show no prompt, so it does not come back after a
        // further five.
        pressPlainBacks(6);
    }

    @Test
    public void rateUsOpensWebPageWhenNoStoreApp() {
        // With activity checks on, starting an intent that nothing resolves throws, which stands
        // for a missing store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only https view intents resolve, so the store-scheme intent fails and the web page is
        // opened instead.
        filter.addDataScheme("https");
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);

        pressPlainBacks(5);
        pressBack(false).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=org.telvania.garuda", opened.getDataString());
    }

    @Test
    public void laterResetsTheCount() {
        pressPlainBacks(5);
        AlertDialog dialog = pressBack(false);
        // The neutral button restarts the count rather than ending the prompts.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        dialog.dismiss();
        pressPlainBacks(5);
        assertTrue(pressBack(false).isShowing());
        // Choosing later opens nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
