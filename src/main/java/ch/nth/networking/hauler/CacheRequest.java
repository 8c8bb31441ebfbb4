/*
 * Reads a cached response for a URL key from the shared DiskCache and turns it into T through the
 * given parser. execute times the lookup and logs either its duration or its failure through
 * HaulerLog. Every exception is caught, so the caller always gets a Result whose request info
 * carries the error, or null when the lookup succeeded.
 */
package ch.nth.networking.hauler;

import android.os.SystemClock;
import android.text.TextUtils;

public class CacheRequest extends Request {

  private static final String TAG = "CacheRequest";

  /**
   * Creates a cache request that can be used in {@link ch.nth.networking.hauler.Hauler#get(Parser, Request[])}
   * @param url key used to check if data is available in cache
   * @return an instance of {@link ch.nth.networking.hauler.CacheRequest}
   */
  public static CacheRequest create(String url) {
    return new CacheRequest(url);
  }

  private final String mUrl;

  /**
   * Package-private, so code outside the package must use create.
   */
  CacheRequest(String url) {
    mUrl = url;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> Result<T> execute(Parser<T> parser) {
    T data = null;
    Throwable error = null;

    // Validation errors are caught here as well, so bad input shows up as an error in the Result
    // instead of being thrown.
    try {
      long requestStart = SystemClock.elapsedRealtime();
      data = requestFromCache(parser);
      long requestEnd = SystemClock.elapsedRealtime();
      HaulerLog.i("[%s] cache request duration - %dms", getPrintableMarker(), requestEnd - requestStart);
    } catch (Exception e) {
      HaulerLog.exception(e, "[%s] cache failed", getPrintableMarker());
      error = e;
    }

    Result<T> result = new Result<T>();
    result.setData(data);
    result.addRequestInfo(new SimpleRequestInfo(TAG, error));
    return result;
  }

  @SuppressWarnings("unchecked")
  private <T> T requestFromCache(Parser<T> parser) throws Exception {
    // Both null and empty URLs are rejected before the cache is touched.
    if (TextUtils.isEmpty(mUrl)) {
      throw new IllegalArgumentException("url empty or null");
    }
    if (parser == null) {
      throw new IllegalArgumentException("parser == null");
    }

    DiskCache cache = HurlCache.get();
    if(cache == null) {
      throw new IllegalStateException("cache not set-up... call HurlCache.setup() before requesting data from the cache");
    }
    // The URL serves as the cache key, and the parser turns the cached data into T.
    return cache.get(mUrl, parser);
  }
}
