/*
 * Encodes a string once at construction, in UTF-8 unless a charset is named, and passes the bytes
 * to ByteArrayBodyWriter; a null string gives an empty body.
 */
package ch.nth.networking.hauler.toolbox;

public class StringBodyWriter
    extends ByteArrayBodyWriter {

  // ---------------------------------------------------------------------------------------------
  public StringBodyWriter(String input) {
    super(Transformer.stringToBytes(input));
  }

  // ---------------------------------------------------------------------------------------------
  public StringBodyWriter(String input, String charsetName) {
    super(Transformer.stringToBytes(input, charsetName));
  }
}
