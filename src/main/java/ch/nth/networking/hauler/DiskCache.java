/*
 * Caches response bodies as files. newEditor wraps a response stream so that every byte the parser
 * reads is also written to a temporary file beside the entry. commit then moves that file over the
 * entry and cancel discards it, and get later parses the stored file. Entries are named by the
 * key's MD5 in hex, so any URL maps to a fixed-length file name. With no context or no directory,
 * newEditor passes the stream through uncached and get throws IllegalStateException.
 */
package ch.nth.networking.hauler;

import android.content.Context;

import ch.nth.android.utils.appcontext.AppContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * One file per key (an URL) under the application's cache directory, named by the MD5 of the key.
 * The directory is resolved on use from {@link AppContext}, so no setup is needed.
 */
class DiskCache {

  private static final String DIRECTORY_NAME = "hauler";

  File getRootDirectory() {
    Context context = AppContext.get();
    if (context == null) {
      return null;
    }
    File root = new File(context.getCacheDir(), DIRECTORY_NAME);
    // mkdirs is only tried when the directory is missing. A failure is logged and this call sees
    // no cache, since every caller treats null as no cache.
    if (!root.isDirectory() && !root.mkdirs()) {
      HaulerLog.w("cache directory could not be created - %s", root);
      return null;
    }
    return root;
  }

  /**
   * Where the entry for the key lives, whether or not it exists yet.
   */
  File getFileForKey(String key) {
    File root = getRootDirectory();
    return root == null ? null : new File(root, md5(key));
  }

  /**
   * Deletes the files in the directory and does nothing without one. Editors keep their temporary
   * files in the same directory, so those are removed too.
   */
  void purge() {
    File root = getRootDirectory();
    File[] files = root == null ? null : root.listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }

  <T> T get(String key, Parser<T> parser) throws Exception {
    // A missing entry shows up as FileNotFoundException from the FileInputStream below, not as a
    // null result.
    File file = getFileForKey(key);
    if (file == null) {
      throw new IllegalStateException("no cache directory");
    }
    // The stream is closed in finally whatever the parser does, which keeps Parser's rule that the
    // caller closes it.
    InputStream input = new BufferedInputStream(new FileInputStream(file));
    try {
      return parser.parse(input);
    } finally {
      input.close();
    }
  }

  /**
   * Copies everything read from {@code input} into a temporary file, which {@link Editor#commit()}
   * moves over the entry for the key.
   */
  Editor newEditor(InputStream input, String key) {
    File target = getFileForKey(key);
    if (target == null) {
      // With no cache directory the response is still handed through to the parser, just not
      // stored.
      return new Editor.DummyEditor(input);
    }
    try {
      // The temporary file is made in the cache directory itself, so the renameTo in commit stays
      // within one directory.
      File temp = File.createTempFile("entry", ".tmp", target.getParentFile());
      return new TeeEditor(input, temp, target);
    } catch (IOException e) {
      HaulerLog.exception(e, "cache editor could not be created for - %s", key);
      return new Editor.DummyEditor(input);
    }
  }

  private static String md5(String key) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
      // new BigInteger(1, digest) reads the bytes as positive, so no minus sign appears. %032x
      // pads with leading zeros, so a digest starting with a zero byte still gives 32 characters.
      return String.format("%032x", new BigInteger(1, digest));
    } catch (Exception e) {
      // If MD5 or UTF-8 is unavailable, the name falls back to the String hash. That hash may be
      // negative and can be the same for different keys.
      return String.valueOf(key.hashCode());
    }
  }

  /**
   * The parser reads mStream, and each byte it gets is copied to mCopy as it goes. The stored file
   * therefore holds exactly the bytes consumed, plus whatever commit drains afterwards.
   */
  private static class TeeEditor extends Editor {

    private final File mTemp;
    private final File mTarget;
    private final OutputStream mCopy;
    private final InputStream mStream;
    /**
     * Set when the parser closes the stream. commit then keeps only what was copied up to that
     * point instead of reading on.
     */
    private boolean mInputClosed;

    TeeEditor(InputStream input, File temp, File target) throws IOException {
      mTemp = temp;
      mTarget = target;
      mCopy = new FileOutputStream(temp);
      mStream = new FilterInputStream(input) {
        @Override
        public int read() throws IOException {
          int b = super.read();
          if (b != -1) {
            mCopy.write(b);
          }
          return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
          int read = super.read(buffer, offset, count);
          if (read > 0) {
            mCopy.write(buffer, offset, read);
          }
          return read;
        }

        @Override
        public long skip(long n) throws IOException {
          // skip is turned into a read of at most 1024 bytes, so skipped bytes are still copied.
          // It may skip fewer bytes than asked: skip(5000) reads up to 1024 bytes and returns that
          // count.
          byte[] buffer = new byte[(int) Math.min(n, 1024)];
          int read = read(buffer, 0, buffer.length);
          return read < 0 ? 0 : read;
        }

        @Override
        public boolean markSupported() {
          // mark and reset would replay bytes that were already copied, so marking is refused.
          return false;
        }

        @Override
        public void close() throws IOException {
          mInputClosed = true;
          super.close();
        }
      };
    }

    @Override
    InputStream getInputStream() {
      return mStream;
    }

    @Override
    boolean commit() {
      try {
        // When the input was already closed, whatever was copied so far becomes the entry, which
        // can be a partial body.
        if (!mInputClosed) {
          // copies what the parser left unread
          byte[] buffer = new byte[1024];
          while (mStream.read(buffer) != -1) {
            // the stream copies as it reads
          }
        }
        mCopy.close();
        // The old entry is deleted first because renameTo may not replace an existing file on
        // every platform. If the rename then fails, false is returned and the entry is gone.
        mTarget.delete();
        return mTemp.renameTo(mTarget);
      } catch (IOException e) {
        HaulerLog.exception(e, "cache commit failed - %s", mTarget);
        // An IOException can only occur before the old entry is deleted, so the previous entry
        // stays and only the temporary file is dropped.
        cancel();
        return false;
      }
    }

    @Override
    boolean cancel() {
      try {
        mCopy.close();
      } catch (IOException ignored) {
        // nothing to keep
      }
      return mTemp.delete();
    }
  }
}
