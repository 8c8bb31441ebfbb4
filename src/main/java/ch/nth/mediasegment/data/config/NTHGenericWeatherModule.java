package ch.nth.mediasegment.data.config;

import android.os.Bundle;

import ch.nth.mediasegment.data.base.ModuleAbstract;
import ch.nth.mediasegment.utils.Utils;
import ch.nth.simpleplist.annotation.Property;

/**
 * Settings for the weather module, flattened by generateIntentBundle into the extras that the
 * weather layout2 Config reads.
 */
public class NTHGenericWeatherModule extends ModuleAbstract {
    @Property(name = "banner_key_android", required = false)
    private String bannerKey;
    @Property(name = "background_image_url_format", required = false)
    private String backgroundImageUrlFormat;
    /**
     * Milliseconds, kept as a String like the news counts.
     */
    @Property(name = "background_animation_speed", required = false)
    private String backgroundAnimationSpeed;
    /**
     * Not in the plist: taken from Common by the caller.
     */
    private String dateFormat;

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public Bundle generateIntentBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("date_format", dateFormat);
        bundle.putString("banner_key", bannerKey);
        bundle.putString("background_image_url_format", backgroundImageUrlFormat);
        bundle.putInt("background_animation_speed", Utils.getIntValue(backgroundAnimationSpeed));
        return bundle;
    }
}
