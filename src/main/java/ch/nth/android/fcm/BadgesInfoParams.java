/*
 * Holds what a badge query needs: server URL, optional API key, optional HTTP method, custom body
 * parameters and headers, and the device token. BadgesInfoCall uses newBuilder() and the
 * package-private setToken to add the current token. AppServerApi then reads getFinalUrl,
 * getRequestHeaders, getPostBody and getRequestMethod to build the request.
 */
package ch.nth.android.fcm;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BadgesInfoParams implements FcmActionParams {

    /**
     * Query parameter name under which getFinalUrl sends the token.
     */
    public static final String KEY_TOKEN = "token";

    private final String mAppServerUrl;
    private final String mAppServerApiKey;
    private final String mRequestMethod;

    private final Map<String, Object> mCustomBodyParameters;
    private final Map<String, String> mCustomHeaders;
    /**
     * Filled by the first getPostBody call that has body parameters, and returned unchanged after
     * that.
     */
    private String mPostBody;

    private String mToken;

    /**
     * The maps are taken from the builder by reference, not copied.
     */
    BadgesInfoParams(Builder builder) {
        mAppServerUrl = builder.mAppServerUrl;
        mAppServerApiKey = builder.mAppServerApiKey;
        mRequestMethod = builder.mRequestMethod;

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

    public Map<String, Object> getCustomBodyParameters() {
        return mCustomBodyParameters;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Appends token=<token> to the configured URL with Uri.Builder, which encodes the value and
     * keeps any existing query, so a base ending in ?lang=en gives ?lang=en&token=<token>.
     */
    public String getFinalUrl() {
        Uri.Builder urlBuilder = Uri.parse(mAppServerUrl).buildUpon();

        urlBuilder.appendQueryParameter(KEY_TOKEN, mToken);

        return urlBuilder.build().toString();
    }

    /**
     * Defaults go in first and custom headers last, so a custom header with the same name, such as
     * Accept, replaces the default. The API key is sent in Authorization as "ApiKey <key>".
     */
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>(4);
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
     * Returns null when no body parameters were added. Otherwise it serialises a copy of them to
     * JSON once and returns that cached string on later calls, even if the parameter map has
     * changed since.
     */
    public String getPostBody() {

        if (mPostBody != null) {
            return mPostBody;
        }

        if (mCustomBodyParameters == null) {
            return null;
        }

        Map<String, Object> bodyParams = new HashMap<>();

        bodyParams.putAll(mCustomBodyParameters);

        JSONObject jsonObject = new JSONObject(bodyParams);
        mPostBody = jsonObject.toString();

        return mPostBody;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "BadgesInfoParams{" +
                "mAppServerUrl='" + mAppServerUrl + '\'' +
                ", mAppServerApiKey='" + mAppServerApiKey + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }

    public static class Builder {
        private String mAppServerUrl;
        private String mAppServerApiKey;
        private String mRequestMethod;
        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mCustomHeaders;
        private int mBadgeValue;
        private String mCategory;

        private String mToken;

        public Builder() {

        }

        /**
         * Copies references, so the new builder shares any existing body-parameter and header
         * maps, and adding to them through it changes what this instance sees too. The cached body
         * is not carried over, so the built copy serialises again.
         */
        public Builder(BadgesInfoParams other) {
            mAppServerUrl = other.mAppServerUrl;
            mAppServerApiKey = other.mAppServerApiKey;
            mRequestMethod = other.mRequestMethod;
            mCustomBodyParameters = other.mCustomBodyParameters;
            mCustomHeaders = other.mCustomHeaders;
            mToken = other.mToken;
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

        public Builder setBadgeValue(int value) {
            mBadgeValue = value;
            return this;
        }

        public Builder addCustomBodyParameter(String key, Object value) {
            if (key != null) {
                ensureCustomBodyParameters();
                mCustomBodyParameters.put(key, value);
            }
            return this;
        }

        public Builder addCustomHeader(String key, String value) {
            if (key != null) {
                ensureCustomHeaders();
                mCustomHeaders.put(key, value);
            }
            return this;
        }

        /**
         * Package-private, so only code in this package can set the token.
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

        public BadgesInfoParams build() {
            return new BadgesInfoParams(this);
        }

    }
}
