/*
 * Holds the settings for one app-server request about a notification category and turns them into
 * the parts of an HTTP call: a URL with category and token query parameters, JSON headers and an
 * optional JSON body. Instances come only from the nested Builder, whose build copies each builder
 * field into the final fields. To change a value, newBuilder seeds a fresh builder with the
 * current values. The two custom maps are passed by reference, so an instance and a builder made
 * from it hold the same map objects.
 */
package ch.nth.android.fcm;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CategoryParams implements FcmActionParams {

    // Query parameter keys for the request URL.
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_TOKEN = "token";
    // The custom parameters as prepared for the request body.
    private String mPostBody;
    // The request is done with the builder values, a new builder should be created to change the
    // parameters and create a new request object.
    private final String mAppServerUrl;
    private final String mAppServerApiKey;
    private final String mRequestMethod;
    private final String mCategory;
    private final Map<String, Object> mCustomBodyParameters;
    private final Map<String, String> mCustomHeaders;
    private String mToken;

    CategoryParams(Builder b) {
        mAppServerUrl = b.mAppServerUrl;
        mAppServerApiKey = b.mAppServerApiKey;
        mRequestMethod = b.mRequestMethod;
        mCategory = b.mCategory;
        mCustomBodyParameters = b.mCustomBodyParameters;
        mCustomHeaders = b.mCustomHeaders;
        mToken = b.mToken;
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

    public Map<String, Object> getCustomBodyParameters() {
        return mCustomBodyParameters;
    }


    public String getToken() {
        return mToken;
    }

    /**
     * Keeps the path and any query of the base URL and appends category, then token, encoded by
     * Uri.Builder; for example base /subscribe, category news and token t1 give
     * /subscribe?category=news&token=t1.
     */
    public String getFinalUrl() {
        Uri.Builder uriBuilder = Uri.parse(mAppServerUrl).buildUpon();
        uriBuilder.appendQueryParameter(KEY_CATEGORY, mCategory);
        uriBuilder.appendQueryParameter(KEY_TOKEN, mToken);
        return uriBuilder.build().toString();
    }

    /**
     * Custom headers are added last, so a custom Accept, Content-Type or Authorization entry
     * replaces the default. With key k the default authorization value is ApiKey k, and it is left
     * out when no key was set.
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
     * Returns null when no custom body parameters were added; otherwise the map is copied and
     * serialized as one JSON object, so key count with value 3 gives {"count":3}.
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

    /**
     * Leaves out the request method, the custom body parameters and the custom headers.
     */
    @Override
    public String toString() {
        return "CategoryParams{" +
                "mAppServerUrl='" + mAppServerUrl + '\'' +
                ", mAppServerApiKey='" + mAppServerApiKey + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }

    public static class Builder {
        private String mAppServerUrl;
        private String mAppServerApiKey;
        private String mRequestMethod;
        private String mCategory;
        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mCustomHeaders;
        private String mToken;

        public Builder() {
        }

        /**
         * Copies references, so the custom maps are shared with the source params and entries
         * added through this builder also appear in that instance.
         */
        public Builder(CategoryParams b) {
            mAppServerUrl = b.mAppServerUrl;
            mAppServerApiKey = b.mAppServerApiKey;
            mRequestMethod = b.mRequestMethod;
            mCategory = b.mCategory;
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

        public Builder setCategory(String category) {
            mCategory = category;
            return this;
        }

        /**
         * A null key is dropped without notice; a repeated key overwrites the earlier value.
         */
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

        // Only allow call from within library.
        Builder setToken(String token) {
            mToken = token;
            return this;
        }

        // Only simple lazy initialisation. Not thread-safe.
        private void ensureCustomBodyParameters() {
            // Created on first use, so params built without any custom parameter keep a null map
            // and getPostBody returns null.
            if (mCustomBodyParameters == null) {
                mCustomBodyParameters = new HashMap<>(4);
            }
        }

        private void ensureCustomHeaders() {
            if (mCustomHeaders == null) {
                mCustomHeaders = new HashMap<>(4);
            }
        }

        public CategoryParams build() {
            return new CategoryParams(this);
        }

    }

}
