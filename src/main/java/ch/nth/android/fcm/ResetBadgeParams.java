/*
 * Holds the settings for a badge-reset request to an app server and turns them into the parts of
 * an HTTP call. It builds a URL carrying the token, badge value and optional category as query
 * parameters, a header map, and an optional JSON body. Instances are made only through the nested
 * Builder. newBuilder copies an instance back into a builder so a caller can change one field, as
 * ResetCategoryBadgeCall does to add the token. Every field except the cached body is set once in
 * the constructor.
 */
package ch.nth.android.fcm;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetBadgeParams implements FcmActionParams {

    public static final String KEY_TOKEN = "token";
    public static final String KEY_BADGE_VALUE = "badgeValue";
    public static final String KEY_CATEGORY = "category";

    private final String mAppServerUrl;
    private final String mAppServerApiKey;
    private final String mRequestMethod;
    private final String mCategory;
    private final int mBadgeValue;
    /**
     * The map reference is taken from the builder, not a copy of its contents. It stays null when
     * no custom parameter was added.
     */
    private final Map<String, Object> mCustomBodyParameters;
    private final Map<String, String> mCustomHeaders;
    private String mToken;

    /**
     * Cache of the serialized body. It is filled by the first getPostBody call that finds custom
     * parameters and is reused after that.
     */
    private String mPostBody;

    ResetBadgeParams(Builder builder) {
        mAppServerUrl = builder.mAppServerUrl;
        mAppServerApiKey = builder.mAppServerApiKey;
        mRequestMethod = builder.mRequestMethod;
        mCategory = builder.mCategory;
        mBadgeValue = builder.mBadgeValue;
        mCustomBodyParameters = builder.mCustomBodyParameters;
        mCustomHeaders = builder.mCustomHeaders;
        mToken = builder.mToken;
    }

    public String getAppServerUrl() {
        return mAppServerUrl;
    }

    public String getAppServerApiKey() {
        return mAppServerApiKey;
    }

    public String getRequestMethod() {
        return mRequestMethod;
    }

    public String getCategory() {
        return mCategory;
    }

    public int getBadgeValue() {
        return mBadgeValue;
    }

    public Map<String, Object> getCustomBodyParameters() {
        return mCustomBodyParameters;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * The token and badge value are always appended, and the category only when it is non-empty.
     * Example: a base of /reset with token abc, badge 0 and no category yields
     * /reset?token=abc&badgeValue=0. Uri.Builder percent-encodes the values.
     */
    public String getFinalUrl() {
        final Uri.Builder uriBuilder = Uri.parse(mAppServerUrl).buildUpon();
        uriBuilder.appendQueryParameter(KEY_TOKEN, mToken);

        uriBuilder.appendQueryParameter(KEY_BADGE_VALUE, String.valueOf(mBadgeValue));

        if (!TextUtils.isEmpty(mCategory)) {
            uriBuilder.appendQueryParameter(KEY_CATEGORY, mCategory);
        }

        return uriBuilder.build().toString();
    }

    /**
     * Defaults go in first and custom headers last, so a custom entry with the same name replaces
     * a default; for example, a custom Content-Type overrides application/json. Authorization is
     * added only for a non-null key, as ApiKey followed by the key.
     */
    public Map<String, String> getRequestHeaders() {
        final Map<String, String> headers = new HashMap<>(4);
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        if (mAppServerApiKey != null) {
            headers.put("Authorization", String.format("ApiKey %s", mAppServerApiKey));
        }
        if (mCustomHeaders != null) {
            headers.putAll(mCustomHeaders);
        }
        return headers;
    }

    /**
     * Returns null when no custom body parameter was ever added. Otherwise the parameters are
     * copied into a new map, serialized with JSONObject and cached. Later calls return that same
     * string even if the shared map has changed since.
     */
    public String getPostBody() {
        String result = null;
        if (mPostBody != null) {
            result = mPostBody;
        } else if (mCustomBodyParameters != null) {
            final Map<String, Object> params = new HashMap<>();
            params.putAll(mCustomBodyParameters);

            JSONObject jsonObject = new JSONObject(params);
            mPostBody = jsonObject.toString();
            result = mPostBody;
        }
        return result;
    }


    /**
     * The builder is preloaded with every field, including the token, but not the cached body. The
     * rebuilt object therefore serializes its body anew.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Lists the URL, API key, category, badge value and token. The request method, custom headers
     * and body parameters are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ResetBadgeParams{");
        sb.append("mAppServerUrl='").append(mAppServerUrl).append('\'');
        sb.append(", mAppServerApiKey='").append(mAppServerApiKey).append('\'');
        sb.append(", mCategory='").append(mCategory).append('\'');
        sb.append(", mBadgeValue=").append(mBadgeValue);
        sb.append(", mToken='").append(mToken).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * A fresh builder has null strings, null maps and a badge value of 0.
     */
    public static class Builder {

        private String mAppServerUrl;
        private String mAppServerApiKey;
        private String mCategory;
        private int mBadgeValue;
        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mCustomHeaders;
        private String mRequestMethod;

        private String mToken;

        public Builder() {
        }

        /**
         * Copies values and map references from an existing instance, so the maps are shared
         * rather than cloned. Adding a parameter through this builder also changes the source
         * instance's map.
         */
        public Builder(ResetBadgeParams params) {
            mAppServerUrl = params.mAppServerUrl;
            mAppServerApiKey = params.mAppServerApiKey;
            mRequestMethod = params.mRequestMethod;
            mCategory = params.mCategory;
            mBadgeValue = params.mBadgeValue;
            mCustomBodyParameters = params.mCustomBodyParameters;
            mCustomHeaders = params.mCustomHeaders;
            mToken = params.mToken;
        }

        public Builder setAppServerUrl(String appServerUrl) {
            mAppServerUrl = appServerUrl;
            return this;
        }

        public Builder setAppServerApiKey(String apiKey) {
            mAppServerApiKey = apiKey;
            return this;
        }

        public Builder setRequestMethod(String requestMethod) {
            mRequestMethod = requestMethod;
            return this;
        }

        public Builder setCategory(String category) {
            mCategory = category;
            return this;
        }

        public Builder setBadgeValue(int badgeValue) {
            mBadgeValue = badgeValue;
            return this;
        }

        /**
         * A null key is ignored. A null value is stored, and a repeated key overwrites the earlier
         * value. The map is created on first use.
         */
        public Builder addCustomBodyParameter(final String key, final Object value) {
            if (key != null) {
                ensureCustomBodyParameters();
                mCustomBodyParameters.put(key, value);
            }
            return this;
        }

        public Builder addCustomHeader(final String key, final String value) {
            if (key != null) {
                ensureCustomHeaders();
                mCustomHeaders.put(key, value);
            }
            return this;
        }

        /**
         * Package-private, so only code in this package sets the token. ResetCategoryBadgeCall
         * uses it to insert the current Firebase token.
         */
        Builder setToken(String token) {
            mToken = token;
            return this;
        }

        private void ensureCustomBodyParameters() {
            if (mCustomBodyParameters == null) {
                mCustomBodyParameters = new HashMap<>(4);
            }
        }

        private void ensureCustomHeaders() {
            if (mCustomHeaders == null) {
                mCustomHeaders = new HashMap<>(4);
            }
        }

        public ResetBadgeParams build() {
            return new ResetBadgeParams(this);
        }

    }
}
