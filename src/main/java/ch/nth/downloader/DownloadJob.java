/*
 * Downloads one Downloadable's URL as a queued background job and reports its lifecycle to an
 * optional DownloadListener. The HTTP client is OkNet's download client. Each callback made inside
 * onRun is posted through a Handler on the main looper, so listeners receive those callbacks on
 * the main thread, not on the job thread. A run that reaches the request posts a started event
 * first, then one progress event per buffer read, then one completed or failed event.
 */
package ch.nth.downloader;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import ch.nth.oknet.OkNet;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

public class DownloadJob extends Job {

    /**
     * Only the application context is kept, not the caller's own context.
     */
    private final Context mContext;
    private final Downloadable mDownloadable;
    private final DownloadListener mListener;
    /**
     * Bound to the main looper of the given context; every callback in onRun goes through it.
     */
    private final Handler mHandler;

    public DownloadJob(@NonNull Context context, @NonNull Downloadable downloadable) {
        this(context, downloadable, null);
    }

    public DownloadJob(@NonNull Context context, @NonNull Downloadable downloadable, DownloadListener listener) {
        // The job is flagged as needing network.
        super(new Params(1).setRequiresNetwork(true));
        mContext = context.getApplicationContext();
        mDownloadable = downloadable;
        mListener = listener;
        mHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void onAdded() {}

    @Override
    public void onRun() {
        // This throw goes to the job queue, and shouldReRunOnThrowable decides that the job runs
        // again.
        if (mDownloadable == null) {
            throw new IllegalStateException("Downloadable is null");
        }
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDownloadStarted(mDownloadable);
                }
            });
        }

        OkHttpClient client = OkNet.with(mContext).getDownloadClient();
        // A null or malformed URL throws while the request is built, outside the try, so no failed
        // callback is posted and the queue's retry rule applies instead.
        Request request = new Request.Builder()
                .url(mDownloadable.getDownloadUrl())
                .build();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            InputStream is = body.byteStream();
            // OkHttp reports -1 when the length is unknown, and listeners receive that value
            // unchanged as the total.
            long contentLength = body.contentLength();
            long progress = 0L;
            // The body is read in chunks of at most 16384 bytes and the bytes are discarded; only
            // the running count is kept. Example: a 40000-byte body read in full chunks reports
            // 16384, 32768, then 40000.
            byte[] buf = new byte[16384];
            int len;
            while ((len = is.read(buf)) != -1) {
                progress += len;
                if (mListener != null) {
                    // A final snapshot of the count, because the posted Runnable runs later while
                    // progress keeps growing.
                    final long done = progress;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDownloadProgress(mDownloadable, done, contentLength);
                        }
                    });
                }
            }

            // The body is drained before the status is checked, so a non-2xx response still
            // produces progress events before its failed callback.
            if (response.isSuccessful()) {
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDownloadCompleted(mDownloadable);
                        }
                    });
                }
            } else {
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDownloadFailed(mDownloadable);
                        }
                    });
                }
            }
        } catch (IOException e) {
            // An I/O error posts one failed event and is caught here, so it never reaches the
            // retry rule.
            if (mListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadFailed(mDownloadable);
                    }
                });
            }
        }
    }

    @Override
    protected void onCancel() {
        // Unlike the callbacks in onRun, this one is called directly, on whichever thread the
        // queue cancels from.
        if (mListener != null) {
            mListener.onDownloadFailed(mDownloadable);
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // always retry on error
        return true;
    }
}
