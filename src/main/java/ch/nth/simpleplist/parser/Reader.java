package ch.nth.simpleplist.parser;

/**
 * Reads plist data into an instance of an annotated class.
 */
public interface Reader {

    <T> T read(Class<? extends T> clazz, byte[] data) throws Exception;
}
