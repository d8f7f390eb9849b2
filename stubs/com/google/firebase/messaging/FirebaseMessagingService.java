// Stand-in for Firebase Cloud Messaging's service base class. The push host is not rebuilt: it
// would create the service and call onMessageReceived for each message delivered.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called on the main thread for each message delivered.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
