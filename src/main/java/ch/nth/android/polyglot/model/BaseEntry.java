/*
 * Implements the Entry lookups over a language-to-value map supplied by subclasses; a null map
 * makes both lookups return null.
 */
package ch.nth.android.polyglot.model;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

public abstract class BaseEntry implements Entry {

    @Override
    public String getTranslation(String language) {
        final Map<String, String> values = getValues();
        return values == null
                ? null
                : values.get(language);
    }

    @Override
    public String getAnyTranslation() {
        final Map<String, String> values = getValues();
        if (values == null)
            return null;

        final Collection<String> translations = values.values();
        // Returns the first non-empty value in the map's iteration order, so with a HashMap the
        // chosen language is not fixed; null means no language had a value.
        for (String translation : translations) {
            if (!TextUtils.isEmpty(translation))
                return translation;
        }

        return null;
    }

    protected abstract Map<String, String> getValues();
}
