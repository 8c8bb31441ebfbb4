/*
 * Application object that sets up the shared context, the app language and the remote AppConfig at
 * startup. It also acts as the factory the news and weather libraries use for their providers and
 * bookmark manager. The provider getters read AppConfig.get(), so they depend on onCreate having
 * run setup. A Google Analytics tracker is created lazily on first request.
 */
package ch.nth.mediasegment;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.mediasegment.data.AppConfig;
import ch.nth.mediasegment.utils.AppLanguage;
import ch.nth.news.lib.NewsApp;
import ch.nth.news.lib.data.NewsBookmarkManager;
import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.bookmark.NewsLocalBookmarkManager;
import ch.nth.news.lib.data.nthrss.NewsNthRssProvider;
import ch.nth.weather.lib.WeatherApp;
import ch.nth.weather.lib.data.WeatherProvider;
import ch.nth.weather.lib.data.weather.WeatherNthRssProvider;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application implements NewsApp, WeatherApp {
    /**
     * Fixed tag, so every bookmark manager request shares one local store whatever extra is
     * passed.
     */
    private static final String BOOKMARKS_TAG = "BOOKMARKS_L4";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.set(this);

        AppLanguage.checkAndChangeAppLanguage(this, getString(R.string.app_language_code));

        // Must run before any provider getter, since those read AppConfig.get().
        AppConfig.setup(getString(R.string.config_url));
    }

    @Override
    public NewsProvider getNewsProvider(String extra) {
        NewsNthRssProvider newsProvider = NewsNthRssProvider.getInstance(this, extra);

        // The channels URL is overridden only when the config has a generic news module; otherwise
        // the provider keeps its own URL.
        if (AppConfig.get().getGenericNewsModule() != null) {
            newsProvider.setChannelsUrl(AppConfig.get().getGenericNewsModule().getMainUrl());
        }

        return newsProvider;
    }

    @Override
    public NewsBookmarkManager getNewsBookmarkManager(String extra) {
        // The extra argument is ignored here.
        return NewsLocalBookmarkManager.getInstance(this, BOOKMARKS_TAG);
    }

    @Override
    public WeatherProvider getWeatherProvider(String extra) {
        WeatherNthRssProvider weatherProvider = WeatherNthRssProvider.getInstance(this, extra);

        // Same pattern as news: the cities URL comes from the config only if a weather module is
        // present.
        if (AppConfig.get().getGenericWeatherModule() != null) {
            weatherProvider.setCitiesUrl(AppConfig.get().getGenericWeatherModule().getMainUrl());
        }

        return weatherProvider;
    }

    private Tracker mTracker;

    /**
     * Synchronized so that concurrent first calls create just one tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableExceptionReporting(true);
        }

        return mTracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before any startup code
        // needs classes from secondary dex files.
        MultiDex.install(this);
    }
}
