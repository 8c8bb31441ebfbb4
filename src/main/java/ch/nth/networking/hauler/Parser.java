package ch.nth.networking.hauler;

import java.io.InputStream;

/**
 * Turns a response body into data. The caller closes the stream; a null result counts as a
 * failure.
 */
public interface Parser<T> {

  T parse(InputStream input) throws Exception;
}
