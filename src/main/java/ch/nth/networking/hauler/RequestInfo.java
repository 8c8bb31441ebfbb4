package ch.nth.networking.hauler;

/**
 * What one request of a {@link Result} ran into.
 */
public interface RequestInfo {

  /**
   * Null when the request finished without an exception.
   */
  Throwable getError();
}
