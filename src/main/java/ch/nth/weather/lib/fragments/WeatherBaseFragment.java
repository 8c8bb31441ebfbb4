package ch.nth.weather.lib.fragments;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ch.nth.weather.lib.WeatherApp;
import ch.nth.weather.lib.data.WeatherProvider;
import ch.nth.weather.lib.util.WeatherModuleTranslations;

/**
 * Core Weather Ui Module Fragment
 *
 * All Weather Ui Module fragments should extend from this, so that Provider logic can be applied.
 * If no provider was set, it is taken from the WeatherApp instance, if there is one.
 *
 */
public class WeatherBaseFragment extends Fragment {

    private WeatherProvider mProvider;
    private String mProviderTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The tag selects which provider WeatherApp returns. It stays null when there are no
            // arguments.
            mProviderTag = args.getString("providerTag");
        }

       // A provider passed to setProvider before onCreate takes priority over the one from
       // WeatherApp.
       if (mProvider == null) {
            if (getActivity() != null) {
                Application app = getActivity().getApplication();
                if (app instanceof WeatherApp) {
                    mProvider = ((WeatherApp) app).getWeatherProvider(mProviderTag);
                }
            }
        }
    }

    /**
     * Call this before onCreate to skip the lookup from WeatherApp.
     */
    public void setProvider(WeatherProvider provider) {
        mProvider = provider;
    }

    public WeatherProvider getProvider() {
        return mProvider;
    }

    public String getProviderTag() {
        return mProviderTag;
    }

    /**
     * Looks up a translated string, setting up the translations first if needed
     */
    public String getString(String key) {
        // Translations are set up once, on the first lookup.
        if (!WeatherModuleTranslations.isPolyglotSetup()) {
            WeatherModuleTranslations.setup(getActivity());
        }

        return WeatherModuleTranslations.getString(key);
    }
}
