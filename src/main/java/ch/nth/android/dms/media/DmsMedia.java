package ch.nth.android.dms.media;

import java.io.Serializable;
import java.util.Map;

/**
 * Object containing references to the original and the formatted variants of a media asset.
 */
public class DmsMedia implements Serializable {

    /**
     * The original asset reference, alongside the named formats.
     */
    private String original;
    private Map<String, String> formats;

    public String getOriginal() {
        return original;
    }

    /**
     * Gets the map of DMS-formatted assets, indexed by format name.
     */
    public Map<String, String> getFormats() {
        // Returns the held map itself, not a copy.
        return formats;
    }

}
