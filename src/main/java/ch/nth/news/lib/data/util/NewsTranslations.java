/*
 * Static access point to one shared Polyglot instance for news strings. The static block gives it
 * a configuration that does not persist values. setup then either takes the module and
 * configuration from an application that implements TranslationsProvider, or installs a
 * non-persisting configuration built on the given context. The module key must be set before setup
 * for the chosen module to be loaded.
 */
package ch.nth.news.lib.data.util;

import android.content.Context;

import ch.nth.android.polyglot.Polyglot;
import ch.nth.android.polyglot.PolyglotConfig;
import ch.nth.android.polyglot.Token;
import ch.nth.android.polyglot.TranslationsProvider;

public class NewsTranslations {

    public static final String DEFAULT_MODULE_KEY = "news";

    private static String sModuleKey = DEFAULT_MODULE_KEY;
    private static boolean sPolyglotSetup;

    private static final Polyglot sPolyglot;

    static {
        PolyglotConfig config = new PolyglotConfig.Builder()
                .setPersistValues(false)
                .build();
        sPolyglot = new Polyglot();
        sPolyglot.setConfig(config);
    }

    //region Key setter/getter

    public static String getModuleKey() {
        return sModuleKey;
    }

    public static void setModuleKey(String key) {
        sModuleKey = key;
    }

    //endregion

    //region Setup and setup status

    public static boolean isPolyglotSetup() {
        return sPolyglotSetup;
    }

    public static void setPolyglotSetup(boolean setup) {
        sPolyglotSetup = setup;
    }

    public static void setup(Context context) {
        // Runs again on each call until a module was found, because only that marks the setup as
        // done.
        if (!sPolyglotSetup && context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof TranslationsProvider) {
                TranslationsProvider provider = (TranslationsProvider) appContext;
                ch.nth.android.polyglot.model.Module module = provider
                        .getModule(getModuleKey());
                if (module != null) {
                    // Marked set up only when the provider returned a module for the key.
                    sPolyglotSetup = true;
                    sPolyglot.setModule(module);
                }
                PolyglotConfig config = provider.getConfig();
                // The provider's configuration is applied even when no module was found.
                sPolyglot.setConfig(config);
            } else {
                // Built from the context as passed, not from its application context.
                PolyglotConfig config = new PolyglotConfig.Builder()
                        .setContext(context)
                        .setPersistValues(false)
                        .build();
                sPolyglot.setConfig(config);
            }
        }
    }

    //endregion

    //region Translation methods

    public static String getString(String key) {
        return sPolyglot.getString(key);
    }

    public static String getString(String key, String language) {
        return sPolyglot.getString(key, language);
    }

    public static String getString(String key, Token... tokens) {
        String val = sPolyglot.getString(key);
        // Token replacement runs only when at least one token is given; otherwise the raw string
        // is returned.
        return (tokens != null && tokens.length != 0) ? Token.replace(val, tokens) : val;
    }

    //endregion

}
