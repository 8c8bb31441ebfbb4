package ch.nth.networking.hauler;

/**
 * Receives the result of {@link Hauler#request} on the main thread.
 */
public interface Listener<T> {

  void onResult(Result<T> result);
}
