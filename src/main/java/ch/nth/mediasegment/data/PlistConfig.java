/*
 * Root model for a plist configuration, filled from annotations: @Property fields map top-level
 * string keys, and @Dictionary fields map named sub-dictionaries onto their module classes. Every
 * mapping is marked not required, so each getter may return null when its key is missing from the
 * plist.
 */
package ch.nth.mediasegment.data;

import ch.nth.mandatoryupdate.model.StartupAlertDictionary;
import ch.nth.mediasegment.data.config.Common;
import ch.nth.mediasegment.data.config.NTHGenericImpressumModule;
import ch.nth.mediasegment.data.config.NTHGenericNewsModule;
import ch.nth.mediasegment.data.config.NTHGenericReporterModule;
import ch.nth.mediasegment.data.config.NTHGenericWeatherModule;
import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;

public class PlistConfig {

    @Property(name = "version", required = false)
    private String version;
    @Property(name = "apikey", required = false)
    private String apikey;
    /**
     * Shared settings such as the date format; NTHGenericNewsModule does not read its dateFormat
     * from here but has its own setter.
     */
    @Dictionary(name = "Common", required = false)
    private Common common;
    /**
     * Source of the ad keys, counts and display flags that NTHGenericNewsModule packs into a
     * Bundle in generateIntentBundle.
     */
    @Dictionary(name = "NTHGenericNewsModule", required = false)
    private NTHGenericNewsModule genericNewsModule;
    @Dictionary(name = "NTHGenericReporterModule", required = false)
    private NTHGenericReporterModule genericReporterModule;
    @Dictionary(name = "NTHGenericImpressumModule", required = false)
    private NTHGenericImpressumModule genericImpressumModule;
    @Dictionary(name = "NTHGenericWeatherModule", required = false)
    private NTHGenericWeatherModule genericWeatherModule;
    @Dictionary(name = "StartupAlert", required = false)
    private StartupAlertDictionary mStartupAlert;

    public StartupAlertDictionary getStartupAlert() {
        return mStartupAlert;
    }

    public String getVersion() {
        return version;
    }

    public String getApikey() {
        return apikey;
    }

    public NTHGenericNewsModule getGenericNewsModule() {
        return genericNewsModule;
    }

    public NTHGenericImpressumModule getGenericImpressumModule() {
        return genericImpressumModule;
    }

    public NTHGenericReporterModule getGenericReporterModule() {
        return genericReporterModule;
    }

    public NTHGenericWeatherModule getGenericWeatherModule() {
        return genericWeatherModule;
    }

    public Common getCommon() {
        return common;
    }
}
