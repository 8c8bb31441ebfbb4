/*
 * Runs the app's main screen: a navigation drawer plus a content container whose fragment is
 * swapped when a drawer entry is selected. Drawer entries come from the modules present in
 * AppConfig, and news categories are added once they load asynchronously. onCreate reads the push
 * extras and builds an empty drawer; fetchSettings then sets up push registration and either
 * requests categories or falls back to a drawer without categories and a refresh action. A
 * selection is dispatched by its title: news, reporter, weather and impressum show fragments,
 * while bookmarks and settings start separate activities. When categories first arrive, the first
 * category opens, and an article named by the intent is looked up and opened.
 */
package ch.nth.mediasegment.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.nth.android.fcm.FcmApi;
import ch.nth.mediasegment.App;
import ch.nth.mediasegment.R;
import ch.nth.mediasegment.data.AppConfig;
import ch.nth.mediasegment.data.config.NTHGenericImpressumModule;
import ch.nth.mediasegment.data.config.NTHGenericNewsModule;
import ch.nth.mediasegment.data.config.NTHGenericReporterModule;
import ch.nth.mediasegment.data.config.NTHGenericWeatherModule;
import ch.nth.mediasegment.fcm.FcmService;
import ch.nth.mediasegment.fragments.WebViewFragment;
import ch.nth.mediasegment.navigation.MenuItems;
import ch.nth.mediasegment.navigation.NavigationDrawerAdapter;
import ch.nth.mediasegment.navigation.NavigationItem;
import ch.nth.mediasegment.settings.SettingsActivity;
import ch.nth.mediasegment.utils.Utils;
import ch.nth.news.layout4.activities.NewsItemDetailsActivity;
import ch.nth.news.layout4.fragments.NewsChannelFragment;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.reporter.layout4.ReporterFragment;
import ch.nth.weather.layout2.fragments.WeatherMainFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.LinkedList;
import java.util.List;

public class MainActivity extends ActionBarActivity {
    /**
     * These extras come from a notification; when both are present, openNewsDetailsFromPush opens
     * the matching article once categories have loaded.
     */
    public static final String EXTRA_CATEGORY_TITLE = "category_title";
    public static final String EXTRA_NEWS_ITEM_LINK = "news_item_link";

    private static final String TAG = MainActivity.class.getSimpleName();

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private Handler mHandler = new Handler();
    private NavigationDrawerAdapter mNavigationDrawerAdapter;
    /**
     * Backs the drawer adapter, so its indexes are the ListView positions used by
     * selectNavigationItem; whenever the drawer is rebuilt, this list is replaced with a new one.
     */
    private List<NavigationItem> mNavigationList = new LinkedList<>();

    /**
     * Position of the entry whose fragment is currently shown; bookmarks and settings re-check it,
     * because launching an activity leaves the content unchanged.
     */
    private int mOldPosition = 0;

    /**
     * Set on the first non-empty category result, so later onSuccess callbacks cannot rebuild the
     * drawer or reopen the first category.
     */
    private boolean mAreMenuCategoriesLoaded;
    /**
     * True while the drawer is shown without categories; onPrepareOptionsMenu then adds the
     * refresh action.
     */
    private boolean mShowRefreshMenu;

    private String mCategoryTitle;
    private String mNewsItemLink;

    private Tracker mTracker;

    private static final int MY_PERMISSIONS_REQUEST_READ_LOCATION = 23;

    private SharedPreferences prefs;
    /**
     * Preference key holding the epoch-millisecond time after which checkAndOpenDialogs may run
     * again.
     */
    private static final String PREF_CHECK_TIME ="checkTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The extras must be read before fetchSettings starts the category request, because that
        // request's callback uses them to open a pushed article.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mCategoryTitle = b.getString(EXTRA_CATEGORY_TITLE);
            mNewsItemLink = b.getString(EXTRA_NEWS_ITEM_LINK);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }

        setupNavigationDrawer();

        fetchSettings();

        initialiseAnalytics();

        // prefs is set only here, after fetchSettings, so fetchSettings reads its own
        // SharedPreferences instance; checkAndOpenDialogs must stay below this line because it
        // uses prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        checkAndOpenDialogs();
    }

    private void initialiseAnalytics() {
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Reports the event string as a screen view; nothing is sent when the tracker is missing or
     * the string is empty.
     */
    private void logEvent(String event) {
        if (mTracker != null && !TextUtils.isEmpty(event)) {
            mTracker.setScreenName(event);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Runs once the current time passes the stored time: it may request location, may offer push,
     * and then stores now plus one week. Example: a run at time T makes the next run happen on the
     * first onCreate after T + 604,800,000 ms.
     */
    private void checkAndOpenDialogs() {
        long timeToInvoke = Utils.readFromPreferenceLong(this, PREF_CHECK_TIME);
        long nowTime = System.currentTimeMillis();
        if(nowTime > timeToInvoke){
            checkPermissionsAndRequest();
            // Here a missing preference counts as off, so the dialog is offered; fetchSettings
            // instead treats a missing preference as on and registers for push.
            if(!prefs.getBoolean(getString(R.string.key_pref_breaking_news_notifications), false)){
                openPushDialog();
            }
            Utils.saveToPreferences(this, PREF_CHECK_TIME, calculateNextCheck());
        }
    }

    private long calculateNextCheck() {
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, computed as a long.
        long aWeek = 7 * 24 * 60 * 60 * 1000L;
        return (System.currentTimeMillis() + aWeek);
    }

    private void checkPermissionsAndRequest() {
        // Asks only when coarse location is not yet granted, using request code 23.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.ACCESS_COARSE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
                    MY_PERMISSIONS_REQUEST_READ_LOCATION);
        }
    }

    private void openPushDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.push_message);
        // OK registers with FCM and stores true, and Cancel stores false; dismissing the dialog
        // any other way leaves the preference as it was.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FcmApi.register();
                pushOptionSelected(true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pushOptionSelected(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void pushOptionSelected(boolean pushSelected) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getString(R.string.key_pref_breaking_news_notifications), pushSelected);
        editor.apply();
    }

    /**
     * Does not call super, so nothing is written to the outgoing bundle, fragment state included.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The drawer toggle invalidates the menu on every open and close, so this runs often; the
        // refresh menu is inflated only while mShowRefreshMenu is set.
        if (mShowRefreshMenu) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
            return true;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void setupNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navigation_drawer_list);

        // The adapter starts with the empty list; the real entries arrive later through
        // changeData.
        mNavigationDrawerAdapter = new NavigationDrawerAdapter(this,
                R.layout.navigation_drawer_item, R.layout.navigation_drawer_header,
                mNavigationList);
        mDrawerList.setAdapter(mNavigationDrawerAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            // Invalidating on open and on close makes onPrepareOptionsMenu run again.
            public void onDrawerClosed(View view) {
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);
            }

            public void onDrawerOpened(View drawerView) {
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void fetchSettings() {
        showProgress();

        // Push is set up only when the common config has both a non-empty API key and a non-empty
        // base URL; otherwise no registration happens here.
        if(AppConfig.get() != null &&
            AppConfig.get().getCommon() != null &&
                !TextUtils.isEmpty(AppConfig.get().getCommon().getPushApiKey()) &&
                !TextUtils.isEmpty(AppConfig.get().getCommon().getPushBaseUrl())){

            String appServerBaseUrl = AppConfig.get().getCommon().getPushBaseUrl();
            String appServerApiKey = AppConfig.get().getCommon().getPushApiKey();

            FcmApi.setFcmServiceClass(FcmService.class);
            FcmApi.setAppServerInfo(appServerBaseUrl, appServerApiKey);

            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // Defaults to true, so a user who has never answered the push dialog is registered.
            boolean isPushEnabled = sharedPreferences.getBoolean(
                    getString(R.string.key_pref_breaking_news_notifications), true);
            if(isPushEnabled){
                FcmApi.register();
            }
        }

        // With a news module, the drawer is filled asynchronously by getNewsCategories; without
        // one, it is filled at once without categories.
        NTHGenericNewsModule newsModule = AppConfig.get().getGenericNewsModule();
        if (newsModule != null) {
            getNewsCategories();
        } else {
            initDrawerWithoutCategories();
        }
    }

    /**
     * Builds the drawer from the other modules only and checks position 0, but never calls
     * selectNavigationItem, so no content fragment is shown and the refresh action is offered
     * instead.
     */
    private void initDrawerWithoutCategories() {
        mNavigationList = createNavigationObjects(null);
        mNavigationDrawerAdapter.changeData(mNavigationList);
        mDrawerList.setSelection(0);
        mDrawerList.setItemChecked(0, true);

        showRefreshMenuAndWarn();
    }

    /**
     * Invalidating makes onPrepareOptionsMenu add the refresh item; pressing it clears the flag
     * and calls fetchSettings again.
     */
    private void showRefreshMenuAndWarn() {
        mShowRefreshMenu = true;
        invalidateOptionsMenu();
    }

    private void getNewsCategories() {
        ((App) getApplication()).getNewsProvider(MenuItems.NEWS.name())
                .getCategories(new Response<List<? extends NewsCategory>>() {
                    @Override
                    public void onSuccess(List<? extends NewsCategory> data) {
                        dismissProgress();

                        // dismissProgress runs first, so a repeated callback still clears progress
                        // before it is ignored.
                        if (mAreMenuCategoriesLoaded) {
                            return;
                        }

                        if (data != null && !data.isEmpty()) {
                            mAreMenuCategoriesLoaded = true;
                            // Position 0 is the categories header, so the first category sits at
                            // position 1; performItemClick goes through DrawerItemClickListener
                            // into selectNavigationItem(1) and shows that category.
                            mNavigationList = createNavigationObjects((List<NewsCategory>) data);
                            mNavigationDrawerAdapter.changeData(mNavigationList);
                            mDrawerList.setSelection(1);
                            mDrawerList.setItemChecked(1, true);
                            mDrawerList.performItemClick(mDrawerList.getSelectedView(), 1,
                                    data.get(0).getId());
                            // Called only after the drawer holds the categories, because the
                            // pushed category is found by its title in mNavigationList.
                            openNewsDetailsFromPush();
                        } else {
                            // A null or empty category list is handled the same way as a missing
                            // news module.
                            initDrawerWithoutCategories();
                            Log.e(TAG, "No categories!");
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        dismissProgress();
                        initDrawerWithoutCategories();
                        Log.e(TAG, "Error: " + error.toString());
                    }
                });
    }

    /**
     * The order of additions sets the drawer positions: optional header and categories, then
     * reporter, bookmarks, weather, impressum and settings. Example: three categories with
     * reporter and weather but no impressum give 0 header, 1–3 categories, 4 reporter, 5
     * bookmarks, 6 weather, 7 settings.
     */
    private List<NavigationItem> createNavigationObjects(List<NewsCategory> categories) {
        List<NavigationItem> navigationList = new LinkedList<>();

        // The header and categories are added only when a news module exists and the list is
        // non-empty; with null, as passed by initDrawerWithoutCategories, the header is left out
        // too.
        if (AppConfig.get().getGenericNewsModule() != null && categories != null && !categories.isEmpty()) {
            navigationList.add(new NavigationItem(getString(R.string.menu_news_categories),
                    R.drawable.bg_menu_news_selector, true));

            for (NewsCategory category : categories) {
                navigationList.add(new NavigationItem(category.getTitle(), 0, category.getId()));
            }
        }

        if (AppConfig.get().getGenericReporterModule() != null) {
            navigationList.add(new NavigationItem(getString(R.string.menu_reporter),
                    R.drawable.bg_menu_reporter_selector, false));
        }

        navigationList.add(new NavigationItem(getString(R.string.menu_bookmarks),
                R.drawable.bg_menu_favorites_selector, false));

        if (AppConfig.get().getGenericWeatherModule() != null) {
            navigationList.add(new NavigationItem(getString(R.string.menu_weather),
                    R.drawable.bg_menu_weather_selector, false));
        }

        if (AppConfig.get().getGenericImpressumModule() != null) {
            navigationList.add(new NavigationItem(getString(R.string.menu_impressum),
                    R.drawable.bg_menu_info_selector, false));
        }

        navigationList.add(new NavigationItem(getString(R.string.menu_settings),
                R.drawable.bg_menu_settings_selector, false));

        return navigationList;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectNavigationItem(position);
        }
    }

    /**
     * Limits the interactive banner to the first news channel opened by this activity instance.
     */
    private boolean mInteractiveBannerShown;

    /**
     * Dispatches by comparing the entry's title, ignoring case, with the menu string resources;
     * the categories header and empty titles do nothing. A fragment is built for news, reporter,
     * weather or impressum, while bookmarks and settings start activities and move the check mark
     * back to mOldPosition.
     */
    private void selectNavigationItem(final int position) {
        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);

        final String title = mNavigationList.get(position).getTitle();

        final long categoryId = mNavigationList.get(position).getId();

        Fragment fragment = null;

        if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase(getString(R.string.menu_news_categories))) {
            // A news channel is built for any entry whose id is not -1; the title checks below
            // still run afterwards.
            if (categoryId != -1) {
                logEvent("news");
                NTHGenericNewsModule newsModule = AppConfig.get().getGenericNewsModule();
                // True only on the first news selection; from then on the flag keeps the banner
                // off.
                newsModule.setShowInteractiveBanner(!mInteractiveBannerShown);
                if (!mInteractiveBannerShown) {
                    mInteractiveBannerShown = true;
                }
                // The config is rebuilt on each selection from the module's bundle plus the common
                // date format.
                Config config = Config.fromBundle(newsModule.generateIntentBundle());
                config.setDateFormat(AppConfig.get().getCommon().getDateFormat());
                fragment = NewsChannelFragment.newInstance(title, categoryId, config);
            }

            if (title.equalsIgnoreCase(getString(R.string.menu_reporter))) {
                logEvent("reporter");
                NTHGenericReporterModule reporterModule = AppConfig.get().getGenericReporterModule();
                if (reporterModule != null) {
                    fragment = ReporterFragment.newInstance(reporterModule
                            .getRecipientMailAddress(), reporterModule.getBannerKey());
                }
            }

            if (title.equalsIgnoreCase(getString(R.string.menu_bookmarks))) {
                logEvent("bookmarks");
                // The content does not change, so the check mark returns to the entry that is
                // still shown.
                mDrawerList.setItemChecked(mOldPosition, true);

                Intent intent = new Intent(MainActivity.this, BookmarksActivity.class);
                intent.putExtra("bookmarkManagerTag", "BOOKMARKS_L4");
                intent.putExtra("bookmarkLayoutId", R.layout.news_ly4_list_item);
                intent.putExtra("bookmarkLayoutNumber", 4);
                NTHGenericNewsModule newsModule = AppConfig.get().getGenericNewsModule();
                // Without a news module, Config.fromBundle receives null.
                Config config = Config.fromBundle(newsModule != null ? newsModule.generateIntentBundle() : null);
                config.setDateFormat(AppConfig.get().getCommon().getDateFormat());
                intent.putExtras(config.toBundle());
                startActivity(intent);
                mDrawerLayout.closeDrawers();
            } else {
                if (title.equalsIgnoreCase(getString(R.string.menu_weather))) {
                    logEvent("weather");
                    NTHGenericWeatherModule weatherModule =
                            AppConfig.get().getGenericWeatherModule();
                    if (weatherModule != null) {
                        weatherModule.setDateFormat(AppConfig.get().getCommon().getDateFormat());
                        fragment = WeatherMainFragment.newInstance(title, ch.nth.weather.layout2.config.Config.fromBundle
                                (weatherModule.generateIntentBundle()));
                    }
                }

                if (title.equalsIgnoreCase(getString(R.string.menu_impressum))) {
                    logEvent("impressum");
                    NTHGenericImpressumModule impressumModule =
                            AppConfig.get().getGenericImpressumModule();
                    if (impressumModule != null) {
                        fragment = WebViewFragment.newInstance(impressumModule.getMainUrl());
                    }
                }

                if (title.equalsIgnoreCase(getString(R.string.menu_settings))) {
                    logEvent("settings");
                    mDrawerList.setItemChecked(mOldPosition, true);

                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    mDrawerLayout.closeDrawers();
                } else {
                    // mOldPosition changes only when a fragment is actually shown. The drawer
                    // starts closing at once, and the fragment swap and title change run 400 ms
                    // later on the main handler.
                    if (fragment != null) {
                        mOldPosition = position;

                        final Fragment selectedFragment = fragment;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFragment(selectedFragment);
                                getSupportActionBar().setTitle(title);
                            }
                        }, 400);
                    }
                    mDrawerLayout.closeDrawers();
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle indicator in line with the drawer's current open or closed state once
        // creation has finished.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toggle handles the home button to open or close the drawer, so its check must come
        // first.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (itemId == R.id.menu_refresh) {
            // Hides the refresh item before retrying; a failed retry brings it back through
            // initDrawerWithoutCategories.
            mShowRefreshMenu = false;
            invalidateOptionsMenu();

            fetchSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The commit is posted to a later message-loop pass rather than run inline. It may come after
     * the activity stopped (a pushed article opens over it before the delayed swap), so state loss
     * is allowed.
     */
    private void showFragment(final Fragment f) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // replace removes whatever fragment is in main_container, fading the old one out
                // and the new one in.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.main_container, f)
                        .commitAllowingStateLoss();
            }
        });
    }

    private void dismissProgress() {
    }

    private void showProgress() {
    }

    private void openNewsDetailsFromPush() {
        // Needs both push extras, so an ordinary launch without them returns here.
        if (TextUtils.isEmpty(mCategoryTitle) || TextUtils.isEmpty(mNewsItemLink)
                || mNavigationList == null || AppConfig.get() == null) {
            return;
        }

        int selectedIndex = -1;
        // Takes the first drawer entry whose title equals the pushed category title, ignoring
        // case.
        for (int i = 0; i < mNavigationList.size(); i++) {
            NavigationItem c = mNavigationList.get(i);
            if (c != null && c.getTitle().equalsIgnoreCase(mCategoryTitle)) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex != -1) {
            // Selecting the entry shows that category's channel after the 400 ms delay, while its
            // items are fetched for the article lookup.
            selectNavigationItem(selectedIndex);
            final long categoryId = mNavigationList.get(selectedIndex).getId();

            NTHGenericNewsModule newsModule = AppConfig.get().getGenericNewsModule();
            final Config config = Config.fromBundle(newsModule.generateIntentBundle());
            config.setDateFormat(AppConfig.get().getCommon().getDateFormat());

            final String providerTag  = MenuItems.NEWS.name();
            NewsProvider provider = ((App) getApplication())
                    .getNewsProvider(providerTag);
            if (provider == null) {
                Log.w(TAG, "News provider is null in " + TAG);
                return;
            }
            provider.getItemsForCategoryId(categoryId, true, false, new Response<List<? extends NewsItem>>() {
                @Override
                public void onSuccess(List<? extends NewsItem> data) {
                    NewsItem foundNewsItem = null;
                    for (NewsItem ni : data) {
                        // Articles are matched by link, ignoring case; when none matches, nothing
                        // is opened.
                        if (mNewsItemLink.equalsIgnoreCase(ni.getLink())) {
                            foundNewsItem = ni;
                            break;
                        }
                    }

                    try {
                        if (foundNewsItem != null && !mOpenedNewsDetailsFromPush) {

                            mOpenedNewsDetailsFromPush = true;

                            Intent intent = new Intent(MainActivity.this, NewsItemDetailsActivity.class);
                            intent.putExtra("providerTag", providerTag);
                            intent.putExtra("category_id", categoryId);
                            intent.putExtra("itemID", foundNewsItem.getId());
                            intent.putExtras(config.toBundle());
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Activity not found");
                    }
                }

                @Override
                public void onError(Object error) {

                }
            });
        }
    }

    /**
     * Set when the pushed article's details are started; later results are ignored, so the article
     * opens at most once per activity instance.
     */
    private boolean mOpenedNewsDetailsFromPush = false;

}
