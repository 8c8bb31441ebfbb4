package ch.nth.networking.hauler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request body. The whole body is written and the stream is left open.
 */
public interface BodyWriter {

  void writeBody(OutputStream output) throws IOException;
}
