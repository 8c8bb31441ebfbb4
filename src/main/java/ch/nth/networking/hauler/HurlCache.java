/*
 * Wraps one process-wide DiskCache, created at class load, exposing file lookup by URL, the cache
 * root directory and purge; setup does nothing.
 */
package ch.nth.networking.hauler;

import android.content.Context;

import java.io.File;

public class HurlCache {

  private static DiskCache sDiskCache = new DiskCache();

  @Deprecated
  public static void setup(Context context) {
    // does nothing
  }

  public static File getCachedFile(String url) {
    return sDiskCache.getFileForKey(url);
  }

  public static File getCacheDir() {
    return sDiskCache.getRootDirectory();
  }

  public static void purge() {
    sDiskCache.purge();
  }

  static DiskCache get() {
    return sDiskCache;
  }
}
