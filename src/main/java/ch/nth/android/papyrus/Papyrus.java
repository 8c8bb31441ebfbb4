package ch.nth.android.papyrus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.nth.android.utils.appcontext.AppContext;

import java.util.HashSet;
import java.util.Set;

/**
 * The default SharedPreferences of the application context in {@link AppContext}, looked up on
 * each call, so an instance can be made before there is a context.
 */
public class Papyrus {

    private SharedPreferences getPreferences() {
        Context context = AppContext.get();
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context) : null;
    }

    /**
     * @return a copy that the caller may change, empty when there is nothing stored
     */
    public Set<String> getStringSet(String key) {
        SharedPreferences preferences = getPreferences();
        Set<String> values = preferences != null ? preferences.getStringSet(key, null) : null;
        return values != null ? new HashSet<>(values) : new HashSet<String>();
    }

    /**
     * Stores a copy of the values; null removes the key.
     */
    public void setStringSet(String key, Set<String> values) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putStringSet(key, values != null ? new HashSet<>(values) : null).apply();
        }
    }
}
