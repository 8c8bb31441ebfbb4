package com.squareup.okhttp;

import java.io.IOException;
import java.io.InputStream;

public class OkExtensionsUtil {

  public static final String CACHE_FALLBACK_HEADER = "X-Nth-Cache-Fallback";

  public static final String CACHE_FALLBACK_HEADER_VALUE = "true";


  private OkExtensionsUtil() {

  }


  /**
   * Returns false for the same instance. It also returns false when both responses carry the same
   * cache fallback header, the same non-empty ETag, or the same non-empty Last-Modified, checked
   * in that order. A null on either side always counts as different.
   */
  static boolean responsesDiffer(Response first, Response second) {

    boolean different = false;

    if (first == null || second == null) {

      different = true;

    } else if (first != second) {

      // Responses carrying the same cache fallback header value are considered equal.
      String firstCacheFallbackHeader = first.headers().get(CACHE_FALLBACK_HEADER);
      String secondCacheFallbackHeader = second.headers().get(CACHE_FALLBACK_HEADER);

      // Any equal value matches, not only CACHE_FALLBACK_HEADER_VALUE.
      if (firstCacheFallbackHeader != null && firstCacheFallbackHeader.equals(secondCacheFallbackHeader)) {

        return false;
      }

      String firstEtagHeader = first.headers().get("ETag");
      String secondEtagHeader = second.headers().get("ETag");

      // If both ETag headers exist and are equal, the responses don't differ.
      if (firstEtagHeader != null && firstEtagHeader.length() > 0 && firstEtagHeader.equals(secondEtagHeader)) {

        return false;
      }

      String firstLastModifiedHeader = first.headers().get("Last-Modified");
      String secondLastModifiedHeader = second.headers().get("Last-Modified");

      if (firstLastModifiedHeader != null && firstLastModifiedHeader.length() > 0 && firstLastModifiedHeader.equals(secondLastModifiedHeader)) {

        return false;
      }

      different = true;

    }

    return different;
  }


  /**
   * Reads the response body to the end and closes it, ignoring errors.
   */
  static void consumeBody(Response networkResponse) {

    if (networkResponse != null) {

      InputStream inputStream = null;

      try {

        inputStream = networkResponse.body().byteStream();

        byte[] buffer = new byte[4096];

        // The data is discarded; only reaching the end of the stream matters. Read errors are
        // swallowed and the stream is still closed.
        while (inputStream.read(buffer) != -1) {



        }

      } catch (Exception exception) {



      } finally {

        if (inputStream != null) {

          try {

            inputStream.close();

          } catch (Exception ignored) {

          }
        }
      }
    }
  }


  /**
   * Closes the body of the given response, ignoring errors.
   *
   * @param firstResponse The response whose body is closed
   */
  static void closeBody(Response firstResponse) {

    if (firstResponse != null) {

      try {
        firstResponse.body().close();

      } catch (IOException ignored) {
      }
    }
  }
}
