package ch.nth.android.simpleplist.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.networking.hauler.AssetsRequest;
import ch.nth.networking.hauler.CacheRequest;
import ch.nth.networking.hauler.Hauler;
import ch.nth.networking.hauler.HurlRequest;
import ch.nth.networking.hauler.Listener;
import ch.nth.networking.hauler.Parser;
import ch.nth.networking.hauler.Request;
import ch.nth.networking.hauler.Result;
import ch.nth.networking.hauler.SimpleRequestInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a plist configuration of type T and keeps the last loaded instance in memory. Interceptors
 * are notified on every read and every refresh.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AppConfigFacade<T> {

    private static final String TAG = "AppConfigFacade";

    private T mConfig;
    private String mUrl;

    private Class<T> mClazz;
    private List<Interceptor<T>> mInterceptors;

    public AppConfigFacade(Class<T> clazz) {
        mClazz = clazz;
    }

    /**
     * Returns a cached instance of the associated plist data {@link T} if it has already been
     * fetched. Otherwise fetches this data on the current thread, falling back to
     * {@link #getDefaultInstance()} if that fails.
     *
     * @return a value, or null if neither the plist configuration data nor a default
     * instance is available.
     */
    public T get() {
        // The synchronous path makes no network request; it reads only the cache and the bundled
        // asset.
        if (mConfig == null) {
            if (mClazz == null) {
                Log.e(TAG, "setup() must be called before get()");
                return null;
            }

            final List<Request> requests = new ArrayList<>(2);
            // The cache entry, written by an earlier successful network fetch, is listed before
            // the bundled asset.
            putIfNonNull(requests, getCacheRequest());
            putIfNonNull(requests, getAssetsRequest());

            Parser<T> parser = PlistParser.create(mClazz);
            Result<T> result = Hauler.get(parser, requests.toArray(new Request[requests.size()]));
            if (result.isSuccess()) {
                mConfig = result.getData();
            }

            // Reached both when loading failed and when parsing produced null. The default
            // instance may itself be null.
            if (mConfig == null) {
                Log.w(TAG, "Falling back to the default instance. This should not happen during normal app operation. Please check your configuration setup.");
                mConfig = getDefaultInstance();
            }
        }

        // Runs on every get(), including when the cached value is returned, with isAsync false.
        // Interceptors may receive null.
        if (mInterceptors != null) {
            for (Interceptor<T> interceptor : mInterceptors) {
                interceptor.intercept(mConfig, false);
            }
        }

        return mConfig;
    }

    /**
     * Reads the {@link T} object associated with this object asynchronously on background thread.
     * When the operation has finished, the provided listener callback will be invoked with the
     * result.
     *
     * @param listener listen for completion of the request.
     *
     * @return either an id associated with this request, which can be used to
     * {@link #cancelRequest(int)} the operation, or -1 if the request could not be started
     */
    public int request(Listener<T> listener) {
        int reference;

        // Without a class, the IllegalStateException is delivered to the listener right away and
        // no request is queued. The return value is -1.
        if (mClazz == null) {
            final Result<T> result = new Result<>();
            final Exception exception = new IllegalStateException("setup() must be called before get()");
            final SimpleRequestInfo info = new SimpleRequestInfo("AppConfigFacade", exception);
            result.addRequestInfo(info);

            if (listener != null) {
                listener.onResult(result);
            }

            reference = -1;
        } else {
            // Order is network, then cache, then bundled asset. The network result is cached on
            // success, so later synchronous get() calls can read it. Timeout is 5000 ms.
            final List<Request> requests = new ArrayList<>(3);
            putIfNonNull(requests, getHurlRequest());
            putIfNonNull(requests, getCacheRequest());
            putIfNonNull(requests, getAssetsRequest());

            Parser<T> parser = PlistParser.create(mClazz);
            // ProxyListener stores a successful result in mConfig before the caller's listener
            // runs.
            reference = Hauler.request(
                    new ProxyListener(listener),
                    parser,
                    requests.toArray(new Request[requests.size()]));
        }

        return reference;
    }

    protected final void putIfNonNull(List<Request> list, Request request) {
        if (request != null) {
            list.add(request);
        }
    }

    protected final String getUrl() {
        // Resolved only while empty, so a URL given to setup() is never replaced from resources.
        if (TextUtils.isEmpty(mUrl)) {
            tryResolveUrl();
        }
        return mUrl;
    }

    protected HurlRequest getHurlRequest() {
        final String url = getUrl();
        // Without a URL there is no network request, and getCacheRequest() returns null too; only
        // the asset remains.
        return TextUtils.isEmpty(url)
                ? null
                : new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(true)
                .setCacheFallback(false)
                .setTimeoutMillis(5000)
                .build();
    }

    protected CacheRequest getCacheRequest() {
        final String url = getUrl();
        return TextUtils.isEmpty(url)
                ? null
                : CacheRequest.create(url);
    }

    protected AssetsRequest getAssetsRequest() {
        final String filepath = getAssetsFilePath();
        return TextUtils.isEmpty(filepath)
                ? null
                : AssetsRequest.create(filepath);
    }

    // Path inside the app's assets. Returning null or "" removes the asset source.
    protected String getAssetsFilePath() {
        return "plist/application-settings.plist";
    }

    public T getDefaultInstance() {
        if (mClazz == null)
            return null;

        try {
            // Needs an accessible no-arg constructor. Any failure yields null instead of an
            // exception.
            return mClazz.newInstance();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Override to specify a custom resource name. Defaults to 'plist_config_url'.
     *
     * @return name of plist-url resource as entered in the string.xml resource
     * (i.e. {@code <string name="plist_config_url">...</string>}).
     */
    protected String getPlistUrlResourceName() {
        return "plist_config_url";
    }

    /**
     * Override to define the id of the string resource holding the plist-url. If
     * not zero, then this id will be tried before looking up the string by
     * {@link #getPlistUrlResourceName()}.
     *
     * @return explicit resource id of plist-url string resource.
     */
    protected int getPlistUrlResourceId() {
        return 0;
    }

    // The explicit resource id is tried first, then the lookup by name. Failures are only logged
    // and leave mUrl unchanged. An unknown name gives id 0, and the resulting getString exception
    // is caught.
    private void tryResolveUrl() {
        final Context context = AppContext.get();
        if (context != null) {
            final int id = getPlistUrlResourceId();
            if (id != 0) {
                try {
                    mUrl = context.getString(id);
                } catch (Exception ignored) {
                    Log.d(TAG, "invalid plist url resource id: " + id);
                }
            }

            if (TextUtils.isEmpty(mUrl)) {
                final String name = getPlistUrlResourceName();
                final int resId = context
                        .getResources()
                        .getIdentifier(name, "string", context.getPackageName());

                try {
                    mUrl = context.getString(resId);
                } catch (Exception ignored) {
                    Log.d(TAG, "invalid plist url resource name: " + name);
                }
            }
        }
    }

    // A null or empty url lets getUrl() fall back to the string resources.
    public void setup(String url) {
        mUrl = url;
    }

    public void cancelRequest(int reference) {
        Hauler.cancel(reference);
    }

    /**
     * @see Interceptor
     */
    public void addInterceptor(Interceptor<T> interceptor) {
        // Null is rejected here, so the notification loops need no null checks.
        if (interceptor == null)
            throw new IllegalArgumentException("interceptor == null");

        if (mInterceptors == null) {
            mInterceptors = new ArrayList<>(2);
        }

        mInterceptors.add(interceptor);
    }

    /**
     * @see Interceptor
     */
    public void removeInterceptor(Interceptor<T> interceptor) {
        if (mInterceptors != null) {
            mInterceptors.remove(interceptor);
        }
    }

    private class ProxyListener implements Listener<T> {

        private final Listener<T> mListener;

        private ProxyListener(Listener<T> listener) {
            mListener = listener;
        }

        @Override
        public void onResult(Result<T> result) {
            // On failure mConfig keeps its previous value, and interceptors receive that value.
            if (result.isSuccess()) {
                mConfig = result.getData();
            }

            if (mInterceptors != null) {
                for (Interceptor<T> interceptor : mInterceptors) {
                    // isAsync true marks delivery from request(), as opposed to get().
                    interceptor.intercept(mConfig, true);
                }
            }

            if (mListener != null) {
                mListener.onResult(result);
            }
        }
    }

}
