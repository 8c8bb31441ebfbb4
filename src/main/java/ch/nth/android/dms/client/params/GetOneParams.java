/*
 * Collects the options for fetching a single DMS item and turns them into query parameters. A
 * Builder fills the fields of the generic Init base, build() copies them into a GetOneParams, and
 * toQueryMap writes only the options that were set, with the field selection encoded as JSON;
 * toParameters passes that map to DmsClientUtil. Getters supply defaults for unset options instead
 * of null.
 */
package ch.nth.android.dms.client.params;

import android.text.TextUtils;

import ch.nth.android.dms.client.fields.FieldInclusion;
import ch.nth.android.dms.client.fields.Fields;
import ch.nth.android.dms.client.util.DmsClientUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static ch.nth.android.dms.api.DmsConstants.ADAPT_LANGS;
import static ch.nth.android.dms.api.DmsConstants.FIELDS;
import static ch.nth.android.dms.api.DmsConstants.LANG;
import static ch.nth.android.dms.api.DmsConstants.LOAD_REF;

/**
 * A class to configure a call for a single DMS instance with an instance of this class.
 *
 * <pre>
 *     final GetOneParams params = new GetOneParams.Builder().withLanguage("en").withAdaptLangs(true).build();
 * </pre>
 * <p/>
 * Then builds the ${@link GetOneParams} immutable instance with ${@link Builder#build()}.
 *
 * @see Fields
 */
public class GetOneParams implements DmsParams {

    protected String mLanguage;

    /**
     * Boolean objects rather than primitives, so null can mean not set and keep the key out of the
     * query.
     */
    protected Boolean mAdaptLangs;

    protected Boolean mLoadReference;

    protected Map<String, FieldInclusion> mFields;

    /**
     * Copies the builder's values; the fields map is kept by reference, not copied.
     */
    protected GetOneParams(Init<?> builder) {
        mLanguage = builder.mLanguage;
        mAdaptLangs = builder.mAdaptLangs;
        mLoadReference = builder.mLoadReference;
        mFields = builder.mFields;
    }

    /**
     * Returns "" when no language was set, so callers never see null.
     */
    public String getLanguage() {
        return mLanguage == null ? "" : mLanguage;
    }

    public boolean isAdaptLangs() {
        return mAdaptLangs != null && mAdaptLangs;
    }

    public boolean isLoadReference() {
        return mLoadReference != null && mLoadReference;
    }

    public Map<String, FieldInclusion> getFields() {
        return mFields == null ? Collections.<String, FieldInclusion>emptyMap() : mFields;
    }

    @Override
    public Map<String, String> toQueryMap() {
        Map<String, String> query = new HashMap<>();
        // TextUtils.isEmpty skips both a null and an empty language, so lang never goes out blank.
        if (!TextUtils.isEmpty(mLanguage)) {
            query.put(LANG, mLanguage);
        }
        // An explicit false is still sent, as "false"; only an unset flag is left out.
        if (mAdaptLangs != null) {
            query.put(ADAPT_LANGS, String.valueOf(mAdaptLangs));
        }
        if (mLoadReference != null) {
            query.put(LOAD_REF, String.valueOf(mLoadReference));
        }
        // The TypeToken hands Gson the map's full generic type, which erasure would otherwise
        // hide.
        Type typeField = new TypeToken<Map<String, FieldInclusion>>() {
        }.getType();
        Gson gson = DmsClientUtil.newGsonInstance();

        if (mFields != null) {
            query.put(FIELDS, gson.toJson(mFields, typeField));
        }
        return query;
    }

    @Override
    public String toParameters() {
        return DmsClientUtil.queryMapToParameters(toQueryMap());
    }

    /**
     * Builder to be used with ${@link GetOneParams} to provide a fluent API.
     */
    public static class Builder extends Init<Builder> {

        public Builder() {
        }

        public Builder(GetOneParams params) {
            super(params);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * Self-typed base builder: each setter returns self(), so a subclass builder keeps its own
     * type through chained calls.
     */
    protected static abstract class Init<T extends Init<T>> {

        private String mLanguage;

        private Boolean mAdaptLangs;

        private Boolean mLoadReference;

        private Map<String, FieldInclusion> mFields;

        public Init() {
        }

        /**
         * Starts from an existing params' values; a null params leaves every option unset.
         */
        public Init(GetOneParams params) {
            if (params != null) {
                mLanguage = params.mLanguage;
                mAdaptLangs = params.mAdaptLangs;
                mLoadReference = params.mLoadReference;
                mFields = params.mFields;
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

        /**
         * A null Fields is ignored and keeps any earlier selection, while the Map overload below
         * assigns whatever it gets, so passing null there clears it.
         */
        public T withFields(Fields fields) {
            if (fields != null) {
                this.mFields = fields.getFields();
            }
            return self();
        }

        public T withFields(Map<String, FieldInclusion> fields) {
            this.mFields = fields;
            return self();
        }

        public GetOneParams build() {
            return new GetOneParams(this);
        }

        protected abstract T self();
    }

}
