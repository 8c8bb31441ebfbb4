package ch.nth.android.fcm;

/**
 * Receives the result of an asynchronous push call on the main thread.
 */
public interface CallListener<T> {

    void onResult(T result);
}
