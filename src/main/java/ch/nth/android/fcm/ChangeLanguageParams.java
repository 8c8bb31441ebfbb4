/*
 * Holds the settings for one app-server request that changes the notification language and turns
 * them into an HTTP call: a URL with lang and token query parameters, JSON headers and an optional
 * JSON body. Instances come only from the nested Builder, whose build copies each builder field
 * into the final fields. newBuilder starts a new builder from the current values, which is how the
 * token is added after validation. The custom maps are shared by reference between an instance and
 * builders made from it, not copied.
 */
package ch.nth.android.fcm;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeLanguageParams implements FcmActionParams {

    // Query parameter keys for the request URL.
    public static final String KEY_LANGUAGE = "lang";
    public static final String KEY_TOKEN = "token";
    // The custom parameters as prepared for the request body.
    private String mPostBody;
    // The request is done with the builder values, a new builder should be created to change the
    // parameters and create a new request object.
    private final String mAppServerUrl;
    private final String mAppServerApiKey;
    private final String mRequestMethod;
    private final String mLanguage;
    private final Map<String, Object> mCustomBodyParameters;
    private final Map<String, String> mCustomHeaders;
    private String mToken;

    ChangeLanguageParams(Builder builder) {
        mAppServerUrl = builder.mAppServerUrl;
        mAppServerApiKey = builder.mAppServerApiKey;
        mRequestMethod = builder.mRequestMethod;
        mLanguage = builder.mLanguage;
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

    public String getLanguage() {
        return mLanguage;
    }

    public Map<String, Object> getCustomBodyParameters() {
        return mCustomBodyParameters;
    }


    public String getToken() {
        return mToken;
    }

    /**
     * Base path and query stay as they are, and lang then token are appended and encoded; base
     * /settings with language de and token t1 gives /settings?lang=de&token=t1.
     */
    public String getFinalUrl() {
        Uri.Builder uriBuilder = Uri.parse(mAppServerUrl).buildUpon();
        uriBuilder.appendQueryParameter(KEY_LANGUAGE, mLanguage);
        uriBuilder.appendQueryParameter(KEY_TOKEN, mToken);
        return uriBuilder.build().toString();
    }

    /**
     * The defaults go in first and custom headers overwrite them by key. The Authorization header,
     * ApiKey followed by the key, appears only when a key was set.
     */
    public Map<String, String> getRequestHeaders() {
        Map<String, String> map = new HashMap<>(4);
        map.put("Accept", "application/json");
        map.put("Content-Type", "application/json");
        if (mAppServerApiKey != null) {
            map.put("Authorization", String.format("ApiKey %s", mAppServerApiKey));
        }
        if (mCustomHeaders != null) {
            map.putAll(mCustomHeaders);
        }
        return map;
    }

    /**
     * Null when no custom body parameters exist; otherwise a copy of the map becomes a JSON
     * object, so key source with value app gives {"source":"app"}.
     */
    public String getPostBody() {
        String postBody = null;
        if (mPostBody != null) {
            postBody = mPostBody;
        } else if (mCustomBodyParameters != null) {
            Map<String, Object> jsonFields = new HashMap<>();
            jsonFields.putAll(mCustomBodyParameters);
            JSONObject obj = new JSONObject(jsonFields);
            mPostBody = obj.toString();
            postBody = mPostBody;
        }
        return postBody;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        // Shows the URL, key, token, method and language but neither custom map.
        final StringBuilder sb = new StringBuilder("ChangeLanguageParams{");
        sb.append("mAppServerUrl='").append(mAppServerUrl).append('\'');
        sb.append(", mAppServerApiKey='").append(mAppServerApiKey).append('\'');
        sb.append(", mToken='").append(mToken).append('\'');
        sb.append(", mRequestMethod='").append(mRequestMethod).append('\'');
        sb.append(", mLanguage='").append(mLanguage).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public static class Builder {
        private String mAppServerUrl;
        private String mAppServerApiKey;
        private String mRequestMethod;
        private String mLanguage;
        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mCustomHeaders;
        private String mToken;

        public Builder() {
        }

        /**
         * Takes the map references, not copies, so adding entries here changes the maps of the
         * params it came from.
         */
        public Builder(ChangeLanguageParams b) {
            mAppServerUrl = b.mAppServerUrl;
            mAppServerApiKey = b.mAppServerApiKey;
            mRequestMethod = b.mRequestMethod;
            mLanguage = b.mLanguage;
            mCustomBodyParameters = b.mCustomBodyParameters;
            mCustomHeaders = b.mCustomHeaders;
            mToken = b.mToken;
        }

        public Builder setAppServerUrl(String url) {
            mAppServerUrl = url;
            return this;
        }

        public Builder setAppServerApiKey(String apiKey) {
            mAppServerApiKey = apiKey;
            return this;
        }

        public Builder setRequestMethod(String method) {
            mRequestMethod = method;
            return this;
        }

        public Builder setLanguage(String language) {
            mLanguage = language;
            return this;
        }

        /**
         * A null key is ignored; the same key twice keeps the last value.
         */
        public Builder addCustomBodyParameter(String key, Object value) {
            if (key != null) {
                ensureCustomBodyParameters();
                mCustomBodyParameters.put(key, value);
            }
            return this;
        }

        /**
         * A null key is ignored; a custom header replaces a default one with the same name when
         * the headers are read.
         */
        public Builder addCustomHeader(String key, String value) {
            if (key != null) {
                ensureCustomHeaders();
                mCustomHeaders.put(key, value);
            }
            return this;
        }

        // Only allow call from within library.
        Builder setToken(String token) {
            mToken = token;
            return this;
        }

        // Only simple lazy initialisation. Not thread-safe.
        private void ensureCustomBodyParameters() {
            // Lazy creation keeps the map null until the first parameter, which makes getPostBody
            // return null for params without any.
            if (mCustomBodyParameters == null) {
                mCustomBodyParameters = new HashMap<>(4);
            }
        }

        private void ensureCustomHeaders() {
            if (mCustomHeaders == null) {
                mCustomHeaders = new HashMap<>(4);
            }
        }

        public ChangeLanguageParams build() {
            return new ChangeLanguageParams(this);
        }

    }

}
