/*
 * Turns a plist stream into an instance of the given class by reading the whole stream into bytes
 * and passing them to a DdReader.
 */
package ch.nth.android.simpleplist.task;

import ch.nth.networking.hauler.Parser;
import ch.nth.networking.hauler.toolbox.Transformer;
import ch.nth.simpleplist.parser.DdReader;
import ch.nth.simpleplist.parser.Reader;

import java.io.InputStream;

public class PlistParser<T> implements Parser<T> {

    private final Class<? extends T> mClazz;
    private final Reader mReader = new DdReader();

    private PlistParser(Class<? extends T> clazz) {
        // Rejects a null class when the parser is created, so parse always has a target class.
        if (clazz == null)
            throw new IllegalArgumentException("clazz == null");

        mClazz = clazz;
    }

    public static <T> PlistParser<T> create(Class<? extends T> clazz) {
        return new PlistParser<>(clazz);
    }

    @Override
    public T parse(InputStream stream) throws Exception {
        // The whole stream is buffered in memory before reading, and errors from either step reach
        // the caller through the declared Exception.
        final byte[] bytes = Transformer.streamToBytes(stream);
        return mReader.read(mClazz, bytes);
    }
}
