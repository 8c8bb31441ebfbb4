/*
 * Static helpers that convert between strings, byte arrays and input streams for the body writers
 * and parsers; the overloads that omit a charset use UTF-8.
 */
package ch.nth.networking.hauler.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Transformer {

  // ---------------------------------------------------------------------------------------------
  private Transformer() {}

  // ---------------------------------------------------------------------------------------------
  public static byte[] stringToBytes(String string) {
    return stringToBytes(string, "UTF-8");
  }

  // ---------------------------------------------------------------------------------------------
  public static byte[] stringToBytes(String string, String charsetName) {
    // Starts as an empty array, so a null string and an unsupported charset both return zero bytes
    // instead of throwing.
    byte[] bytes = new byte[0];
    if (string == null) {
      return bytes;
    }

    try {
      bytes = string.getBytes(charsetName);
    } catch (UnsupportedEncodingException ignored) {}
    return bytes;
  }

  // ---------------------------------------------------------------------------------------------
  public static String streamToString(InputStream stream)
      throws IOException {

    return streamToString(stream, "UTF-8");
  }

  // ---------------------------------------------------------------------------------------------
  public static String streamToString(InputStream stream, String charsetName)
      throws IOException {

    byte[] bytes = streamToBytes(stream);
    return new String(bytes, charsetName);
  }

  // ---------------------------------------------------------------------------------------------
  public static byte[] streamToBytes(InputStream input)
      throws IOException {

    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Reads in 1024-byte chunks until read returns -1, copying only count bytes of each, so a
    // final short read of 300 bytes adds 300, not 1024; the stream is left open.
    byte[] buffer = new byte[1024];
    int count;
    while ((count = input.read(buffer)) != -1) {
      output.write(buffer, 0, count);
    }
    return output.toByteArray();
  }

  // ---------------------------------------------------------------------------------------------
  /**
   * Reads the stream to its end, discarding the data, and closes it.
   *
   * @return the number of bytes read
   */
  public static long consume(InputStream input) throws IOException {
    int count;
    // A long total, so streams longer than Integer.MAX_VALUE bytes are counted without overflow.
    long total = 0;
    byte[] buffer = new byte[1024];

    try {
      while ((count = input.read(buffer)) != -1) {
        total += count;
      }
      return total;
    } finally {
      // Closes the stream whether reading ends normally or with an IOException, and swallows close
      // failures so they never replace the result or the read exception.
      if (input != null) {
        try {
          input.close();
        } catch (Exception e) {
          // ignore
        }
      }
    }
  }
}
