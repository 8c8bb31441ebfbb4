/*
 * Serializable settings bean holding a map from language keys to translation keys and a flag named
 * for trying a multi-polyglot key first. Both are plain fields. The map stays null until set.
 */
package ch.nth.news.common.settings.config;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class SettingsConfig implements Serializable {

    /**
     * A LinkedHashMap iterates in insertion order, so readers see languages in the order they were
     * put in.
     */
    private LinkedHashMap<String, String> mLanguageKeysAndTranslationKeys;
    private boolean mTryMultiPolyglotKeyFirst;

    public LinkedHashMap<String, String> getLanguageKeysAndTranslationKeys() {
        return mLanguageKeysAndTranslationKeys;
    }

    public void setLanguageKeysAndTranslationKeys(LinkedHashMap<String, String> languageKeysAndTranslationKeys) {
        mLanguageKeysAndTranslationKeys = languageKeysAndTranslationKeys;
    }

    public boolean isTryMultiPolyglotKeyFirst() {
        return mTryMultiPolyglotKeyFirst;
    }

    public void setTryMultiPolyglotKeyFirst(boolean tryMultiPolyglotKeyFirst) {
        mTryMultiPolyglotKeyFirst = tryMultiPolyglotKeyFirst;
    }
}
