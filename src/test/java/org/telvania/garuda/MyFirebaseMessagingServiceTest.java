/*
 * Checks under Robolectric that the push service turns each data-only message into a posted
 * notification. The title must follow the message's alert_type, the text must be its message
 * field, and a tap must open the matching screen. The four cases run in one loop over parallel
 * arrays that share an index: the alert type, the notification id the service is expected to post
 * under, the title, and the activity class. All four notifications stay posted, so the manager
 * ends up holding four.
 */
package org.telvania.garuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import org.telvania.garuda.accomodation.AccomodationActivity;
import org.telvania.garuda.edarshan.SpecialDarshanActivity;
import org.telvania.garuda.seva.SevaActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void eachAlertTypeGivesItsNotificationOpeningItsScreen() {
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A null entry leaves alert_type out of the data entirely, and that case expects the
        // generic title and MainActivity.
        String[] alertTypes = {"accommodation", "special_darshan", "sevas", null};
        int[] ids = {101, 102, 103, 104};
        String[] titles = {"Accommodation available in Tirumala", "Special darshan tickets are available.",
                "Tirumala seva tickets are available.", "Notification from Garuda."};
        Class<?>[] screens = {AccomodationActivity.class, SpecialDarshanActivity.class, SevaActivity.class,
                MainActivity.class};

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < ids.length; i++) {
            Map<String, String> data = new HashMap<>();
            if (alertTypes[i] != null) {
                data.put("alert_type", alertTypes[i]);
            }
            data.put("message", "Rooms open on " + i);
            // Passing null as the notification makes this a data-only message, so everything the
            // service shows has to come from the map.
            service.onMessageReceived(new RemoteMessage("id-" + i, null, data));

            // The lookup is by id, so a service posting under any other id gets null here and
            // fails on the next line.
            Notification notification = shadowOf(manager).getNotification(ids[i]);
            assertEquals(titles[i], notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Rooms open on " + i, notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(screens[i].getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            // Android 8+ drops a notification without a channel from an app targeting O or later.
            assertTrue(notification.getChannelId() != null
                    || service.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
        }
        // Four distinct ids means no notification replaced another, so a count of four proves each
        // case posted its own.
        assertEquals(4, shadowOf(manager).size());
    }
}
