package ch.nth.android.utils.appcontext;

import android.content.Context;

/**
 * Hold application context without the necessity
 * to pass it to various places
 */
public final class AppContext {

    private static Context sContext;

    private AppContext() {
    }

    public static Context get() {
        return sContext;
    }

    /**
     * Only the first non-null context is kept, and it is stored as its application context.
     */
    public static void set(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }
}
