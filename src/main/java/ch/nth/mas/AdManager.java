/*
 * Loads and caches the ad configuration for each application id, and picks an ad from it by
 * weight. fetchConfig keeps the held configuration for one hour after the last successful fetch,
 * whose time is stored in shared preferences. After that hour it fetches again from the config
 * URL, or uses the default configuration when no URL is set. Ads are sorted by priority before the
 * success callback. getAd dereferences the configuration and its ad list, so it expects a
 * fetchConfig that has already succeeded.
 */
package ch.nth.mas;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import ch.nth.networking.hauler.Listener;
import ch.nth.networking.hauler.Result;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class AdManager {
	
	private static final String TAG = AdManager.class.getSimpleName();
	
	private static final String PREFS_MAS = "prefs_mas";
	
	private static final String PREF_CONFIG_TIME = "config_time";
	
	private static final long CONFIG_EXPIRE_TIMEOUT = 1000 * 60 * 60;   //1 hour
	
	/**
	 * Keyed by app id; HashMap accepts a null key, so views without an app id share one manager.
	 */
	private static final Map<String, AdManager> sInstances = new HashMap<>();
	
	interface Callback<T> {
		void onSuccess(T data);
		void onError(Object error);
	}
	
	private Context context;
	
	private String configUrl;
	
	private Config configuration;
	
	public static AdManager getInstance(Context context, String appId) {
		if (!sInstances.containsKey(appId)) {
			sInstances.put(appId, new AdManager(context));
		}
		return sInstances.get(appId);
	}
	
	private AdManager(Context context) {
		// Keeps the application context, so a manager held in the static map does not keep an
		// activity alive.
		this.context = context.getApplicationContext();
		this.configuration = MasConfig.get();
	}
	
	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}
	
	public void fetchConfig(final Callback<Config> callback) {
		if (context != null) {
			final SharedPreferences masPrefs = context.getSharedPreferences(PREFS_MAS, Context.MODE_PRIVATE);
			long configTime = masPrefs.getLong(getConfigTimeKey(), -1);
			
			// A stored time of -1 puts the threshold at 3,599,999 ms, so the first run always
			// fetches. Otherwise the cache expires one hour after the stored time.
			if (configuration == null || (System.currentTimeMillis() >= (CONFIG_EXPIRE_TIMEOUT + configTime))) {
				if (!TextUtils.isEmpty(configUrl)) {
					MasConfig.setup(context, configUrl);
					MasConfig.request(new Listener<Config>() {
						@Override
						public void onResult(Result<Config> result) {
							if (result.isSuccess()) {
								configuration = result.getData();
								
								// The timestamp is saved even when the result carries no data,
								// which then gets reported as an error below.
								masPrefs.edit().putLong(getConfigTimeKey(), System.currentTimeMillis()).apply();
								
								Log.d(TAG, "Server configuration loaded");
								
								if (configuration == null) {
									callback.onError("Configuration is not valid");
								} else if (configuration.getAds() == null) {
									callback.onError("No ads");
								} else {
									Collections.sort(configuration.getAds(), Config.adsComparator);
									callback.onSuccess(configuration);
								}
							} else {
								// The default becomes the cached configuration and is reported.
								configuration = Config.getDefaultConfiguration();
								callback.onSuccess(configuration);
							}
						}
					});
					// The listener delivers the callback itself, so the shared checks below are
					// skipped.
					return;
				} else {
					configuration = Config.getDefaultConfiguration();
					Log.d(TAG, "Default configuration loaded");
				}
			} else {
				Log.d(TAG, "Configuration loaded from cache");
			}
			
			if (configuration == null) {
				callback.onError("Configuration is not valid");
			} else if (configuration.getAds() == null) {
				callback.onError("No ads");
			} else {
				Collections.sort(configuration.getAds(), Config.adsComparator);
				callback.onSuccess(configuration);
			}
		}
	}
	
	private String getConfigTimeKey() {
		// One timestamp per config URL, as config_time_ followed by the URL's hashCode; a null URL
		// uses the bare config_time key.
		return PREF_CONFIG_TIME + (configUrl == null ? "" : "_" + configUrl.hashCode());
	}
	
	public Config.Ad getAd() {
		Random rand = new Random();
		// A zero weight counts as 1, as in getTotalWeight. With weights 3 and 1 the total is 4: a
		// draw in [0, 3] picks the first ad and a draw in (3, 4) picks the second.
		double randomWeight = rand.nextDouble() * configuration.getTotalWeight();
		double randomAdWeight = 0;
		
		Config.Ad currentAd = null;
		for (Config.Ad ad : configuration.getAds()) {
			currentAd = ad;
			int weight = ad.getWeight();
			if (weight == 0) {
				weight = 1;
			}
			randomAdWeight += weight;
			if (randomAdWeight >= randomWeight) {
				break;
			}
		}
		// Null only when the ad list is empty.
		return currentAd;
	}
	
	public Config getConfiguration() {
		return configuration;
	}
}
