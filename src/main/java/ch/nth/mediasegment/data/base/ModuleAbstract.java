package ch.nth.mediasegment.data.base;

import android.os.Bundle;

import ch.nth.simpleplist.annotation.Property;

/**
 * A module of the config plist. Its presence turns its drawer entry on; main_url is the address
 * of its content.
 */
public abstract class ModuleAbstract {
    @Property(name = "main_url", required = false)
    private String mainUrl;

    public String getMainUrl() {
        return mainUrl;
    }

    /**
     * The module's settings as the extras of the screen that shows it.
     */
    public abstract Bundle generateIntentBundle();
}
