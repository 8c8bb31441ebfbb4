/*
 * Resolves a fallback string when a translation key or an entry's value is missing, picking the
 * source from the policies in a PolyglotConfig. The key variant acts only on RESOURCE_FALLBACK.
 * The entry variant tries each MissingValuePolicy in the set's iteration order and stops at the
 * first non-empty result. Both variants share one static cache of resource lookups, so a key
 * looked up once is answered from the cache later, even when it was empty.
 */
package ch.nth.android.polyglot;

import android.content.Context;
import android.text.TextUtils;

import ch.nth.android.polyglot.model.Entry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class Sherlock {
    /**
     * Keyed by string resource name. A name with no resource is stored as an empty string, and
     * nothing in this class clears the cache.
     */
    final static Map<String, String> sCache = new HashMap<>(4);

    /**
     * Returns "" for a null key or config, a null policy, or any policy other than
     * RESOURCE_FALLBACK, so these cases give an empty string rather than null.
     */
    static String find(String key, final PolyglotConfig config) {
        if (key == null || config == null)
            return "";

        final MissingEntryPolicy policy = config.getMissingEntryPolicy();
        if (policy == null)
            return "";

        String result = "";

        switch (policy) {
            case RESOURCE_FALLBACK:
                result = findInCacheOrResources(config.getContext(), key);
                break;
        }

        return result;
    }

    static String find(Entry entry, final PolyglotConfig config) {
        if (entry == null || config == null)
            return "";

        final Set<MissingValuePolicy> policies = config.getMissingValuePolicies();
        if (policies == null)
            return "";

        String result = null;

        for (MissingValuePolicy policy : policies) {
            switch (policy) {
                case RESOURCE_FALLBACK:
                    result = findInCacheOrResources(config.getContext(), entry.getName());
                    break;

                case LANGUAGE_FALLBACK:
                    final String language = config.getFallbackLanguage();
                    result = entry.getTranslation(language);
                    break;

                case ANY_LANGUAGE:
                    result = entry.getAnyTranslation();
                    break;
            }

            // An empty or null result lets the next policy try; if every policy fails, null
            // becomes "". For example, with LANGUAGE_FALLBACK before ANY_LANGUAGE, a missing
            // fallback-language value gives null, so ANY_LANGUAGE returns the first non-empty
            // value.
            if (!TextUtils.isEmpty(result))
                break;
        }

        if (result == null)
            result = "";

        return result;
    }

    private static String findInCacheOrResources(Context context, String key) {
        String value = sCache.get(key);
        if (value == null) {
            value = findInResources(context, key);
            sCache.put(key, value);
        }

        return value;
    }

    private static String findInResources(Context context, String key) {
        if (context == null)
            return "";

        // getIdentifier returns 0 when the app package has no string resource with that name, and
        // that case maps to "".
        final int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

}
