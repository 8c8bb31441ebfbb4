/*
 * Resolves a Path against the plist's root dictionary and reads one named entry from the
 * dictionary it reaches, converting that entry to the Java type asked for. Every typed getter goes
 * through find, so a missing key, a path that can't be resolved and a value of the wrong kind all
 * end as a PlistParseException rather than a null or a runtime exception. With stringCompatibility
 * set, booleans and numbers stored as plist strings are accepted too.
 */
package ch.nth.simpleplist.parser;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

/**
 * Looks up typed values by name in the dictionary that a Path leads to.
 */
class DdProvider {

    /**
     * The root dictionary; each lookup starts from it, so one provider serves any Path within the
     * same plist.
     */
    private final NSDictionary mSource;

    DdProvider(NSDictionary source) {
        mSource = source;
    }

    private NSObject find(String name, Path root) throws PlistParseException {
        NSObject value;
        try {
            // A RuntimeException while resolving the path is rethrown with the path and its
            // message; a null dictionary and an absent key both fall through to the "No value"
            // error below.
            NSDictionary dict = root.getRoot(mSource);
            value = dict == null ? null : dict.objectForKey(name);
        } catch (RuntimeException e) {
            // a path element that is not a dictionary
            throw new PlistParseException("Can't resolve " + root + " - " + e.getMessage(), e);
        }
        if (value == null) {
            throw new PlistParseException("No value for '" + name + "' in " + root);
        }
        return value;
    }

    String getString(String name, Path root) throws PlistParseException {
        NSObject value = find(name, root);
        if (value instanceof NSString) {
            return ((NSString) value).getContent();
        }
        if (value instanceof NSDictionary || value instanceof NSArray) {
            throw new PlistParseException("'" + name + "' is not a string");
        }
        // Numbers, booleans and dates reach here and become the text of their Java object, so an
        // integer 5 reads as "5".
        return value.toJavaObject().toString();
    }

    boolean getBoolean(String name, Path root, boolean stringCompatibility) throws PlistParseException {
        NSObject value = find(name, root);
        if (value instanceof NSNumber) {
            return ((NSNumber) value).boolValue();
        }
        if (stringCompatibility && value instanceof NSString) {
            String content = ((NSString) value).getContent().trim();
            // Only these spellings are taken, the words case-insensitively and after trimming; "2"
            // matches neither branch and fails below.
            if (content.equalsIgnoreCase("true") || content.equalsIgnoreCase("yes") || content.equals("1")) {
                return true;
            }
            if (content.equalsIgnoreCase("false") || content.equalsIgnoreCase("no") || content.equals("0")) {
                return false;
            }
        }
        throw new PlistParseException("'" + name + "' is not a boolean");
    }

    int getInt(String name, Path root, boolean stringCompatibility) throws PlistParseException {
        // The cast truncates toward zero and saturates at the int range, so 2.9 gives 2 and 1e10
        // gives Integer.MAX_VALUE.
        return (int) getNumber(name, root, stringCompatibility);
    }

    float getFloat(String name, Path root, boolean stringCompatibility) throws PlistParseException {
        return (float) getNumber(name, root, stringCompatibility);
    }

    double getDouble(String name, Path root, boolean stringCompatibility) throws PlistParseException {
        return getNumber(name, root, stringCompatibility);
    }

    private double getNumber(String name, Path root, boolean stringCompatibility) throws PlistParseException {
        NSObject value = find(name, root);
        if (value instanceof NSNumber) {
            return ((NSNumber) value).doubleValue();
        }
        if (stringCompatibility && value instanceof NSString) {
            try {
                // Accepts any form Double.parseDouble reads, so "1e3" gives 1000.0 and " 3.5 "
                // gives 3.5; other text becomes a PlistParseException that keeps the cause.
                return Double.parseDouble(((NSString) value).getContent().trim());
            } catch (NumberFormatException e) {
                throw new PlistParseException("'" + name + "' is not a number", e);
            }
        }
        throw new PlistParseException("'" + name + "' is not a number");
    }

    Object getObject(String name, Path root) throws PlistParseException {
        // Returns the Java object dd-plist maps the value to, with no type check.
        return find(name, root).toJavaObject();
    }

    NSDictionary getDictionary(String name, Path root) throws PlistParseException {
        NSObject value = find(name, root);
        // Nested dictionaries and arrays are handed back as dd-plist containers for the caller to
        // walk.
        if (!(value instanceof NSDictionary)) {
            throw new PlistParseException("'" + name + "' is not a dictionary");
        }
        return (NSDictionary) value;
    }

    NSArray getArray(String name, Path root) throws PlistParseException {
        NSObject value = find(name, root);
        if (!(value instanceof NSArray)) {
            throw new PlistParseException("'" + name + "' is not an array");
        }
        return (NSArray) value;
    }
}
