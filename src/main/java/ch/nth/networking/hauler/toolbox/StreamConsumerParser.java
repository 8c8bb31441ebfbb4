/*
 * Drains and closes the response stream without keeping any bytes, then returns the file HurlCache
 * maps to the constructor's URL, looked up once at construction.
 */
package ch.nth.networking.hauler.toolbox;

import ch.nth.networking.hauler.HurlCache;
import ch.nth.networking.hauler.Parser;

import java.io.File;
import java.io.InputStream;

public class StreamConsumerParser
    implements Parser<File> {

  private final File mFile;

  public StreamConsumerParser(String fileUrl) {
    mFile = HurlCache.getCachedFile(fileUrl);
  }

  @Override
  public File parse(InputStream stream)
      throws Exception {

    Transformer.consume(stream);
    return mFile;
  }
}
