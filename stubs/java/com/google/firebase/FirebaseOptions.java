/*
 * Stand-in for Firebase Cloud Messaging, whose served versions need Google's servers to issue a
 * token: one token per installation, kept in the app's preferences until it is deleted.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {

    private final String mGcmSenderId;

    FirebaseOptions(Context context) {
        int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        mGcmSenderId = id == 0 ? null : context.getString(id);
    }

    /** The app's string resource gcm_defaultSenderId. */
    public String getGcmSenderId() {
        return mGcmSenderId;
    }
}
