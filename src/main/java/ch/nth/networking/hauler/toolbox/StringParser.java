/*
 * Turns a whole response into a string: parse buffers every byte through
 * Transformer.streamToBytes, then decodes them with the encoding chosen at construction, UTF-8 by
 * default.
 */
package ch.nth.networking.hauler.toolbox;

import ch.nth.networking.hauler.Parser;

import java.io.InputStream;

/**
 * A {@link Parser} which converts {@link String} responses using {@link String#String(byte[], String)}.
 */
public class StringParser implements Parser<String> {

  // ---------------------------------------------------------------------------------------------
  private final String mEncoding;

  // ---------------------------------------------------------------------------------------------
  public StringParser() {
    this("UTF-8");
  }

  // ---------------------------------------------------------------------------------------------
  public StringParser(String encoding) {
    mEncoding = encoding;
  }

  // ---------------------------------------------------------------------------------------------
  @Override
  public String parse(InputStream input) throws Exception {
    // An unknown encoding name surfaces only here, as an UnsupportedEncodingException from the
    // String constructor, not when the parser is built.
    return new String(Transformer.streamToBytes(input), mEncoding);
  }
}
