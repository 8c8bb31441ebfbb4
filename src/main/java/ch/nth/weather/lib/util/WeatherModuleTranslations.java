package ch.nth.weather.lib.util;

import android.content.Context;

import ch.nth.android.polyglot.Polyglot;
import ch.nth.android.polyglot.PolyglotConfig;
import ch.nth.android.polyglot.TranslationsProvider;
import ch.nth.android.polyglot.model.Module;

public class WeatherModuleTranslations {

    private static final Polyglot sPolyglot;
    private static boolean sPolyglotSetup = false;

    public final static String DEFAULT_MODULE_KEY = "weather";

    private static String sModuleKey = DEFAULT_MODULE_KEY;

    static {
        // Until setup runs, lookups use this non-persisting config, which has no context.
        PolyglotConfig config = new PolyglotConfig.Builder().setPersistValues(false).build();
        sPolyglot = new Polyglot();
        sPolyglot.setConfig(config);
    }

    public static String getModuleKey() {
        return sModuleKey;
    }

    public static void setModuleKey(String moduleKey) {
        sModuleKey = moduleKey;
    }

    public static boolean isPolyglotSetup() {
        return sPolyglotSetup;
    }

    public static void setPolyglotSetup(boolean sPolyglotSetup) {
        WeatherModuleTranslations.sPolyglotSetup = sPolyglotSetup;
    }

    /**
     * Sets up the translations once. If the application is a {@link TranslationsProvider},
     * its {@link Module} for the current module key and its config are used; otherwise a
     * non-persisting config for the given context is used.
     *
     * @param context any context; ignored if null
     */
    public static void setup(Context context) {

        if (!sPolyglotSetup && context != null) {

            // The flag is set before any other work, so a failure below still counts as done. Only
            // setPolyglotSetup(false) allows another run.
            sPolyglotSetup = true;

            Context appContext = context.getApplicationContext();

            if (appContext instanceof TranslationsProvider) {

                TranslationsProvider translationsProvider = (TranslationsProvider) appContext;

                // The key is read only here, so setModuleKey must be called before the first
                // successful setup.
                String moduleKey = getModuleKey();

                Module module = translationsProvider.getModule(moduleKey);

                sPolyglot.setModule(module);

                PolyglotConfig config = translationsProvider.getConfig();

                // This replaces the config built in the static initializer.
                sPolyglot.setConfig(config);

            } else {

                // Built from the context passed in, not from the application context.
                PolyglotConfig config = new PolyglotConfig.Builder()
                        .setContext(context)
                        .setPersistValues(false)
                        .build();

                sPolyglot.setConfig(config);
            }
        }
    }


    /**
     * Get a String value based on the local or default module
     */
    public static String getString(String key) {
        return sPolyglot.getString(key);
    }
}
