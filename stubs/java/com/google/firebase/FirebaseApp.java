/*
 * Stand-in for Firebase Cloud Messaging, whose served versions need Google's servers to issue a
 * token: one token per installation, kept in the app's preferences until it is deleted.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sDefault;

    private final Context mContext;
    private final FirebaseOptions mOptions;

    private FirebaseApp(Context context) {
        mContext = context.getApplicationContext();
        mOptions = new FirebaseOptions(mContext);
    }

    /** Called by FirebaseInitProvider when the app starts. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            sDefault = new FirebaseApp(context);
        }
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public FirebaseOptions getOptions() {
        return mOptions;
    }
}
