/*
 * Plist-mapped shared settings: analytics app id, date format, splash banner key and the push base
 * URL and key. Every key is optional, so any getter returns null when its entry is absent.
 */
package ch.nth.mediasegment.data.config;

import ch.nth.simpleplist.annotation.Property;

public class Common {
    @Property(name = "flurry_app_id_android", required = false)
    private String flurryAppId;
    /**
     * A format pattern string; the news module keeps its own settable copy rather than reading
     * this one.
     */
    @Property(name = "date_format", required = false)
    private String dateFormat;
    @Property(name = "splash_banner_key_android", required = false)
    private String splashBannerKey;
    @Property(name = "push_base_url", required = false)
    private String pushBaseUrl;
    @Property(name = "push_apikey_android", required = false)
    private String pushApiKey;

    public String getFlurryAppId() {
        return flurryAppId;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getSplashBannerKey() {
        return splashBannerKey;
    }

    public String getPushBaseUrl() {
        return pushBaseUrl;
    }

    public String getPushApiKey() {
        return pushApiKey;
    }
}
