package ch.nth.news.lib.data.dms;

import com.google.gson.annotations.SerializedName;

/**
 * Maps the id of an enclosure-type document, as media reference it, to its key ("image", "video"
 * or "external").
 */
public class NewsDmsEnclosureType {

    @SerializedName("_id")
    private String id;

    private String key;

    public NewsDmsEnclosureType() {
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
