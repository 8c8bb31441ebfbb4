/*
 * Holds the current and fallback languages plus the missing-entry and missing-value policies used
 * by Polyglot, and can mirror the two languages into a private SharedPreferences file. Instances
 * are built only through Builder. Construction reads any stored languages when a context is set,
 * and the language setters write them back when persistence is on and a context exists.
 */
package ch.nth.android.polyglot;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class PolyglotConfig {

    private final String mPreferencesName;
    private final boolean mPersistValues;
    private final Context mContext;

    private final MissingEntryPolicy mMissingEntryPolicy;
    private final Set<MissingValuePolicy> mMissingValuePolicies;

    private static final String DEFAULT_POLYGLOT_PREFERENCES = "polyglot_prefs";
    private static final String KEY_CURRENT_LANG = "key_current_lang";
    private static final String KEY_FALLBACK_LANG = "key_fallback_lang";

    /**
     * Used as-is when there is no context; with a context, readPersistedValues replaces them,
     * falling back to "EN" if nothing was stored.
     */
    private String mCurrentLanguage = "EN";
    private String mFallbackLanguage = "EN";

    /**
     * Created lazily on the first getDefault call with no context, so it never reads or writes
     * preferences.
     */
    private static PolyglotConfig sDefault;

    private PolyglotConfig(Builder builder) {
        mContext = builder.mContext;
        mPersistValues = builder.mPersistValues;
        mPreferencesName = builder.mPreferencesName;
        mMissingEntryPolicy = builder.mMissingEntryPolicy;
        mMissingValuePolicies = builder.mMissingValuePolicies;

        // Reading runs whenever a context is present, even with persistValues off, so previously
        // stored languages still take effect.
        readPersistedValues();
    }

    public static PolyglotConfig getDefault() {
        if (sDefault == null) {
            sDefault = new Builder().build();
        }
        return sDefault;
    }

    Context getContext() {
        return mContext;
    }

    String getCurrentLanguage() {
        return mCurrentLanguage;
    }

    void setCurrentLanguage(String currentLanguage) {
        // Null or empty languages are ignored, leaving both the previous value and storage
        // unchanged.
        if (!TextUtils.isEmpty(currentLanguage)) {
            mCurrentLanguage = currentLanguage;
            if (mPersistValues && mContext != null) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
                // apply writes the preference asynchronously, but the field is already updated, so
                // getCurrentLanguage sees the new value at once.
                sharedPreferences.edit().putString(KEY_CURRENT_LANG, currentLanguage).apply();
            }
        }
    }

    String getFallbackLanguage() {
        return mFallbackLanguage;
    }

    void setFallbackLanguage(String fallbackLanguage) {
        if (!TextUtils.isEmpty(fallbackLanguage)) {
            mFallbackLanguage = fallbackLanguage;
            if (mPersistValues && mContext != null) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
                sharedPreferences.edit().putString(KEY_FALLBACK_LANG, fallbackLanguage).apply();
            }
        }
    }

    private void readPersistedValues() {
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
            mCurrentLanguage = sharedPreferences.getString(KEY_CURRENT_LANG, "EN");
            mFallbackLanguage = sharedPreferences.getString(KEY_FALLBACK_LANG, "EN");
        }
    }

    boolean isPersistValues() {
        return mPersistValues;
    }

    String getPreferencesName() {
        return mPreferencesName;
    }

    MissingEntryPolicy getMissingEntryPolicy() {
        return mMissingEntryPolicy;
    }

    Set<MissingValuePolicy> getMissingValuePolicies() {
        return mMissingValuePolicies;
    }

    /**
     * The copy carries the context, persistence flag, preferences name and policies but not the
     * languages; the built config re-reads the languages from preferences, or resets them to "EN"
     * if there is no context.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private boolean mPersistValues = true;
        private String mPreferencesName = DEFAULT_POLYGLOT_PREFERENCES;
        private Context mContext;

        MissingEntryPolicy mMissingEntryPolicy = MissingEntryPolicy.getDefault();
        /**
         * Builder(config) and setMissingValuePolicies keep the given set by reference, so configs
         * built this way share one set instance.
         */
        private Set<MissingValuePolicy> mMissingValuePolicies = MissingValuePolicy.getDefault();

        public Builder() { }

        public Builder(PolyglotConfig config) {
            mContext = config.mContext;
            mPersistValues = config.mPersistValues;
            mPreferencesName = config.mPreferencesName;
            mMissingEntryPolicy = config.mMissingEntryPolicy;
            mMissingValuePolicies = config.mMissingValuePolicies;
        }

        public Builder setContext(Context context) {
            // Keeps the application context, so the config holds no reference to a shorter-lived
            // context such as an Activity.
            mContext = (context != null) ? context.getApplicationContext() : null;
            return this;
        }

        public Builder setPersistValues(boolean persistValues) {
            mPersistValues = persistValues;
            return this;
        }

        public Builder setPreferencesName(String preferencesName) {
            // Null or empty names are ignored, keeping "polyglot_prefs" or the name copied from an
            // existing config.
            if (!TextUtils.isEmpty(preferencesName)) {
                mPreferencesName = preferencesName;
            }
            return this;
        }

        public Builder setMissingEntryPolicy(MissingEntryPolicy missingEntryPolicy) {
            if (missingEntryPolicy != null) {
                mMissingEntryPolicy = missingEntryPolicy;
            }
            return this;
        }

        public Builder setMissingValuePolicies(Set<MissingValuePolicy> missingValuePolicies) {
            if (missingValuePolicies != null) {
                mMissingValuePolicies = missingValuePolicies;
            }
            return this;
        }

        public PolyglotConfig build() {
            return new PolyglotConfig(this);
        }
    }
}
