/*
 * Collects the options for a DMS create or update request and turns them into query parameters. A
 * Builder fills the generic Init base, build() copies its values into a ModifyParams, and
 * buildUpon starts a new builder from existing params. Unlike the read params it holds only a
 * language and boolean flags, including the reference check, so toQueryMap writes plain strings
 * and needs no JSON. Getters return "" or false for unset options.
 */
package ch.nth.android.dms.client.params;

import android.text.TextUtils;

import ch.nth.android.dms.client.util.DmsClientUtil;

import java.util.HashMap;
import java.util.Map;

import static ch.nth.android.dms.api.DmsConstants.ADAPT_LANGS;
import static ch.nth.android.dms.api.DmsConstants.LANG;
import static ch.nth.android.dms.api.DmsConstants.LINK_ONLY;
import static ch.nth.android.dms.api.DmsConstants.LOAD_REF;
import static ch.nth.android.dms.api.DmsConstants.REF_CHECK;

/**
 * A class to configure a DMS create or update call with an instance of this class.
 * <p/>
 * <pre>
 *     final ModifyParams params = new ModifyParams.Builder().withOnlyContentLink(true).build();
 * </pre>
 * <p/>
 * Then builds the ${@link ModifyParams} immutable instance with ${@link Builder#build()}.
 */
public class ModifyParams implements DmsParams {

    protected String mLanguage;

    /**
     * Boolean objects, so that null means not set and the key is left out of the request.
     */
    protected Boolean mAdaptLangs;

    protected Boolean mLoadReference;

    protected Boolean mOnlyContentLink;

    /**
     * Sent as the ref_check parameter when set.
     */
    protected Boolean mPerformReferenceCheck;

    /**
     * Copies all five values from the builder; the builder may be changed or reused afterwards
     * without affecting this instance.
     */
    protected ModifyParams(Init<?> builder) {
        mLanguage = builder.mLanguage;
        mAdaptLangs = builder.mAdaptLangs;
        mLoadReference = builder.mLoadReference;
        mOnlyContentLink = builder.mOnlyContentLink;
        mPerformReferenceCheck = builder.mPerformReferenceCheck;
    }

    public String getLanguage() {
        return mLanguage == null ? "" : mLanguage;
    }

    public boolean isAdaptLangs() {
        return mAdaptLangs != null && mAdaptLangs;
    }

    public boolean isLoadReference() {
        return mLoadReference != null && mLoadReference;
    }

    public boolean isOnlyContentLink() {
        return mOnlyContentLink != null && mOnlyContentLink;
    }

    /**
     * An unset check reads as false, the same as an explicit false.
     */
    public boolean isPerformReferenceCheck() {
        return mPerformReferenceCheck != null && mPerformReferenceCheck;
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    @Override
    public Map<String, String> toQueryMap() {
        Map<String, String> query = new HashMap<>();
        // A null or empty language is skipped by TextUtils.isEmpty.
        if (!TextUtils.isEmpty(mLanguage)) {
            query.put(LANG, mLanguage);
        }
        if (mAdaptLangs != null) {
            query.put(ADAPT_LANGS, String.valueOf(mAdaptLangs));
        }
        if (mLoadReference != null) {
            query.put(LOAD_REF, String.valueOf(mLoadReference));
        }
        if (mOnlyContentLink != null) {
            query.put(LINK_ONLY, String.valueOf(mOnlyContentLink));
        }
        // Each flag appears only when set; withPerformReferenceCheck(true) adds ref_check=true,
        // and an explicit false adds ref_check=false.
        if (mPerformReferenceCheck != null) {
            query.put(REF_CHECK, String.valueOf(mPerformReferenceCheck));
        }
        return query;
    }

    @Override
    public String toParameters() {
        return DmsClientUtil.queryMapToParameters(toQueryMap());
    }

    /**
     * Builder to be used with ${@link ModifyParams} to provide a fluent API.
     */
    public static class Builder extends Init<Builder> {

        public Builder() {
        }

        public Builder(ModifyParams params) {
            super(params);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * Self-typed base builder: setters return self(), so a subclass builder keeps its own type
     * through a chain.
     */
    protected static abstract class Init<T extends Init<T>> {

        private String mLanguage;

        private Boolean mAdaptLangs;

        private Boolean mLoadReference;

        private Boolean mOnlyContentLink;

        private Boolean mPerformReferenceCheck;

        public Init() {
        }

        /**
         * Starts from existing params; a null argument leaves every option unset.
         */
        public Init(ModifyParams params) {
            if (params != null) {
                mLanguage = params.mLanguage;
                mAdaptLangs = params.mAdaptLangs;
                mLoadReference = params.mLoadReference;
                mOnlyContentLink = params.mOnlyContentLink;
                mPerformReferenceCheck = params.mPerformReferenceCheck;
            }
        }

        public T withLanguage(String language) {
            this.mLanguage = language;
            return self();
        }

        public T withAdaptLangs(boolean adaptLangs) {
            this.mAdaptLangs = adaptLangs;
            return self();
        }

        public T withLoadReference(boolean loadReference) {
            this.mLoadReference = loadReference;
            return self();
        }

        public T withOnlyContentLink(boolean onlyContentLink) {
            this.mOnlyContentLink = onlyContentLink;
            return self();
        }

        /**
         * Setting the flag boxes it, which is what makes toQueryMap include it.
         */
        public T withPerformReferenceCheck(boolean performReferenceCheck) {
            this.mPerformReferenceCheck = performReferenceCheck;
            return self();
        }

        /**
         * Builds an instance from the current values; one builder can build several.
         */
        public ModifyParams build() {
            return new ModifyParams(this);
        }

        protected abstract T self();
    }
}
