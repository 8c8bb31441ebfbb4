/*
 * Holds the settings for a register request to the app server and turns them into HTTP headers and
 * a JSON body. Instances are made by the nested Builder, and RegisterCall copies an instance
 * through newBuilder() to add the Firebase token before sending. The body fills gaps with
 * FcmParams defaults for device id, language and categories. It may also add the device's last
 * known location, and it is built once and then cached. Most fields are final, but the collections
 * are shared by reference between a built instance and any builder made from it.
 */
package ch.nth.android.fcm;

import android.location.Location;
import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Object representing register parameters.
 */
public class RegisterParams implements FcmActionParams {

    /**
     * These are the field names of the JSON body built by getPostBody; custom body parameters with
     * the same names replace the computed values.
     */
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_LANGUAGE = "lang";
    public static final String KEY_CATEGORIES = "categories";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_PROPERTIES = "properties";


    private final String mAppServerUrl;
    private final String mAppServerApiKey;
    private final String mRequestMethod;
    /**
     * RegisterCall reads this to resend the registration even when the stored token matches the
     * current one.
     */
    private final boolean mForceAppServerRefresh;
    private final String mDeviceId;
    private final String mScope;
    private final String mLanguage;
    private final Set<String> mCategories;
    private final boolean mRegisterWithLocation;
    /**
     * Boxed so that null means the client set no coordinate, which decides between explicit and
     * injected location.
     */
    private final Double mLatitude;
    private final Double mLongitude;
    private final Map<String, Object> mCustomBodyParameters;
    private final Map<String, String> mProperties;
    private final Map<String, String> mCustomHeaders;
    /**
     * Number of retries after the first attempt; RegisterCall makes mRetryCount + 1 attempts.
     */
    private final int mRetryCount;
    /**
     * Cache of the JSON body, filled by the first getPostBody call and never reset. A new instance
     * from build() starts with it empty.
     */
    private String mPostBody;
    /**
     * Set only through the package-private Builder.setToken, which the register call uses to pass
     * in the current Firebase token.
     */
    private String mToken;

    RegisterParams(Builder builder) {
        mAppServerUrl = builder.mAppServerUrl;
        mAppServerApiKey = builder.mAppServerApiKey;
        mRequestMethod = builder.mRequestMethod;
        mForceAppServerRefresh = builder.mForceAppServerRefresh;
        mDeviceId = builder.mDeviceId;
        mScope = builder.mScope;
        mLanguage = builder.mLanguage;
        // The set and maps are taken by reference, not copied, so later additions on the same
        // builder show up in this instance.
        mCategories = builder.mCategories;
        mRegisterWithLocation = builder.mRegisterWithLocation;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;
        mCustomBodyParameters = builder.mCustomBodyParameters;
        mProperties = builder.mProperties;
        mCustomHeaders = builder.mCustomHeaders;
        mRetryCount = builder.mRetryCount;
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

    public boolean isForceAppServerRefresh() {
        return mForceAppServerRefresh;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getScope() {
        return mScope;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public Set<String> getCategories() {
        return mCategories;
    }

    public boolean isRegisterWithLocation() {
        return mRegisterWithLocation;
    }

    /**
     * An unset latitude reads as 0.0 here. shouldInjectLocation checks the raw field so it can
     * tell an unset value from zero.
     */
    public double getLatitude() {
        return mLatitude == null ? 0.0 : mLatitude;
    }

    public double getLongitude() {
        return mLongitude == null ? 0.0 : mLongitude;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public Map<String, Object> getCustomBodyParameters() {
        return mCustomBodyParameters;
    }

    public Map<String, String> getProperties() {
        return mProperties;
    }

    /**
     * RegisterWithLocation was set to true and client did not set latitude/longitude explicitly?
     * If true a attempt will be made to determine the location
     *
     * @return true if location info should be injected.
     */
    boolean shouldInjectLocation() {
        // For example, with location enabled and only the latitude set, this is true, and
        // injection then replaces both coordinates with the device's own.
        return mRegisterWithLocation && (mLatitude == null || mLongitude == null);
    }

    /**
     * Token if manually passed or automatically injected
     *
     * @return token, if any
     */
    public String getToken() {
        return mToken;
    }


    /**
     * Starts with JSON Accept and Content-Type headers and adds Authorization as "ApiKey <key>"
     * when a key is set. Custom headers are applied last, so they can replace any of those.
     */
    public Map<String, String> getRequestHeaders() {

        Map<String, String> headers = new HashMap<>(4);
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        if (mAppServerApiKey != null) {
            headers.put("Authorization",
                        String.format("ApiKey %s", mAppServerApiKey));
        }

        if (mCustomHeaders != null) {
            headers.putAll(mCustomHeaders);
        }

        return headers;
    }

    /**
     * Builds the JSON body once and returns the cached string on later calls, so a location looked
     * up on the first call is reused and the defaults are read only once.
     */
    public String getPostBody() {

        if (mPostBody != null) {
            return mPostBody;
        }

        Map<String, Object> body = new HashMap<>();

        // Device id, language and categories are always present in the body; a null client value
        // falls back to the FcmParams default.
        if (mDeviceId != null) {
            body.put(KEY_DEVICE_ID, mDeviceId);
        } else {
            // fall back to the default deviceId
            body.put(KEY_DEVICE_ID, FcmParams.getDefaultDeviceId());
        }

        if (mToken != null) {
            body.put(KEY_TOKEN, mToken);
        }

        if (mScope != null) {
            body.put(KEY_SCOPE, mScope);
        }

        if (mLanguage != null) {
            body.put(KEY_LANGUAGE, mLanguage);
        } else {
            body.put(KEY_LANGUAGE, FcmParams.getDefaultLanguage());
        }

        if (mCategories != null) {
            // An explicit but empty category set yields an empty JSON array and does not fall back
            // to the defaults.
            body.put(KEY_CATEGORIES, new JSONArray(mCategories));
        } else {
            body.put(KEY_CATEGORIES, FcmParams.getDefaultCategories());
        }

        // Coordinates are injected only when a last known location is available; otherwise the
        // body carries no coordinates.
        if (shouldInjectLocation()) {

            // try to determine suitable location data

            Location location = Utils.getLastKnownLocation();
            if (location != null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                FcmLog.i("RegisterWithLocation was true, Location determined: LAT/LNG - %s/%s", lat, lng);
                body.put(KEY_LATITUDE, lat);
                body.put(KEY_LONGITUDE, lng);
            } else {
                FcmLog.w(
                        "RegisterWithLocation was true but Location could not be determined. You can set the latitude/longitude manually in RegisterParams.");
            }
        }

        // Explicit coordinates are sent only when location is enabled and both are set; a lone
        // latitude or longitude is never sent.
        if (mRegisterWithLocation && mLatitude != null && mLongitude != null) {
            body.put(KEY_LATITUDE, mLatitude);
            body.put(KEY_LONGITUDE, mLongitude);
        }

        // These are added after the standard keys, so a custom parameter named, for example, token
        // or lang replaces the computed value.
        if (mCustomBodyParameters != null) {
            body.putAll(mCustomBodyParameters);
        }

        // An empty properties map adds nothing, and the converted list is added only if
        // Utils.getProperties returns non-null.
        if (mProperties != null && !mProperties.isEmpty()) {
            List<JSONObject> properties = Utils.getProperties(mProperties);
            if (properties != null) {
                body.put(KEY_PROPERTIES, properties);
            }
        }

        // transform body into proper json body
        JSONObject bodyJson = new JSONObject(body);

        // Because of this cache, changes to the shared collections after the first call no longer
        // affect the body.
        mPostBody = bodyJson.toString();

        return mPostBody;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Only the URL, API key and token are printed; the body fields are left out.
     */
    @Override
    public String toString() {
        return "RegisterParams{" +
                "mAppServerUrl='" + mAppServerUrl + '\'' +
                ", mAppServerApiKey='" + mAppServerApiKey + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }

    /**
     * Fluent builder in which each setter returns this. Calling build() twice on one builder gives
     * instances that share the same collection objects.
     */
    public static class Builder {

        private String mAppServerUrl;
        private String mAppServerApiKey;
        private String mRequestMethod;
        private boolean mForceAppServerRefresh;
        private String mDeviceId;
        private String mScope;
        private String mLanguage;
        private Set<String> mCategories;
        private boolean mRegisterWithLocation;
        private Double mLatitude;
        private Double mLongitude;
        /**
         * The default of 4 retries means 5 attempts in RegisterCall.
         */
        private int mRetryCount = 4;
        private Map<String, Object> mCustomBodyParameters;
        private Map<String, String> mProperties;
        private Map<String, String> mCustomHeaders;
        private String mToken;

        public Builder() {

        }

        /**
         * Copies references, not contents. Adding a category or property through a builder made by
         * newBuilder() also changes the source instance's collection.
         */
        public Builder(RegisterParams params) {
            mAppServerUrl = params.mAppServerUrl;
            mAppServerApiKey = params.mAppServerApiKey;
            mRequestMethod = params.mRequestMethod;
            mForceAppServerRefresh = params.mForceAppServerRefresh;
            mDeviceId = params.mDeviceId;
            mScope = params.mScope;
            mLanguage = params.mLanguage;
            mCategories = params.mCategories;
            mRegisterWithLocation = params.mRegisterWithLocation;
            mLatitude = params.mLatitude;
            mLongitude = params.mLongitude;
            mCustomBodyParameters = params.mCustomBodyParameters;
            mProperties = params.mProperties;
            mCustomHeaders = params.mCustomHeaders;
            mRetryCount = params.mRetryCount;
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

        public Builder setForceAppServerRefresh(boolean forceAppServerRefresh) {
            mForceAppServerRefresh = forceAppServerRefresh;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            mDeviceId = deviceId;
            return this;
        }

        public Builder setScope(String scope) {
            mScope = scope;
            return this;
        }

        public Builder setLanguage(String language) {
            mLanguage = language;
            return this;
        }

        /**
         * Null or empty categories are ignored, and duplicates collapse because the categories are
         * kept in a set.
         */
        public Builder addCategory(String category) {
            if (!TextUtils.isEmpty(category)) {
                ensureCategories();
                mCategories.add(category);
            }
            return this;
        }

        public Builder setRegisterWithLocation(boolean registerWithLocation) {
            mRegisterWithLocation = registerWithLocation;
            return this;
        }

        /**
         * The value is autoboxed into the Double field, so any call, even with 0.0, marks the
         * latitude as set.
         */
        public Builder setLatitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            mRetryCount = retryCount;
            return this;
        }

        /**
         * Null keys are ignored, but null values are kept and passed on to the body map.
         */
        public Builder addCustomBodyParameter(String key, Object value) {
            if (key != null) {
                ensureCustomBodyParameters();
                mCustomBodyParameters.put(key, value);
            }
            return this;
        }

        public Builder addProperty(String key, String value) {
            if (key != null) {
                ensureProperties();
                mProperties.put(key, value);
            }
            return this;
        }

        /**
         * Merges into any properties already added, and a later entry wins when keys are equal.
         */
        public Builder addProperties(Map<String, String> properties) {
            if (properties != null) {
                ensureProperties();
                mProperties.putAll(properties);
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
         * Package-private, so only code in this package can set the token; RegisterCall and
         * ResetBadgeCall set it from Firebase.
         */
        Builder setToken(String token) {
            mToken = token;
            return this;
        }

        /**
         * Collections are created lazily. An instance built without any adds holds null, which
         * getPostBody and getRequestHeaders treat as absent.
         */
        private void ensureCustomBodyParameters() {
            if (mCustomBodyParameters == null) {
                mCustomBodyParameters = new HashMap<>(4);
            }
        }

        private void ensureProperties() {
            if (mProperties == null) {
                mProperties = new HashMap<>(4);
            }
        }

        private void ensureCustomHeaders() {
            if (mCustomHeaders == null) {
                mCustomHeaders = new HashMap<>(4);
            }
        }

        private void ensureCategories() {
            if (mCategories == null) {
                mCategories = new HashSet<>(4);
            }
        }

        public RegisterParams build() {
            return new RegisterParams(this);
        }

    }

}
