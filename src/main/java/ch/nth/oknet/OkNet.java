/*
 * Wraps a shared OkHttpClient behind a process-wide singleton. with() creates the instance and,
 * unless setClient already supplied a client, a default cached client built by OkUtils. Each
 * enqueue hands the request to OkExtensionsUtil with a CallbackProxy that parses the response on
 * the delivering thread and posts either the parsed result or one failure to the main thread.
 * Calls whose options differ from the shared client's run on a clone carrying those options; the
 * images and download clients are clones with the CALLBACK_NORMAL policy. getCachedFile looks a
 * URL up in the shared client's cache.
 */
package ch.nth.oknet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.nth.oknet.parser.ResponseParser;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkExtensionsUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkHttpClientOptions;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * Main class wrapping all operations on top of an OkHttpClient
 */
public final class OkNet {

    /**
     * Created lazily by with(); every caller gets the same instance.
     */
    private static OkNet sInstance;

    /**
     * Shared by all calls; setClient may replace it at any time, and a client set before the first
     * with() is kept by the constructor.
     */
    private static volatile OkHttpClient sClient;

    /**
     * Bound to the main looper so every ResponseCallback runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkNet(Context context) {

        // The context is used only to place the default cache directory.
        if (sClient == null) {

            sClient = OkUtils.createDefaultClient(context);
        }
    }

    /**
     * singleton
     */
    public static OkNet with(Context context) {

        // Double-checked locking: the outer check skips the lock after creation, the inner one
        // stops two racing threads from both constructing. Only the context of the first call is
        // used.
        if (sInstance == null) {

            synchronized (OkNet.class) {

                if (sInstance == null) {

                    sInstance = new OkNet(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * set OkHttpClient
     */
    public static void setClient(OkHttpClient client) {

        synchronized (OkNet.class) {

            // Rejecting null keeps sClient non-null once set through this method.
            if (client == null) throw new IllegalArgumentException("client == null");

            sClient = client;
        }
    }

    /**
     * process new added call
     */
    public <T> Call enqueue(@NonNull Request request, @NonNull ResponseParser<T> responseParser) {

        return enqueue(request, responseParser, null);
    }

    /**
     * process new added call
     */
    public <T> Call enqueue(@NonNull Request request, @NonNull ResponseParser<T> responseParser, @Nullable ResponseCallback<T> callback) {

        return enqueue(request, responseParser, callback, null);
    }

    /**
     * process new added call
     */
    public <T> Call enqueue(@NonNull Request request, @NonNull ResponseParser<T> responseParser, @Nullable ResponseCallback<T> callback,
            @Nullable OkHttpClientOptions clientOptions) {

        // The volatile field is read once so the whole call uses one client even if setClient runs
        // concurrently.
        OkHttpClient client = sClient;

        // Null or equal options reuse the shared client; differing options build a fresh clone for
        // this call only.
        if (clientOptions != null && !clientOptions.equals(OkExtensionsUtil.getClientOptions(client))) {

            client = getClientClone(clientOptions);
        }

        return OkExtensionsUtil.enqueue(client, request, new CallbackProxy<>(responseParser, callback));
    }

    /**
     * process new added call, using the specified OkHttpClient as argument
     */
    public <T> Call enqueue(@NonNull OkHttpClient client, @NonNull Request request, @NonNull ResponseParser<T> responseParser,
            @Nullable ResponseCallback<T> callback) {

        // The caller's client is used as given, with no options comparison.
        return OkExtensionsUtil.enqueue(client, request, new CallbackProxy<>(responseParser, callback));
    }

    public OkHttpClient getClientClone() {

        return sClient.clone();
    }

    public OkHttpClient getClientClone(@Nullable OkHttpClientOptions clientOptions) {

        // Options are applied to the clone only; the shared client keeps its own.
        OkHttpClient clone = sClient.clone();

        if (clientOptions != null) {

            OkExtensionsUtil.setClientOptions(clone, clientOptions);
        }

        return clone;
    }

    public OkHttpClient getImagesClient() {

        // Copies the shared client's options and changes only the callback policy.
        OkHttpClientOptions imagesClientOptions = OkExtensionsUtil.getClientOptions(sClient).newBuilder()
                .callbackPolicy(OkHttpClientOptions.CALLBACK_NORMAL)
                .build();

        return getClientClone(imagesClientOptions);
    }

    /**
     * Built the same way as getImagesClient, as a separate clone.
     */
    public OkHttpClient getDownloadClient() {

        OkHttpClientOptions downloadClientOptions = OkExtensionsUtil.getClientOptions(sClient).newBuilder()
                .callbackPolicy(OkHttpClientOptions.CALLBACK_NORMAL)
                .build();

        return getClientClone(downloadClientOptions);
    }

    public File getCachedFile(Request request) {

        // A null request yields null instead of a lookup.
        return (request != null) ? getCachedFile(request.urlString()) : null;
    }

    public File getCachedFile(String url) {

        // Null when the shared client has no cache, e.g. when creating the default cache failed.
        Cache cache = sClient.getCache();

        return (cache != null) ? OkExtensionsUtil.getCachedFile(cache, url) : null;
    }

    /**
     * One proxy per enqueued call; its two flags let the caller's callback fire at most once.
     */
    class CallbackProxy<T> implements Callback {

        private final ResponseParser<T> mResponseParser;
        private final ResponseCallback mCallback;

        private boolean mFailureNotified;
        private boolean mSuccessNotified;

        /**
         * set response parser and callback
         */
        public CallbackProxy(ResponseParser<T> responseParser, ResponseCallback callback) {

            mResponseParser = responseParser;
            mCallback = callback;
        }

        @Override
        public void onResponse(final Response response) {

            try {

                // Parsing runs on the thread that delivered the response, not on the main thread.
                final T data = mResponseParser.parseNetworkResponse(response);

                // A null parse result counts as failure and is reported as an IOException.
                if (data != null) {

                    // Set before posting so any later failure notification from this call is
                    // suppressed.
                    mSuccessNotified = true;

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // A null callback is allowed; the request and the parsing still
                            // happen, only the result is dropped.
                            if (mCallback != null) {

                                mCallback.onResponse(response, data);
                            }
                        }
                    });

                } else {

                    notifyFailure(response.request(), new IOException("unable to parse input"));
                }

            } catch (Exception e) {

                // Parser exceptions are reported against the request that produced the response.
                notifyFailure(response.request(), e);
            }
        }

        @Override
        public void onFailure(final Request request, final IOException failure) {

            notifyFailure(request, failure);
        }

        private void notifyFailure(final Request request, final Exception failure) {

            // Only the first failure is posted, and none after a success.
            if (!mFailureNotified && !mSuccessNotified) {

                mFailureNotified = true;

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (mCallback != null) {

                            mCallback.onFailure(request, failure);
                        }
                    }
                });
            }
        }
    }
}
