/*
 * A service that queues download jobs, from start intents or from bound callers, and forwards each
 * job's events to listeners held by weak reference. Each download call adds a DownloadJob with
 * this service as its listener, and raises both a pending count and a running total. A started
 * event refreshes the foreground notification. Completed and failed events lower the pending
 * count, and once it reaches zero the service stops itself. stop() clears the queue and sets both
 * counters to zero.
 */
package ch.nth.downloader;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.path.android.jobqueue.JobManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadService extends Service implements DownloadListener {

    public static final String EXTRA_URLS = "extra_urls";
    public static final String EXTRA_DOWNLOADABLES = "extra_downloadables";

    private static final String TAG = DownloadService.class.getSimpleName();

    private final IBinder mBinder = new DownloadBinder();
    /**
     * Weak references keep the service from holding listeners alive; cleared entries are pruned
     * whenever the list is walked.
     */
    private List<WeakReference<DownloadListener>> mListeners;
    private JobManager mJobManager;
    /**
     * Pending jobs: raised for each queued job and lowered on each result, never below zero.
     */
    private AtomicInteger mCount = new AtomicInteger(0);
    /**
     * Total jobs queued, reset only by stop().
     */
    private AtomicInteger mTotal = new AtomicInteger(0);

    @Override
    public void onCreate() {
        super.onCreate();
        mListeners = new ArrayList<>();
        mJobManager = new JobManager(this);
        Log.d(TAG, "Download service created");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Download service destroyed");
        mJobManager.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "... download service started");

        // The intent is null when the system restarts this sticky service, and then nothing is
        // queued. Both extras may come in one intent; URLs are queued first.
        if (intent != null) {
            ArrayList<String> urls = intent.getStringArrayListExtra(EXTRA_URLS);
            if (urls != null) {
                download(urls);
            }

            Parcelable[] items = intent.getParcelableArrayExtra(EXTRA_DOWNLOADABLES);
            if (items != null) {
                for (Parcelable d : items) {
                    // Each parcelable element must also implement Downloadable, or this cast
                    // throws.
                    download((Downloadable) d);
                }
            }
        }

        return START_STICKY;
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public void addListener(@NonNull DownloadListener l) {
        mListeners.add(new WeakReference<>(l));
    }

    /**
     * Matches by identity and removes only the first match; entries already cleared are dropped on
     * the way.
     */
    public void removeListener(DownloadListener l) {
        Iterator<WeakReference<DownloadListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<DownloadListener> item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }
            DownloadListener listener = item.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }

            if (l == listener) {
                iterator.remove();
                return;
            }
        }
    }

    public void download(@NonNull String url) {
        mJobManager.addJobInBackground(new DownloadJob(this, new SimpleDownloadable(url), this));
        mCount.incrementAndGet();
        mTotal.incrementAndGet();
    }

    /**
     * Example: a list of three URLs queues three jobs and adds 3 to both counters.
     */
    public void download(@NonNull List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                mJobManager.addJobInBackground(new DownloadJob(this, new SimpleDownloadable(url), this));
            }
            mCount.addAndGet(urls.size());
            mTotal.addAndGet(urls.size());
        }
    }

    public void download(@NonNull Downloadable item) {
        mJobManager.addJobInBackground(new DownloadJob(this, item, this));
        mCount.incrementAndGet();
        mTotal.incrementAndGet();
    }

    public void stop() {
        mJobManager.clear();
        // Once the counters are zero, a result that arrives later is held at zero by the guarded
        // decrement in the result callbacks.
        mCount.set(0);
        mTotal.set(0);
    }

    @Override
    public void onDownloadStarted(Downloadable item) {
        Iterator<WeakReference<DownloadListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<DownloadListener> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
                continue;
            }
            DownloadListener listener = reference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }

            listener.onDownloadStarted(item);
        }

        // The notification is rebuilt only when a download starts, so its count shows the pending
        // jobs at that moment.
        updateNotification();
    }

    @Override
    public void onDownloadProgress(Downloadable item, long progress, long total) {
        Iterator<WeakReference<DownloadListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<DownloadListener> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
                continue;
            }
            DownloadListener listener = reference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }

            listener.onDownloadProgress(item, progress, total);
        }
    }

    @Override
    public void onDownloadCompleted(Downloadable item) {
        // Also reached when a job is cancelled, through DownloadJob.onCancel.
        if (mCount.get() > 0) {
            mCount.decrementAndGet();
        }

        Iterator<WeakReference<DownloadListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<DownloadListener> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
                continue;
            }
            DownloadListener listener = reference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }

            listener.onDownloadCompleted(item);
        }

        invalidateServiceState();
    }

    @Override
    public void onDownloadFailed(Downloadable item) {
        if (mCount.get() > 0) {
            mCount.decrementAndGet();
        }

        Iterator<WeakReference<DownloadListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<DownloadListener> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
                continue;
            }
            DownloadListener listener = reference.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }

            listener.onDownloadFailed(item);
        }

        invalidateServiceState();
    }

    public int getJobsLeft() {
        return mCount.get();
    }

    public int getJobsTotal() {
        return mTotal.get();
    }

    /**
     * Example: three downloads are queued, then two complete and one fails; the count goes 3, 2,
     * 1, 0, and the last result stops the service and removes the notification.
     */
    private void invalidateServiceState() {
        Log.i(TAG, "Jobs left: " + mCount);
        if (mCount.get() == 0) {
            stopSelf();
            removeNotification();
        }
    }

    private void updateNotification() {
        Intent i = new Intent(this, getClass());
        // Tapping the notification starts this service again with no extras, so nothing new is
        // queued.
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_download);
        builder.setContentTitle("Downloading...");
        builder.setContentText("Items left: " + mCount);
        builder.setContentIntent(pi);
        builder.setNumber(mCount.get());
        builder.setOngoing(true);
        Notification n = builder.build();

        // The id is always 1, so each call replaces the earlier notification.
        startForeground(1, n);
    }

    private void removeNotification() {
        stopForeground(true);
    }
}
