package ch.nth.simpleplist.parser;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

/**
 * Reads XML, binary or ASCII plists with dd-plist. The root must be a dictionary.
 */
public class DdReader implements Reader {

    @Override
    public <T> T read(Class<? extends T> clazz, byte[] data) throws Exception {
        NSObject root = PropertyListParser.parse(data);
        if (!(root instanceof NSDictionary)) {
            throw new PlistParseException("The plist root is not a dictionary");
        }
        return new DdTraverser((NSDictionary) root).read(clazz);
    }
}
