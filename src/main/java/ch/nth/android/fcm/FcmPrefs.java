/*
 * Keeps the token recorded by the last successful registration in the app's default
 * SharedPreferences, using the context from AppContext. The register and badge calls read it back
 * to decide whether the device is already registered.
 */
package ch.nth.android.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.nth.android.utils.appcontext.AppContext;

public class FcmPrefs {

    private static final String PREF_SENT_TOKEN_TO_SERVER = "ch.nth.fcm.prefs.sentTokenToServer";

    public static String getRegisteredToken() {
        Context context = AppContext.get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREF_SENT_TOKEN_TO_SERVER, null);
    }

    /**
     * After a null token is stored, getRegisteredToken returns null. apply() writes
     * asynchronously, so the call returns before the value reaches disk.
     */
    static void putRegisteredToken(String token) {
        Context context = AppContext.get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(PREF_SENT_TOKEN_TO_SERVER, token).apply();
    }

}
