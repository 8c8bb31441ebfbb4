/*
 * Defines an abstract handle over an input stream with commit and cancel steps; DummyEditor just
 * wraps a stream and returns false from both.
 */
package ch.nth.networking.hauler;

import java.io.InputStream;

abstract class Editor {

  abstract InputStream getInputStream();

  abstract boolean commit();

  abstract boolean cancel();

  static class DummyEditor extends Editor {

    private final InputStream mStream;

    DummyEditor(InputStream stream) {
      mStream = stream;
    }

    @Override
    InputStream getInputStream() {
      return mStream;
    }

    @Override
    boolean commit() {
      return false;
    }

    @Override
    boolean cancel() {
      return false;
    }
  }

}
