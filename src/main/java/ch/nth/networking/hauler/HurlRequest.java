package ch.nth.networking.hauler;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import ch.nth.networking.hauler.toolbox.ByteArrayBodyWriter;
import ch.nth.networking.hauler.toolbox.StringBodyWriter;
import ch.nth.networking.hauler.toolbox.Transformer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that wraps retrieved data from {@link HttpURLConnection} into its
 * respective type (e.g. from byte array to {@link String}).
 */
public class HurlRequest extends Request {

    private final String mUrl;

    private final Map<String, String> mHeaders;

    private final int mTimeoutMillis;

    private final boolean mCacheOnSuccess;

    private final boolean mCacheFallback;

    private final boolean mUseOnlyCache;

    private final boolean mDumpErrorStream;

    private final BodyWriter mBodyWriter;

    private final String mRequestMethod;

    /**
     * Written by performNetworkCall and passed into the request info. Stays 0 when the call fails
     * before a response code is read.
     */
    private int mResponseCode;

    /**
     * Filled only when mDumpErrorStream is set and the response code is 400 or higher.
     */
    private String mErrorResponse;


    @SuppressWarnings("UnusedDeclaration")
    private HurlRequest(Builder builder) {
        mUrl = builder.mUrl;
        // The builder's map is shared, not copied, so headers added to that builder later also
        // reach this request. newBuilder copies it instead.
        mHeaders = builder.mHeaders;
        mTimeoutMillis = builder.mTimeoutMillis;
        mCacheOnSuccess = builder.mCacheOnSuccess;
        mCacheFallback = builder.mCacheFallback;
        mUseOnlyCache = builder.mUseOnlyCache;
        mDumpErrorStream = builder.mDumpErrorStream;
        mRequestMethod = builder.mRequestMethod;
        mBodyWriter = builder.mBodyWriter;
    }


    /**
     * Executes a request based on the given {@link Parser}. The network is
     * queried first (unless only the cache is to be used). If the data has
     * been obtained successfully then it is returned inside the result without
     * having to traverse the cache. If data is absent and cache fallback is
     * allowed (and there is no body to send), the cache is queried and its
     * outcome is injected into the same result.
     *
     * @param parser Converts the HTTP data (byte array) into the respective type.
     * @return A fully populated {@link Result}.
     */
    @Override
    public <T> Result<T> execute(Parser<T> parser) {
        T data = null;

        Throwable exception = null;

        Result<T> result = new Result<T>();

        if (!mUseOnlyCache) {
            try {
                long start = SystemClock.elapsedRealtime();
                data = performNetworkCall(parser);
                long finish = SystemClock.elapsedRealtime();
                HaulerLog.i("[%s] hurl request duration - %dms", getPrintableMarker(), (finish - start));
            } catch (Exception e) {
                HaulerLog.exception(e, "[%s] network failed", getPrintableMarker());
                exception = e;
            }
            // Request info is added even on success, with a null exception, so callers can always
            // read the response code.
            result.addRequestInfo(new HurlRequestInfo(exception, mResponseCode, mErrorResponse));
            result.setData(data);
        } else {
            HaulerLog.v("[%s] network - skipping (useOnlyCache is true)", getPrintableMarker());
        }


        // inject cache data inside the provided result

        if (!result.isSuccess() && (mCacheFallback || mUseOnlyCache) && mBodyWriter == null) {
            if (!mUseOnlyCache) {
                HaulerLog.v("[%s] network - failed, falling back to cache", getPrintableMarker());
            }
            // The cache is keyed by URL alone, the same key getEditor writes under.
            Result<T> cacheResult = CacheRequest.create(mUrl).execute(parser);
            result.inject(cacheResult);
        }

        return result;
    }

    /**
     * Executes the job of retrieving the data from the network, then parsing
     * it according to the {@code parser} and finally returning the result.
     * Throws if the data could not be retrieved or parsed.
     */
    private <T> T performNetworkCall(Parser<T> parser) throws Exception {
        mResponseCode = 0;
        mErrorResponse = null;
        // Network I/O on the main thread is rejected here before any connection is opened.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("cannot run on the main thread");
        }
        if (TextUtils.isEmpty(mUrl)) {
            throw new IllegalArgumentException("url empty or null");
        }
        if (parser == null) {
            throw new IllegalArgumentException("parser == null");
        }

        boolean commitEditor = false;

        T data = null;

        HttpURLConnection urlConnection = null;

        try {
            HaulerLog.v("[%s] network - initiating call for url - %s", getPrintableMarker(), mUrl);

            URL url = new URL(mUrl);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(mTimeoutMillis);
            urlConnection.setReadTimeout(mTimeoutMillis);
            // The connection's own response cache is bypassed. Caching is handled only through the
            // disk cache in getEditor.
            urlConnection.setUseCaches(false);

            if (mHeaders != null) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    String key = header.getKey();
                    String value = header.getValue();
                    HaulerLog.v("[%s] network - adding header - %s", getPrintableMarker(), key);
                    urlConnection.addRequestProperty(key, value); // add headers
                }
            }

            boolean requestMethodSet = false;
            if (mBodyWriter != null) {
                urlConnection.setDoOutput(true);
                // A chunk length of 0 uses the default size, so the body is streamed without a
                // Content-Length being known up front.
                urlConnection.setChunkedStreamingMode(0);
                // The method must be set before getOutputStream connects. HttpURLConnection
                // refuses a method change once connected. Left unset, a request with a body goes
                // out as POST.
                if (!TextUtils.isEmpty(mRequestMethod)) {
                    requestMethodSet = true;
                    HaulerLog.v("[%s] network - setting request method - %s", getPrintableMarker(), mRequestMethod);
                    urlConnection.setRequestMethod(mRequestMethod);
                }
                long opStart = SystemClock.elapsedRealtime();
                OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                mBodyWriter.writeBody(outputStream);
                long opEnd = SystemClock.elapsedRealtime();
                HaulerLog.v("[%s] network - body write took - %dms", getPrintableMarker(), (opEnd - opStart));
            }
            // if request method was not set before, do it now (and only if it exists)
            if (!requestMethodSet && !TextUtils.isEmpty(mRequestMethod)) {
                HaulerLog.v("[%s] network - setting request method - %s", getPrintableMarker(), mRequestMethod);
                urlConnection.setRequestMethod(mRequestMethod);
            }

            // This call sends the request and blocks until the status line arrives or the read
            // timeout expires.
            mResponseCode = urlConnection.getResponseCode();

            // Any 4xx or 5xx throws, which lets execute fall back to the cache. Redirects are
            // followed by the connection itself, and other codes are parsed.
            if (mResponseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {

                if (mDumpErrorStream) {
                    try {
                        // getErrorStream may be null. Any failure while dumping it is swallowed so
                        // the thrown exception still carries the response code.
                        InputStream errorStream = new BufferedInputStream(urlConnection.getErrorStream());
                        mErrorResponse = Transformer.streamToString(errorStream);
                    } catch (Exception e) {
                        // ignore
                    }
                }

                throw new IOException("invalid response code: " + mResponseCode);
            }

            // commitEditor is never set to true, so a parse failure always cancels the editor and
            // no partial body reaches the cache.
            Editor editor = getEditor(urlConnection.getInputStream());
            try {
                data = parser.parse(editor.getInputStream());
            } catch (Throwable e) {
                if (commitEditor) {
                    editor.commit();
                } else {
                    editor.cancel();
                }
                throw e;
            }

            // A parser returning null counts as a failure. The cache entry is dropped and an
            // IOException is thrown so execute treats the call as failed.
            if (data != null) {
                editor.commit();
            } else {
                editor.cancel();
            }

            if (data == null) {
                throw new IOException("data not successfully retrieved/parsed");
            }
        } finally {
            // Disconnect runs on every path, including the early throw on a 4xx or 5xx response
            // code.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return data;
    }


    /**
     * Wraps the {@code inputStream} inside a buffered stream and returns it so
     * it can be directly assigned to it's respective parser per the object
     * that must be constructed. Also, if {@code mCacheOnSuccess} is enabled,
     * then the returned {@link Editor} object will write the content into the
     * cache.
     *
     * @return An {@link Editor} that will take care of storing inside cache
     * and providing the buffered input stream from it.
     */
    private Editor getEditor(InputStream inputStream) {

        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

        Editor editor;

        // anything but a get request will not be cached
        if (mCacheOnSuccess && isGetRequest()) {
            DiskCache diskCache = HurlCache.get();

            if (diskCache != null) {
                // wraps the input stream and returns it so that it can be directly
                // assigned to it's respective parser
                editor = diskCache.newEditor(bufferedInputStream, mUrl);
            } else {
                // in case the disk cache initialization failed, bypass it
                editor = new Editor.DummyEditor(bufferedInputStream);
            }
        } else {
            // not true in case of POST/PUSH/etc or if hurl response caching is disabled
            editor = new Editor.DummyEditor(bufferedInputStream);
        }
        return editor;
    }

    /**
     * A body always makes this false, even with method "GET". The comparison is case-sensitive, so
     * "get" is not treated as GET.
     */
    private boolean isGetRequest() {
        return mBodyWriter == null && (mRequestMethod == null || "GET".equals(mRequestMethod));
    }


    /**
     * Creates a copy of the current builder populated with all the fields.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }


    /**
     * Builder class to construct a {@link HurlRequest}.
     */
    public static class Builder {

        private String mUrl;

        private Map<String, String> mHeaders;

        private BodyWriter mBodyWriter;

        /**
         * The same value is used separately for the connect timeout and for each read.
         */
        private int mTimeoutMillis = 8000; // 8 seconds

        private boolean mCacheOnSuccess = true;

        private boolean mCacheFallback = true;

        private boolean mUseOnlyCache = false;

        private boolean mDumpErrorStream = false;

        private String mRequestMethod;


        public Builder() {
        }

        Builder(HurlRequest baseRequest) {
            mUrl = baseRequest.mUrl;
            if (baseRequest.mHeaders != null) {
                // Headers are copied so the new builder cannot change the original request's
                // headers. The body writer is shared.
                mHeaders = new HashMap<String, String>(baseRequest.mHeaders);
            }
            mTimeoutMillis = baseRequest.mTimeoutMillis;
            mCacheOnSuccess = baseRequest.mCacheOnSuccess;
            mCacheFallback = baseRequest.mCacheFallback;
            mUseOnlyCache = baseRequest.mUseOnlyCache;
            mDumpErrorStream = baseRequest.mDumpErrorStream;
            mRequestMethod = baseRequest.mRequestMethod;
            mBodyWriter = baseRequest.mBodyWriter;
        }


        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setRequestMethod(String requestMethod) {
            mRequestMethod = requestMethod;
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    addHeader(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * A null or empty key is ignored. A repeated key replaces the earlier value, and a null
         * value is stored as given.
         */
        public Builder addHeader(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                ensureHeaders();
                mHeaders.put(key, value);
            }
            return this;
        }

        /**
         * A null body is ignored and keeps any earlier writer. Use setBodyWriter(null) to clear
         * it.
         */
        public Builder setBody(byte[] body) {
            if (body != null) {
                mBodyWriter = new ByteArrayBodyWriter(body);
            }
            return this;
        }

        public Builder setBody(String body) {
            if (body != null) {
                mBodyWriter = new StringBodyWriter(body);
            }
            return this;
        }

        public Builder setBodyWriter(BodyWriter bodyWriter) {
            mBodyWriter = bodyWriter;
            return this;
        }

        public Builder setTimeoutMillis(int timeoutMillis) {
            mTimeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setCacheOnSuccess(boolean cacheOnSuccess) {
            mCacheOnSuccess = cacheOnSuccess;
            return this;
        }

        public Builder setCacheFallback(boolean cacheFallback) {
            mCacheFallback = cacheFallback;
            return this;
        }

        public Builder setUseOnlyCache(boolean useOnlyCache) {
            mUseOnlyCache = useOnlyCache;
            return this;
        }

        public Builder setDumpErrorStream(boolean dumpErrorStream) {
            mDumpErrorStream = dumpErrorStream;
            return this;
        }

        private void ensureHeaders() {
            if (mHeaders == null) {
                mHeaders = new HashMap<String, String>(4);
            }
        }


        public HurlRequest build() {
            return new HurlRequest(this);
        }

    }

}
