/*
 * Turns each incoming FCM data message into a system notification that opens a screen of the app
 * when tapped. onMessageReceived reads the "alert_type" and "message" entries of the data payload
 * and picks a target activity, a title and a notification id from the type. It then hands them to
 * showNotification, which builds and posts the notification. Each type has its own fixed id, so a
 * new alert of one type replaces the earlier one of that type in the tray, while alerts of
 * different types stay side by side.
 */
package org.telvania.garuda;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.telvania.garuda.accomodation.AccomodationActivity;
import org.telvania.garuda.edarshan.SpecialDarshanActivity;
import org.telvania.garuda.seva.SevaActivity;

/**
 * Firebase notification receiver service. Receives notifications sent from firebase messaging service.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG="MyFMService";

    // Notification alert/message types
    private static final String ALERT_TYPE = "alert_type";
    /**
     * The alert_type values that select a dedicated screen; any other value, or a payload with no
     * alert_type at all, takes the default branch.
     */
    private static final String ALERT_TYPE_ACCOMMODATION="accommodation";
    private static final String ALERT_TYPE_SPECIAL_DARSHAN="special_darshan";
    private static final String ALERT_TYPE_SEVAS="sevas";
    private static final String MESSAGE = "message";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());

        // Read the alert type and message from the data payload.
        Map<String,String> fcmPayloadMap = remoteMessage.getData();
        // A missing key gives null here; the equals checks are called on the constants, so a null
        // alertType matches none of them and falls to the default.
        String alertType = fcmPayloadMap.get(ALERT_TYPE);
        String message = fcmPayloadMap.get(MESSAGE);

        if(ALERT_TYPE_ACCOMMODATION.equals(alertType)){
            // Ids 101 to 104 give one notification slot per alert type, because notify with an id
            // already shown replaces that notification.
            showNotification(AccomodationActivity.class,"Accommodation available in Tirumala",message,101);
        }else if(ALERT_TYPE_SPECIAL_DARSHAN.equals(alertType)){
            showNotification(SpecialDarshanActivity.class,"Special darshan tickets are available.",message,102);
        }else if(ALERT_TYPE_SEVAS.equals(alertType)){
            showNotification(SevaActivity.class,"Tirumala seva tickets are available.",message,103);
        }else{
            //default
            showNotification(MainActivity.class,"Notification from Garuda.",message,104);
        }
    }

    /**
     * Builds and posts one notification whose tap launches the given activity class; the id
     * decides which earlier notification, if any, it replaces.
     */
    private void showNotification(Class<?> activity, String notificationTitle, String message,int notificationId){
        Intent resultIntent = new Intent(this, activity);
        // Request code 0 is shared by every type, but PendingIntents only match when their intents
        // target the same class. FLAG_CANCEL_CURRENT therefore cancels only an earlier pending
        // intent for this same activity before making the new one.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        // BigTextStyle lets the expanded notification show the whole message, not just one line.
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationTitle)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notificationId, nBuilder.build());
    }
}
