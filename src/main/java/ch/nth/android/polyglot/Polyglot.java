/*
 * Looks up translated strings by key in the current Module, using the language held by the
 * PolyglotConfig, and hands misses to Sherlock.find together with that config. The language
 * getters and setters delegate to the config, so whether a change is persisted depends on the
 * config's settings.
 */
package ch.nth.android.polyglot;

import android.text.TextUtils;

import ch.nth.android.polyglot.model.Entry;
import ch.nth.android.polyglot.model.Module;

public class Polyglot {

    private PolyglotConfig mConfig;
    private Module mModule;

    public Polyglot() {
        this(null);
    }

    public Polyglot(PolyglotConfig config) {
        if (config != null) {
            mConfig = config;
        } else {
            // A null config is replaced by a freshly built one rather than the shared
            // PolyglotConfig.getDefault instance.
            mConfig = new PolyglotConfig.Builder().build();
        }
    }

    public PolyglotConfig getConfig() {
        return mConfig;
    }

    public void setConfig(PolyglotConfig config) {
        if (config != null) {
            mConfig = config;
        }
    }

    public void setModule(Module module) {
        mModule = module;
    }

    public String getString(String key) {
        return getString(key, getCurrentLanguage());
    }

    public String getString(String key, String language) {
        String result;
        // A null or empty key returns an empty string without consulting the module or the
        // fallbacks.
        if (TextUtils.isEmpty(key)) {
            result = "";
        } else if (mModule == null) {
            result = Sherlock.find(key, mConfig);
        } else {
            final Entry entry = mModule.getEntry(key);
            if (entry == null) {
                result = Sherlock.find(key, mConfig);
            } else {
                // An entry that exists but has an empty translation for this language is passed
                // whole to Sherlock.find, not just its key.
                result = entry.getTranslation(language);
                if (TextUtils.isEmpty(result)) {
                    result = Sherlock.find(entry, mConfig);
                }
            }
        }
        return result;
    }

    public String getString(String key, Token... tokens) {
        return Token.replace(getString(key), tokens);
    }

    public String getString(String key, String language, Token... tokens) {
        return Token.replace(getString(key, language), tokens);
    }

    public String getCurrentLanguage() {
        return mConfig.getCurrentLanguage();
    }

    public void setCurrentLanguage(String language) {
        mConfig.setCurrentLanguage(language);
    }

    public String getFallbackLanguage() {
        return mConfig.getFallbackLanguage();
    }

    public void setFallbackLanguage(String language) {
        mConfig.setFallbackLanguage(language);
    }
}
