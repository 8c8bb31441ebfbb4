/*
 * Collects the options for a DMS list request, including filter, sort, field selection and paging,
 * and turns them into query parameters. The Builder fills the generic Init base, build() copies
 * its values into a GetParams, and buildUpon goes the other way to start a new builder from
 * existing params. toQueryMap adds only the options that were set: flags and page values as plain
 * strings, and query, sort and fields as JSON from a Gson instance made by DmsClientUtil. Getters
 * return defaults for unset options, such as page size 10.
 */
package ch.nth.android.dms.client.params;

import android.text.TextUtils;

import ch.nth.android.dms.client.fields.FieldInclusion;
import ch.nth.android.dms.client.fields.Fields;
import ch.nth.android.dms.client.query.Query;
import ch.nth.android.dms.client.sort.Sort;
import ch.nth.android.dms.client.sort.SortDirection;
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
import static ch.nth.android.dms.api.DmsConstants.LINK_ONLY;
import static ch.nth.android.dms.api.DmsConstants.LOAD_REF;
import static ch.nth.android.dms.api.DmsConstants.PAGE_NUMBER;
import static ch.nth.android.dms.api.DmsConstants.PAGE_SIZE;
import static ch.nth.android.dms.api.DmsConstants.QUERY;
import static ch.nth.android.dms.api.DmsConstants.SORT;

/**
 * A class to configure a DMS list call with an instance of this class.
 *
 * <pre>
 *     final GetParams params = new GetParams.Builder().withLanguage("en").withAdaptLangs(true).build();
 * </pre>
 * <p/>
 * Then builds the ${@link GetParams} immutable instance with ${@link Builder#build()}.
 *
 * @see Query
 * @see Sort
 * @see Fields
 */
public class GetParams implements DmsParams {

    protected String mLanguage;

    protected Boolean mAdaptLangs;

    protected Boolean mLoadReference;

    protected Boolean mOnlyContentLink;

    /**
     * Raw query map taken from a Query or given directly; serialized as JSON under the query key.
     */
    protected Map<String, Object> mQuery;

    protected Map<String, SortDirection> mSort;

    protected Map<String, FieldInclusion> mFields;

    /**
     * Integer rather than int, so an unset page number or size is left out of the request.
     */
    protected Integer mPageNumber;

    protected Integer mPageSize;

    /**
     * Maps are copied by reference, so a params and any builder made from it through buildUpon
     * hold the same map objects.
     */
    protected GetParams(Init<?> builder) {
        mLanguage = builder.mLanguage;
        mAdaptLangs = builder.mAdaptLangs;
        mLoadReference = builder.mLoadReference;
        mOnlyContentLink = builder.mOnlyContentLink;
        mQuery = builder.mQuery;
        mSort = builder.mSort;
        mFields = builder.mFields;
        mPageNumber = builder.mPageNumber;
        mPageSize = builder.mPageSize;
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

    public Map<String, Object> getQuery() {
        return mQuery == null ? Collections.<String, Object>emptyMap() : mQuery;
    }

    public Map<String, SortDirection> getSort() {
        return mSort == null ? Collections.<String, SortDirection>emptyMap() : mSort;
    }

    public Map<String, FieldInclusion> getFields() {
        return mFields == null ? Collections.<String, FieldInclusion>emptyMap() : mFields;
    }

    /**
     * An unset page number reads as 0.
     */
    public int getPageNumber() {
        return mPageNumber == null ? 0 : mPageNumber;
    }

    /**
     * An unset page size reads as 10 here, but toQueryMap sends no page_size in that case.
     */
    public int getPageSize() {
        return mPageSize == null ? 10 : mPageSize;
    }

    /**
     * Returns a new Builder preloaded with these values; its setters replace references and leave
     * this instance's fields unchanged.
     */
    public Builder buildUpon() {
        return new Builder(this);
    }

    @Override
    public Map<String, String> toQueryMap() {
        Map<String, String> query = new HashMap<>();
        // A null or empty language is skipped, so no blank lang parameter is sent.
        if (!TextUtils.isEmpty(mLanguage)) {
            query.put(LANG, mLanguage);
        }
        if (mAdaptLangs != null) {
            query.put(ADAPT_LANGS, String.valueOf(mAdaptLangs));
        }
        if (mLoadReference != null) {
            query.put(LOAD_REF, String.valueOf(mLoadReference));
        }
        // Each flag is sent only when set, as "true" or "false"; for example
        // withOnlyContentLink(false) adds link_only=false.
        if (mOnlyContentLink != null) {
            query.put(LINK_ONLY, String.valueOf(mOnlyContentLink));
        }
        // Page values go out as decimal strings, so withPageNumber(2).withPageSize(20) yields
        // page_number=2 and page_size=20.
        if (mPageNumber != null) {
            query.put(PAGE_NUMBER, String.valueOf(mPageNumber));
        }
        if (mPageSize != null) {
            query.put(PAGE_SIZE, String.valueOf(mPageSize));
        }
        // TypeTokens carry the generic map types that erasure would hide from Gson; the query map
        // is serialized by its runtime type instead.
        Type typeSort = new TypeToken<Map<String, SortDirection>>() {
        }.getType();
        Type typeField = new TypeToken<Map<String, FieldInclusion>>() {
        }.getType();
        Gson gson = DmsClientUtil.newGsonInstance();

        // Only non-null maps are added; an empty but set map is still serialized and sent.
        if (mQuery != null) {
            query.put(QUERY, gson.toJson(mQuery));
        }
        if (mSort != null) {
            query.put(SORT, gson.toJson(mSort, typeSort));
        }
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
     * Builder to be used with ${@link GetParams} to provide a fluent API.
     */
    public static class Builder extends Init<Builder> {

        public Builder() {
        }

        public Builder(GetParams params) {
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

        private Map<String, Object> mQuery;

        private Map<String, SortDirection> mSort;

        private Map<String, FieldInclusion> mFields;

        private Integer mPageNumber;

        private Integer mPageSize;

        public Init() {
        }

        /**
         * Copies every option from existing params; null leaves all options unset.
         */
        public Init(GetParams params) {
            if (params != null) {
                mLanguage = params.mLanguage;
                mAdaptLangs = params.mAdaptLangs;
                mLoadReference = params.mLoadReference;
                mOnlyContentLink = params.mOnlyContentLink;
                mQuery = params.mQuery;
                mSort = params.mSort;
                mFields = params.mFields;
                mPageNumber = params.mPageNumber;
                mPageSize = params.mPageSize;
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
         * A null Query, Sort or Fields is ignored and keeps the earlier value, while the Map
         * overloads assign their argument, so a null map clears the option.
         */
        public T withQuery(Query query) {
            if (query != null) {
                this.mQuery = query.getQuery();
            }
            return self();
        }

        public T withQuery(Map<String, Object> query) {
            this.mQuery = query;
            return self();
        }

        public T withSort(Sort sort) {
            if (sort != null) {
                this.mSort = sort.getSort();
            }
            return self();
        }

        public T withSort(Map<String, SortDirection> sort) {
            this.mSort = sort;
            return self();
        }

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

        /**
         * Storing the boxed value marks the page number as set, so toQueryMap will send it.
         */
        public T withPageNumber(int pageNumber) {
            this.mPageNumber = pageNumber;
            return self();
        }

        public T withPageSize(int pageSize) {
            this.mPageSize = pageSize;
            return self();
        }

        /**
         * Builds a params holding this builder's current values; the builder can be reused
         * afterwards.
         */
        public GetParams build() {
            return new GetParams(this);
        }

        protected abstract T self();
    }
}
