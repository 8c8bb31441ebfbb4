/*
 * Defines shared string key constants for a provider tag, category id, date format, background
 * image URL format and background animation speed.
 */
package ch.nth.weather.lib.util;

public class Extras {


    public static final String EXTRA_PROVIDER_TAG = "providerTag";
    public static final String EXTRA_CATEGORY_ID = "cityID";
    public static final String EXTRA_DATE_FORMAT = "dateFormat";
    public static final String EXTRA_BACKGROUND_IMAGE_URL_FORMAT = "backgroundImageUrlFormat";
    public static final String EXTRA_BACKGROUND_ANIMATION_SPEED = "backgroundAnimationSpeed";


}
