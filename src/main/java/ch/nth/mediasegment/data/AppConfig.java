/*
 * Static, non-instantiable access point to one shared AppConfigFacade typed to PlistConfig: setup
 * gives it a URL, request fetches with a listener, and get returns the loaded config.
 */
package ch.nth.mediasegment.data;

import ch.nth.android.simpleplist.task.AppConfigFacade;
import ch.nth.networking.hauler.Listener;

public class AppConfig {
    private static final AppConfigFacade<PlistConfig> sConfigFacade = new AppConfigFacade<>(PlistConfig.class);

    private AppConfig() {
    }

    public static void setup(String url) {
        sConfigFacade.setup(url);
    }

    public static int request(Listener<PlistConfig> listener) {
        return sConfigFacade.request(listener);
    }

    public static PlistConfig get() {
        return sConfigFacade.get();
    }
}
