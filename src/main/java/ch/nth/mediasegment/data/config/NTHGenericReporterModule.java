/*
 * Holds the reporter module's two optional plist settings, the recipient mail address and the
 * Android banner key, and hands them on as screen arguments.
 */
package ch.nth.mediasegment.data.config;

import android.os.Bundle;

import ch.nth.mediasegment.data.base.ModuleAbstract;
import ch.nth.simpleplist.annotation.Property;

/**
 * Settings for the reporter: where the reports are mailed, and its banner.
 */
public class NTHGenericReporterModule extends ModuleAbstract {
    @Property(name = "recipient_mail_address", required = false)
    private String recipientMailAddress;
    @Property(name = "banner_key_android", required = false)
    private String bannerKey;

    public String getRecipientMailAddress() {
        return recipientMailAddress;
    }

    public String getBannerKey() {
        return bannerKey;
    }

    /**
     * The arguments of ReporterFragment.newInstance.
     */
    @Override
    public Bundle generateIntentBundle() {
        Bundle bundle = new Bundle();
        // The bundle keys differ from the plist names. A setting missing from the plist is still
        // put into the bundle, as a null string.
        bundle.putString("emailTo", getRecipientMailAddress());
        bundle.putString("banner_key", getBannerKey());
        return bundle;
    }
}
