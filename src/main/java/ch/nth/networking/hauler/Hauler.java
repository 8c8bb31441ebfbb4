/*
 * Runs a chain of requests in order and returns the first successful Result, either synchronously
 * or on the AsyncTask thread pool with delivery to a listener. Each async call takes a marker from
 * a shared counter. cancel records that marker, and the listener is skipped when the result for a
 * cancelled marker arrives.
 */
package ch.nth.networking.hauler;

import android.os.AsyncTask;
import android.util.SparseBooleanArray;

import java.util.concurrent.atomic.AtomicInteger;

public class Hauler {

  /**
   * Holds the markers flagged as cancelled; an entry is removed once its result has been delivered
   * or dropped.
   */
  private static final SparseBooleanArray sCancelTracker;
  private static final AtomicInteger sCounter;

  static {
    sCancelTracker = new SparseBooleanArray();
    sCounter = new AtomicInteger();
  }

  public static <T> Result<T> get(Parser<T> parser, Request... requests) {
    Result<T> result = new Result<T>();

    // Passing no requests yields a Result carrying an IllegalArgumentException.
    if (requests == null || requests.length == 0) {
      result.addRequestInfo(new SimpleRequestInfo("Hauler", new IllegalArgumentException("no requests provided")));
    } else {
      for (Request request : requests) {

        Result<T> currentResult = request.execute(parser);

        result.inject(currentResult);

        // The first success is returned as it is and ends the loop, so later requests never run;
        // with (CacheRequest, AssetsRequest), a cache hit skips the assets read.
        if (currentResult != null && currentResult.isSuccess()) {
          result = currentResult;
          break;
        }
      }
    }

    return result;
  }

  public static <T> int request(final Listener<T> listener, final Parser<T> parser, final Request... requests) {
    // Markers start at 1 and increase with every call.
    final int marker = sCounter.incrementAndGet();

    if (requests != null) {
      for (Request request : requests) {
        // The marker shows up in each request's log lines.
        request.setMarker(marker);
      }
    }

    AsyncTask<Void, Void, Result<T>> asyncTask = new AsyncTask<Void, Void, Result<T>>() {
      @Override
      protected Result<T> doInBackground(Void... nothing) {
        return Hauler.get(parser, requests);
      }

      @Override
      protected void onPostExecute(Result<T> data) {
        boolean cancelled = sCancelTracker.get(marker);

        if (listener != null && !cancelled) {
          listener.onResult(data);
        }

        // Removing the entry here keeps the tracker from growing with every completed request.
        sCancelTracker.delete(marker);
      }
    };

    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    return marker;
  }

  /**
   * Only suppresses the listener callback; the requests still run to the end.
   */
  public static void cancel(int marker) {
    sCancelTracker.put(marker, true);
  }

}
