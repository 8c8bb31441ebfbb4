/*
 * Builds the default OkHttp client and reads response charsets. createDefaultClient enables the
 * fallbackToCacheOnError option and attaches a 10 MiB disk cache in the app's cache directory; if
 * the cache cannot be created the error is logged and the client is returned without one.
 * getCharset uses the content type's charset, falling back to UTF-8.
 */
package ch.nth.oknet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkExtensionsUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkHttpClientOptions;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.nio.charset.Charset;

public class OkUtils {

    public static final String TAG = OkUtils.class.getSimpleName();

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final int DEFAULT_CACHE_SIZE = 10 * 1024 * 1024;

    private static final String OKNET_CACHE = "oknet_cache";

    @NonNull
    public static Charset getCharset(ResponseBody responseBody) {

        MediaType mediaType = responseBody.contentType();

        // A missing content type or one without a charset parameter, such as plain
        // "application/json", falls back to UTF-8.
        Charset charset = mediaType != null ? mediaType.charset() : null;

        if (charset == null) charset = UTF_8;

        return charset;
    }

    static OkHttpClient createDefaultClient(Context context) {

        Cache clientCache = null;

        // Any exception leaves clientCache null, so the client is built without a cache and
        // getCachedFile then returns null.
        try {

            clientCache = new Cache(createDefaultCacheDir(context), DEFAULT_CACHE_SIZE);

        } catch (Exception e) {

            Log.e(TAG, "error while creating default OkHttp cache", e);
        }

        OkHttpClient client = new OkHttpClient();

        OkHttpClientOptions clientOptions = new OkHttpClientOptions.Builder()
                .fallbackToCacheOnError(true)
                .build();

        OkExtensionsUtil.setClientOptions(client, clientOptions);

        if (clientCache != null) {

            client.setCache(clientCache);
        }

        return client;
    }

    static File createDefaultCacheDir(Context context) {

        // The application context is used, so the directory is the same whichever Context is
        // passed in.
        File cache = new File(context.getApplicationContext().getCacheDir(), OKNET_CACHE);

        if (!cache.exists()) {

            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }

        return cache;
    }
}
