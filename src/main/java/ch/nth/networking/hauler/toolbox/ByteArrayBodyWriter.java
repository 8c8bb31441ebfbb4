/*
 * Writes a fixed byte array as a body: the array is kept as given, and writeBody writes it whole,
 * then flushes.
 */
package ch.nth.networking.hauler.toolbox;

import ch.nth.networking.hauler.BodyWriter;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBodyWriter
    implements BodyWriter {

  final byte[] mBytes;

  public ByteArrayBodyWriter(byte[] bytes) {
    mBytes = bytes;
  }

  @Override
  public void writeBody(OutputStream output)
      throws IOException {

    output.write(mBytes);
    output.flush();
  }
}
