package com.squareup.okhttp;

import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class OkExtensionsUtil {

  public static final String CACHE_FALLBACK_HEADER = "X-Nth-Cache-Fallback";

  public static final String CACHE_FALLBACK_HEADER_VALUE = "true";


  private OkExtensionsUtil() {

  }


  /**
   * The options set on the client, or the default options if none were set. They are kept in an
   * interceptor, so a clone of the client keeps them.
   */
  public static OkHttpClientOptions getClientOptions(OkHttpClient client) {

    for (Interceptor interceptor : client.interceptors()) {

      if (interceptor instanceof OptionsInterceptor) {

        return ((OptionsInterceptor) interceptor).mOptions;
      }
    }
    return OkHttpClientOptions.defaultOptions();
  }


  public static void setClientOptions(OkHttpClient client, OkHttpClientOptions options) {

    Iterator<Interceptor> interceptors = client.interceptors().iterator();
    while (interceptors.hasNext()) {

      if (interceptors.next() instanceof OptionsInterceptor) {

        interceptors.remove();
      }
    }
    client.interceptors().add(new OptionsInterceptor(options));
  }


  /**
   * The body file of the cache entry for the url, or null if it is not cached.
   */
  public static File getCachedFile(Cache cache, String url) {

    File file = new File(cache.getDirectory(), Util.md5Hex(url) + ".1");
    return file.exists() ? file : null;
  }


  /**
   * Enqueues the request as the client's callback policy says: once from the network, or first
   * from the cache and then, as the policy allows, again from the network.
   *
   * @return the network call
   */
  public static Call enqueue(OkHttpClient client, Request request, final Callback callback) {

    final OkHttpClientOptions options = getClientOptions(client);
    final Call networkCall = client.newCall(request);

    if (options.getCallbackPolicy() == OkHttpClientOptions.CALLBACK_NORMAL) {

      networkCall.enqueue(callback);
      return networkCall;
    }

    Request cacheRequest = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
    client.newCall(cacheRequest).enqueue(new Callback() {

      @Override
      public void onFailure(Request cacheRequest, IOException e) {

        networkCall.enqueue(new NetworkCallback(callback, options, null));
      }

      @Override
      public void onResponse(Response cached) throws IOException {

        // 504 is the cache's answer when it holds nothing for the request
        Response delivered = null;
        try {
          if (cached.code() != 504) {

            delivered = cached;
            callback.onResponse(cached);
          } else {

            closeBody(cached);
          }
        } finally {
          // the network call runs after the cache delivery, so the order is kept
          networkCall.enqueue(new NetworkCallback(callback, options, delivered));
        }
      }
    });
    return networkCall;
  }


  private static class NetworkCallback implements Callback {

    private final Callback mCallback;
    private final OkHttpClientOptions mOptions;
    private final Response mCached;

    NetworkCallback(Callback callback, OkHttpClientOptions options, Response cached) {

      mCallback = callback;
      mOptions = options;
      mCached = cached;
    }

    @Override
    public void onFailure(Request request, IOException e) {

      mCallback.onFailure(request, e);
    }

    @Override
    public void onResponse(Response network) throws IOException {

      if (mCached == null || (mOptions.getCallbackPolicy() == OkHttpClientOptions.CALLBACK_CACHE_FIRST_REDELIVER_NETWORK
          && responsesDiffer(mCached, network))) {

        mCallback.onResponse(network);

      } else if (mOptions.isAutoConsumeResponseIfNoRedelivery()) {

        // reading the body to its end lets the cache commit the new entry
        consumeBody(network);

      } else {

        closeBody(network);
      }
    }
  }


  /**
   * Holds the client's options. When the network fails and the options allow it, a GET is
   * answered from the cache, marked with the cache fallback header.
   */
  private static class OptionsInterceptor implements Interceptor {

    private final OkHttpClientOptions mOptions;

    OptionsInterceptor(OkHttpClientOptions options) {

      mOptions = options;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

      Request request = chain.request();
      try {

        return chain.proceed(request);

      } catch (IOException e) {

        if (!mOptions.isFallbackToCacheOnError() || !"GET".equals(request.method())) {

          throw e;
        }
        Response cached = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
        if (cached.code() == 504) {

          closeBody(cached);
          throw e;
        }
        return cached.newBuilder().header(CACHE_FALLBACK_HEADER, CACHE_FALLBACK_HEADER_VALUE).build();
      }
    }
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
