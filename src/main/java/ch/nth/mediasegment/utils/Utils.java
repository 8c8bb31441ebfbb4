/*
 * Provides static helpers that read and write boolean and long values in one private
 * SharedPreferences file, plus a lenient string-to-int parser. Writes use apply(), which updates
 * the in-memory values at once and writes to disk in the background.
 */
package ch.nth.mediasegment.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Every helper uses this file, so renaming it leaves values saved earlier unread.
     */
    private static final String PREF_FILE_NAME = "MediaL8Preferences";

    public static boolean readFromPreferenceBoolean(Context context, String fieldName) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return prefs.getBoolean(fieldName, false);
    }

    /**
     * The value is a boxed Boolean, so null throws when it is unboxed for putBoolean.
     */
    public static void saveToPreferences(Context context, String fieldName, Boolean fieldValue) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(fieldName, fieldValue);
        editor.apply();
    }

    public static void saveToPreferences(Context context, String fieldName, long fieldValue) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(fieldName, fieldValue);
        editor.apply();
    }

    public static long readFromPreferenceLong(Context context, String fieldName) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return prefs.getLong(fieldName, 0);
    }

    /**
     * Returns 0 when text is null or not an integer; for example, "12" gives 12 and "1.5" gives 0,
     * so a real 0 looks the same as a failure.
     */
    public static int getIntValue(String text) {
        int value = 0;
        try {
            value = Integer.valueOf(text);
        } catch (NumberFormatException nfe) {
            // do nothing
        }
        return value;
    }

}
