/*
 * Robolectric tests for the availability screens and their shared fragment base. They cover each
 * screen's title, the address its WebView loads, the alerts screen its menu opens, the seva and
 * travel tabs, the share chooser and Up handling. Helpers open a screen, read the toolbar menu and
 * inspect the WebView through its shadow.
 */
package org.telvania.garuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import org.telvania.garuda.accomodation.AccomodationActivity;
import org.telvania.garuda.accomodation.AccomodationAlertsActivity;
import org.telvania.garuda.edarshan.SpecialDarshanActivity;
import org.telvania.garuda.edarshan.SpecialDarshanAlertsActivity;
import org.telvania.garuda.seva.SevaActivity;
import org.telvania.garuda.seva.SevaAlertsActivity;
import org.telvania.garuda.travel.TravelActivity;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityScreensTest {

    private static Activity open(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Lets the fragment transaction and the ViewPager pages finish before any view is looked
        // up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    /** The page loaded in the first availability page of the screen. */
    private static String loadedUrl(Activity activity) {
        // findViewById returns the first matching view, so on tabbed screens this is the first
        // tab's page.
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // These mirror the base fragment's setup: JavaScript on and a WebViewClient set, so links
        // stay in the view.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getWebViewClient());
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Chooses Alerts from the screen's menu and returns the screen it opens. */
    private static String alertsOpenedFrom(Activity activity) {
        assertTrue(toolbar(activity).getMenu().findItem(R.id.action_alerts).isVisible());
        // Triggers the item as a tap would, so the fragment's menu handling runs and starts the
        // alerts screen.
        toolbar(activity).getMenu().performIdentifierAction(R.id.action_alerts, 0);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void accomodationShowsItsPageAndAlerts() {
        Activity activity = open(AccomodationActivity.class);
        assertEquals("Accommodation", toolbar(activity).getTitle());
        assertEquals("https://ttdsevaonline.com/#/accommodationCal", loadedUrl(activity));
        assertEquals(AccomodationAlertsActivity.class.getName(), alertsOpenedFrom(activity));
    }

    @Test
    public void specialDarshanShowsItsPageAndAlerts() {
        Activity activity = open(SpecialDarshanActivity.class);
        assertEquals("https://ttdsevaonline.com/#/sedAvailability", loadedUrl(activity));
        assertEquals(SpecialDarshanAlertsActivity.class.getName(), alertsOpenedFrom(activity));
    }

    @Test
    public void sevaShowsAvailabilityAndInfoTabs() {
        Activity activity = open(SevaActivity.class);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Info", tabs.getTabAt(1).getText());
        // The info tab's spinner exists although tab 1 is not selected, because a ViewPager also
        // creates the page next to the current one.
        assertNotNull(activity.findViewById(R.id.seva_type_spinner));
        assertEquals("https://ttdsevaonline.com/index.html#/sevaCal", loadedUrl(activity));
        assertEquals(SevaAlertsActivity.class.getName(), alertsOpenedFrom(activity));
    }

    @Test
    public void travelHasThreeTabsWithoutAlertsAndHandlesUp() {
        Activity activity = open(TravelActivity.class);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Buses", tabs.getTabAt(0).getText());
        assertEquals("Trains", tabs.getTabAt(1).getText());
        assertEquals("Flights", tabs.getTabAt(2).getText());
        assertEquals("https://redbus.in", loadedUrl(activity));
        // The item is hidden, not removed: findItem must still find it.
        assertFalse(toolbar(activity).getMenu().findItem(R.id.action_alerts).isVisible());

        // Up navigates to MainActivity (which Robolectric does not carry out) instead of just
        // closing the screen as the other screens do.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsThePageAddress() {
        Activity activity = open(AccomodationActivity.class);
        toolbar(activity).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // createChooser wraps the send intent in this extra, so it is unpacked here to check the
        // shared text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the same address the page loaded.
        assertEquals("https://ttdsevaonline.com/#/accommodationCal", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upReturnsToTheScreenBelow() {
        Activity activity = open(SpecialDarshanActivity.class);
        // clickMenuItem passes the home id to onOptionsItemSelected, where BaseActivity finishes
        // the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
