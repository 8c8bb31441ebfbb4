/*
 * Exposes one shared AppConfigFacade for Config through static methods. The facade is built
 * against the bundled plist/mas-config.plist asset, and callers can give it a remote URL through
 * setup and then read the config with get or request.
 */
package ch.nth.mas;

import android.content.Context;

import ch.nth.android.simpleplist.task.AppConfigFacade;
import ch.nth.networking.hauler.Listener;

public class MasConfig {
    private static final AppConfigFacade<Config> sConfigFacade = new AppConfigFacade<Config>(Config.class) {
        {
            setup(null);
        }

        @Override
        protected String getAssetsFilePath() {
            return "plist/mas-config.plist";
        }
    };

    private MasConfig(){
        // prevents from initializing
    }

    public static Config get(){
        return sConfigFacade.get();
    }

    public static int request(Listener<Config> listener){
        return sConfigFacade.request(listener);
    }

    public static void setup(Context context, String configUrl){
        sConfigFacade.setup(configUrl);
    }
}
