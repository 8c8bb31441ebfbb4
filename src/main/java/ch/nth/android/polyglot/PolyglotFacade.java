package ch.nth.android.polyglot;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ch.nth.android.polyglot.model.Module;
import ch.nth.networking.hauler.AssetsRequest;
import ch.nth.networking.hauler.CacheRequest;
import ch.nth.networking.hauler.Hauler;
import ch.nth.networking.hauler.HurlCache;
import ch.nth.networking.hauler.HurlRequest;
import ch.nth.networking.hauler.Listener;
import ch.nth.networking.hauler.Parser;
import ch.nth.networking.hauler.Request;
import ch.nth.networking.hauler.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads translation data of type T from network, cache or assets and feeds the resulting module to
 * one Polyglot instance.
 */
public abstract class PolyglotFacade<T> {

    private T mData;
    private Module mModule;
    private boolean mModuleWasSet;

    private final Parser<T> mParser;

    private final Polyglot mPolyglot;

    private Class<T> mClazz;
    private Context mContext;
    private String mUrl;

    public PolyglotFacade(Parser<T> parser) {
        mParser = parser;
        // Called from the constructor, so overrides of getPolyglotConfig run before subclass
        // fields are initialised.
        mPolyglot = new Polyglot(getPolyglotConfig());
    }

    /**
     * Gets the shared {@link Polyglot} instance, setting its module on first use.
     *
     * @return The {@link Polyglot} instance
     */
    public Polyglot get() {
        // The flag is set before loading, so a null module is not retried on later calls.
        if (!mModuleWasSet) {
            mModuleWasSet = true;
            mPolyglot.setModule(getModule());
        }
        return mPolyglot;
    }

    /**
     * Gets the language model for the module specified by getModuleName().
     * This method blocks until the translations are loaded and parsed.
     *
     * @return The module containing all the translations for the given module name
     */
    public Module getModule() {
        // Blocks on the first call. If getFromGeneric returns null, each later call repeats the
        // lookup against the cached data.
        if (mModule == null) {
            if (mData == null) {
                mData = getData();
            }
            mModule = getFromGeneric(mData, getModuleName());
        }
        return mModule;
    }

    /**
     * @return The module containing all the translations for the given module name
     */
    public Module getModule(String moduleName) {
        // Uses whatever data is loaded, possibly null. Nothing is fetched here.
        return getFromGeneric(mData, moduleName);
    }

    /**
     * Overrides all translations with the supplied module.
     *
     * @param module a module instance containing all the translations; ignored if null
     */
    public void setModule(Module module) {
        if (module != null) {
            mModule = module;
            mModuleWasSet = true;
            mPolyglot.setModule(module);
        }
    }

    /**
     * Blocking load uses only cache and assets, never the network.
     */
    private T getData() {
        if (mData == null) {
            List<Request> requests = new ArrayList<>(2);
            putIfNonNull(requests, getCacheRequest());
            putIfNonNull(requests, getAssetsRequest());

            Result<T> result = Hauler.get(mParser, requests.toArray(new Request[requests.size()]));
            if (result.isSuccess()) {
                mData = result.getData();
                return mData;
            }
            // The default instance is null when no class is set or instantiation fails. getData
            // then returns null and the next call tries again.
            if (mData == null) {
                Log.w(PolyglotFacade.class.getSimpleName(),
                        "Falling back to the default instance. This should not happen during normal app operation. "
                                + "Please check your configuration setup.");
                mData = getDefaultInstance();
            }
        }
        return mData;
    }

    /**
     * Asynchronously gets the possibly updated translations for the module specified by
     * getModuleName().
     *
     * @return the tag of the started request
     */
    public int request(Listener<T> listener) {
        // Order matters: network first, then the cache keyed by the same URL, then the bundled
        // asset.
        List<Request> requests = new ArrayList<>(3);
        putIfNonNull(requests, getHurlRequest());
        putIfNonNull(requests, getCacheRequest());
        putIfNonNull(requests, getAssetsRequest());

        // Returns the tag accepted by cancelRequest.
        return Hauler.request(new ProxyListener(listener), mParser, requests.toArray(new Request[requests.size()]));
    }

    /**
     * Convenience method for adding {@link Request request}s to a list of request.
     * Supports passing <code>null</code>, which is ignored.
     */
    protected final void putIfNonNull(List<Request> list, Request request) {
        if (request != null) {
            list.add(request);
        }
    }

    /**
     * @return an optional request instance for fetching data from an online source.
     */
    protected HurlRequest getHurlRequest() {
        if (!TextUtils.isEmpty(mUrl)) {
            return new HurlRequest.Builder()
                    .setUrl(mUrl)
                    .setCacheOnSuccess(true)
                    .setCacheFallback(true)
                    .setTimeoutMillis(getHurlRequestTimeoutMillis())
                    .build();
        } else {
            return null;
        }
    }

    /**
     * @return an optional request instance to get the cached resource.
     */
    protected CacheRequest getCacheRequest() {
        // Needs the URL as the cache key, so there is no cache lookup before setup() supplies one.
        return (!TextUtils.isEmpty(mUrl)) ? CacheRequest.create(mUrl) : null;
    }

    /**
     * @return an optional request instance to get the assets file. The assets file is a local asset.
     */
    protected AssetsRequest getAssetsRequest() {
        String assetsFilePath = getAssetsFilePath();
        // Both a context and a path are required. Before setup() there is no context.
        return (mContext != null && !TextUtils.isEmpty(assetsFilePath))
                ? AssetsRequest.create(mContext, assetsFilePath) : null;
    }

    protected abstract Module getFromGeneric(T generic, String moduleName);

    protected String getUrl() {
        return mUrl;
    }

    protected int getHurlRequestTimeoutMillis() {
        // 7500 ms, that is 7.5 seconds, per online request.
        return 7500;
    }

    protected String getAssetsFilePath() {
        return "polyglot/translations.json";
    }

    protected String getModuleName() {
        return "app";
    }

    protected PolyglotConfig getPolyglotConfig() {
        return PolyglotConfig.getDefault();
    }

    /**
     * Sets the context, model class and URL used for loading the translations.
     */
    public void setup(Context context, Class<T> clazz, String url) {
        // Stores the application context so the facade does not keep an Activity alive.
        mContext = (context != null) ? context.getApplicationContext() : null;
        mClazz = clazz;
        mUrl = url;

        if (mContext != null) {
            // Rebuilding adds the context, which also reloads persisted languages into the new
            // config.
            PolyglotConfig config = mPolyglot.getConfig().newBuilder().setContext(mContext).build();
            mPolyglot.setConfig(config);
        }
        // Called even when the context is null.
        HurlCache.setup(mContext);
    }

    /**
     * Asynchronously cancel processing for the specified request.
     *
     * @param tag identifier of the request to be cancelled
     */
    public void cancelRequest(int tag) {
        Hauler.cancel(tag);
    }

    /**
     * Needs an accessible no-argument constructor. Any instantiation failure yields null.
     */
    public T getDefaultInstance() {
        if (mClazz != null) {
            try {
                return mClazz.newInstance();
            } catch (Exception e) {
                /* ignore */
            }
        }
        return null;
    }

    /**
     * Stores the loaded data and updates the module on success before
     * forwarding the result to the wrapped listener.
     */
    private class ProxyListener implements Listener<T> {

        private final Listener<T> mListener;

        private ProxyListener(Listener<T> listener) {
            mListener = listener;
        }

        @Override
        public void onResult(Result<T> result) {
            // Only a success replaces the stored data. The wrapped listener is still called for
            // every result.
            if (result.isSuccess()) {
                mData = result.getData();
                mModuleWasSet = true;
                mModule = null;
                mPolyglot.setModule(getModule());
            }

            if (mListener != null) {
                mListener.onResult(result);
            }
        }
    }
}
