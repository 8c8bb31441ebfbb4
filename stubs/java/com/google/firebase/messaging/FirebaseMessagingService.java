/*
 * Stand-in for Firebase Cloud Messaging, whose served versions need Google's servers to issue a
 * token: one token per installation, kept in the app's preferences until it is deleted.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The app's receiver of messages; a message is handed to onMessageReceived. */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
