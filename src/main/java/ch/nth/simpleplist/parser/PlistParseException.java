/*
 * Checked error raised when plist data can't be read as the requested type or shape.
 */
package ch.nth.simpleplist.parser;

public class PlistParseException extends Exception {

    public PlistParseException(String message) {
        super(message);
    }

    public PlistParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
