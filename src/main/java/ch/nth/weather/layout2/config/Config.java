/*
 * Carries the display settings of the weather screens and moves them in and out of an Android
 * Bundle under the four EXTRA keys. fromBundle and toBundle use the same keys and types, so a
 * Config written with toBundle reads back with the same values. The nested Builder fills one
 * instance step by step, either from individual values or from such a bundle.
 */
package ch.nth.weather.layout2.config;

import android.os.Bundle;

public class Config {

    public static final String EXTRA_DATE_FORMAT = "date_format";
    public static final String EXTRA_BANNER_KEY = "banner_key";
    public static final String EXTRA_BACKGROUND_IMAGE_URL_FORMAT = "background_image_url_format";
    public static final String EXTRA_BACKGROUND_ANIMATION_SPEED = "background_animation_speed";

    private String dateFormat;
    private String bannerKey;
    private String backgroundImageUrlFormat;
    /**
     * Defaults to 0 when never set; the details fragment treats 0 or less as unset and keeps its
     * own speed.
     */
    private int backgroundAnimationSpeed;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getBannerKey() {
        return bannerKey;
    }

    public void setBannerKey(String bannerKey) {
        this.bannerKey = bannerKey;
    }

    public String getBackgroundImageUrlFormat() {
        return backgroundImageUrlFormat;
    }

    public void setBackgroundImageUrlFormat(String backgroundImageUrlFormat) {
        this.backgroundImageUrlFormat = backgroundImageUrlFormat;
    }

    public int getBackgroundAnimationSpeed() {
        return backgroundAnimationSpeed;
    }

    public void setBackgroundAnimationSpeed(int backgroundAnimationSpeed) {
        this.backgroundAnimationSpeed = backgroundAnimationSpeed;
    }

    /**
     * A null bundle yields a Config whose strings are null and whose speed is 0. A bundle that
     * lacks a key gives the same defaults for that key, since Bundle getters return null or 0 when
     * the key is absent.
     */
    public static Config fromBundle(Bundle b) {
        Config c = new Config();
        if (b != null) {
            c.setBannerKey(b.getString(EXTRA_BANNER_KEY));
            c.setDateFormat(b.getString(EXTRA_DATE_FORMAT));
            c.setBackgroundImageUrlFormat(b.getString(EXTRA_BACKGROUND_IMAGE_URL_FORMAT));
            c.setBackgroundAnimationSpeed(b.getInt(EXTRA_BACKGROUND_ANIMATION_SPEED));
        }

        return c;
    }

    /**
     * A null config produces an empty bundle rather than failing, so fromBundle on that bundle
     * returns defaults.
     */
    public static Bundle toBundle(Config config) {
        Bundle b = new Bundle();
        if (config != null) {
            b.putString(EXTRA_BANNER_KEY, config.getBannerKey());
            b.putString(EXTRA_DATE_FORMAT, config.getDateFormat());
            b.putString(EXTRA_BACKGROUND_IMAGE_URL_FORMAT, config.getBackgroundImageUrlFormat());
            b.putInt(EXTRA_BACKGROUND_ANIMATION_SPEED, config.getBackgroundAnimationSpeed());
        }

        return b;
    }

    public Bundle toBundle() {
        return toBundle(this);
    }

    public static class Builder {

        /**
         * The single instance that every with call writes into. build hands out this same object,
         * not a copy, so with calls made after build also change the Config already returned.
         */
        private Config mConfig;

        public Builder() {
            mConfig = new Config();
        }
        
        public Builder(String bannerKey, String dateFormat) {
            mConfig = new Config();
            mConfig.setBannerKey(bannerKey);
            mConfig.setDateFormat(dateFormat);
        }

        public Builder withBannerKey(String bannerKey) {
            mConfig.setBannerKey(bannerKey);
            return this;
        }

        public Builder withDateFormat(String dateFormat) {
            mConfig.setDateFormat(dateFormat);
            return this;
        }

        public Builder withBackgroundImageUrlFormat(String backgroundImageUrlFormat) {
            mConfig.setBackgroundImageUrlFormat(backgroundImageUrlFormat);
            return this;
        }

        public Builder withBackgroundAnimationSpeed(int backgroundAnimationSpeed) {
            mConfig.setBackgroundAnimationSpeed(backgroundAnimationSpeed);
            return this;
        }

        /**
         * A null bundle discards every value set so far by replacing the instance. A non-null one
         * overwrites all four fields, setting any missing key back to null or 0.
         */
        public Builder withBundle(Bundle bundle) {
            if (bundle == null) {
                mConfig = new Config();
            } else {
                mConfig.setBannerKey(bundle.getString(EXTRA_BANNER_KEY));
                mConfig.setDateFormat(bundle.getString(EXTRA_DATE_FORMAT));
                mConfig.setBackgroundImageUrlFormat(bundle.getString(EXTRA_BACKGROUND_IMAGE_URL_FORMAT));
                mConfig.setBackgroundAnimationSpeed(bundle.getInt(EXTRA_BACKGROUND_ANIMATION_SPEED));
            }

            return this;
        }

        public Config build() {
            return mConfig;
        }
    }
}
