/*
 * Prefetches news content in the background. onStartCommand handles the clear and stop actions,
 * checks Wi-Fi when only-Wi-Fi is requested, then asks the provider chosen by the provider tag for
 * its categories and queues one ChannelDownloadable per selected category. Each completed channel,
 * including DMS categories that are marked completed without a download, leads onDownloadCompleted
 * to fetch that category's items and queue their thumbnail, image and file URLs. After each
 * completion or failure, once no jobs remain, the finish time is saved to shared preferences, and
 * onCreate reads it back. mTag is set by each start command and read by the later callbacks.
 */
package ch.nth.news.lib.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import ch.nth.downloader.DownloadService;
import ch.nth.downloader.Downloadable;
import ch.nth.news.lib.NewsApp;
import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.dms.NewsDmsCategory;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.receivers.NewsDownloadReceiver;
import ch.nth.news.lib.util.Extras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsDownloadService extends DownloadService {

    private static final String TAG = "NewsDownloadService";

    /**
     * Preferences file that holds only the last download time, so ACTION_CLEAR can wipe it whole.
     */
    private static final String PREFS_DOWNLOAD_SERVICE = "download_service";

    private static final String PREF_LAST_DOWNLOAD_TIME = "last_download_time";

    public static final String ACTION_CLEAR = "action_clear";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_START = "action_start";

    public static final String EXTRA_CATEGORIES_SELECTED = "categories_selected";

    public static final String EXTRA_ONLY_WIFI = "only_wifi";

    /**
     * Epoch (time 0) when nothing was ever recorded or after ACTION_CLEAR.
     */
    private Date mLastDownload;
    /**
     * Provider tag from the most recent start intent; completion callbacks read it later, so a
     * newer intent with another tag changes the provider used for pending completions.
     */
    private String mTag;

    @Override
    public void onCreate() {

        super.onCreate();

        // A missing key yields 0, i.e. the epoch, meaning no download recorded.
        mLastDownload = new Date(getSharedPreferences(PREFS_DOWNLOAD_SERVICE, Context.MODE_PRIVATE)
                .getLong(PREF_LAST_DOWNLOAD_TIME, 0));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The base DownloadService sees every intent before the action checks below.
        super.onStartCommand(intent, flags, startId);

        if (intent == null) {
            return START_REDELIVER_INTENT;
        }

        // Resets both the in-memory time and the whole preferences file, so the next process start
        // also reads the epoch.
        if (ACTION_CLEAR.equals(intent.getAction())) {

            mLastDownload = new Date(0);

            getSharedPreferences(PREFS_DOWNLOAD_SERVICE, Context.MODE_PRIVATE).edit().clear().apply();
            return START_REDELIVER_INTENT;
        }

        if (ACTION_STOP.equals(intent.getAction())) {
            stop();
            return START_REDELIVER_INTENT;
        }

        // Non-start intents that carry base-class download extras are left to the base class
        // alone; only ACTION_START or extra-less intents reach the category fetch below.
        if (!ACTION_START.equals(intent.getAction()) &&
            (intent.getParcelableArrayExtra("extra_downloadables") != null ||
                intent.getStringArrayListExtra("extra_urls") != null)) {

            return START_REDELIVER_INTENT;
        }

        // Stays true unless only-Wi-Fi is requested and the Wi-Fi network info is missing or not
        // connected.
        boolean wifiOk = true;

        final boolean requireWifi = intent.getBooleanExtra(EXTRA_ONLY_WIFI, false);

        if (requireWifi) {

            final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo wifiNI = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifiNI == null) {

                wifiOk = false;
            } else {

                final boolean isConnected = wifiNI.isConnected();

                if (!isConnected) {

                    wifiOk = false;
                }
            }
        }

        // A null list means no filtering: every category returned by the provider is downloaded.
        final ArrayList<String> categoriesSelected = intent.getStringArrayListExtra(EXTRA_CATEGORIES_SELECTED);

        mTag = intent.getStringExtra(Extras.EXTRA_PROVIDER_TAG);

        if (wifiOk) {

            Application app = getApplication();

            if (app instanceof NewsApp) {

                NewsProvider provider = ((NewsApp) app).getNewsProvider(mTag);

                provider.getCategories(false, false, new Response<List<? extends NewsCategory>>() {

                    @Override
                    public void onSuccess(List<? extends NewsCategory> data) {

                        if (data != null) {
                            for (NewsCategory category : data) {

                                // skip categories that are not selected

                                String categoryId = Long.toString(category.getId());
                                // Ids are compared as decimal strings, e.g. category id 42 matches
                                // the entry "42".
                                if (categoriesSelected != null && !categoriesSelected.contains(categoryId)) {
                                    continue;
                                }

                                ChannelDownloadable downloadable = new ChannelDownloadable(category);

                                // DMS categories need no network fetch; reporting them completed
                                // goes straight to loading their items.
                                if (category instanceof NewsDmsCategory) {
                                    // just notify completed (which will trigger getItemsForCategoryId)
                                    onDownloadCompleted(downloadable);
                                    continue;
                                }

                                download(downloadable);
                            }

                            // The wake lock is released once every selected category is queued or
                            // handled, not when the downloads finish.
                            NewsDownloadReceiver.completeWakefulIntent(intent);
                        }
                    }

                    @Override
                    public void onError(Object error) {

                        // On a category error nothing is queued, so the wake lock is released and
                        // the service stops.
                        NewsDownloadReceiver.completeWakefulIntent(intent);
                        stopSelf();
                    }
                });
            }
        } else {
            // Nothing is downloaded without Wi-Fi, so the wake lock is released at once.
            NewsDownloadReceiver.completeWakefulIntent(intent);
        }

        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDownloadStarted(Downloadable downloadable) {

        super.onDownloadStarted(downloadable);

        Log.d(TAG, "Started: " + downloadable.getDownloadUrl());
    }

    /**
     * Channel completions trigger a second stage: the category's items are fetched and each item's
     * non-empty thumb and image URLs are queued, then its files are requested and each non-empty
     * file URL is queued. Item and file errors are ignored.
     */
    @Override
    public void onDownloadCompleted(Downloadable downloadable) {

        super.onDownloadCompleted(downloadable);

        Log.d(TAG, "Completed: " + downloadable.getDownloadUrl());

        if (downloadable instanceof ChannelDownloadable) {

            Application app = getApplication();

            if (app instanceof NewsApp) {

                final NewsProvider provider = ((NewsApp) app).getNewsProvider(mTag);

                provider.getItemsForCategoryId(((ChannelDownloadable) downloadable).getCategory().getId(),
                        false, false, new Response<List<? extends NewsItem>>() {

                    @Override
                    public void onSuccess(List<? extends NewsItem> data) {

                        if (data != null) {
                            for (NewsItem item : data) {

                                String thumbUrl = item.getThumbUrl();
                                String imageUrl = item.getImageUrl();

                                if (!TextUtils.isEmpty(thumbUrl)) {

                                    download(thumbUrl);
                                }

                                if (!TextUtils.isEmpty(imageUrl)) {

                                    download(imageUrl);
                                }

                                provider.getFilesForItemId(item.getId(), false, false, new Response<List<? extends NewsFile>>() {

                                    @Override
                                    public void onSuccess(List<? extends NewsFile> data) {

                                        if (data != null) {

                                            for (NewsFile file : data) {

                                                String url = file.getUrl();

                                                if (!TextUtils.isEmpty(url)) {

                                                    download(url);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Object error) {

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Object error) {

                    }
                });
            }
        }

        // Checked on every completion, channel or not, so the timestamp is written once the job
        // count drops to zero.
        invalidateLastDownloadTime();
    }

    @Override
    public void onDownloadFailed(Downloadable downloadable) {

        super.onDownloadFailed(downloadable);

        Log.d(TAG, "Failed: " + downloadable.getDownloadUrl());

        invalidateLastDownloadTime();
    }

    /**
     * Records the current time only when getJobsLeft() is 0, so the stored value marks when the
     * last queued job completed or failed.
     */
    private void invalidateLastDownloadTime() {

        if (getJobsLeft() == 0) {

            mLastDownload = new Date();

            getSharedPreferences(PREFS_DOWNLOAD_SERVICE, Context.MODE_PRIVATE).edit()
                    .putLong(PREF_LAST_DOWNLOAD_TIME, mLastDownload.getTime())
                    .apply();
        }
    }

    /**
     * Returns the epoch when no finished run was recorded or after a clear.
     */
    public Date getLastDownload() {

        return mLastDownload;
    }

    /**
     * Wraps a category so the base service downloads its URL; onDownloadCompleted recognises this
     * type to start fetching the category's items.
     */
    private static class ChannelDownloadable implements Downloadable {

        private final NewsCategory mCategory;

        public ChannelDownloadable(NewsCategory category) {

            this.mCategory = category;
        }

        public NewsCategory getCategory() {

            return mCategory;
        }

        @Override
        public String getDownloadUrl() {

            return mCategory.getUrl();
        }
    }
}
