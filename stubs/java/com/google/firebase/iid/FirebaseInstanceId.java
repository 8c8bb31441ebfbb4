/*
 * Stand-in for Firebase Cloud Messaging, whose served versions need Google's servers to issue a
 * token: one token per installation, kept in the app's preferences until it is deleted.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    /** Instances are made per call, so they share one lock. */
    private static final Object LOCK = new Object();

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(FirebaseApp app) {
        mPreferences = app.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    /** The installation's token, made on first use. */
    public String getToken() {
        synchronized (LOCK) {
            String token = mPreferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
                mPreferences.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    public void deleteToken(String senderId, String scope) throws IOException {
        if (senderId == null || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        synchronized (LOCK) {
            mPreferences.edit().remove(KEY_TOKEN).commit();
        }
    }

    public void deleteInstanceId() throws IOException {
        synchronized (LOCK) {
            mPreferences.edit().clear().commit();
        }
    }
}
