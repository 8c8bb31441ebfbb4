/*
 * A file attached to an item, read from the optional attributes of an enclosure element and
 * exposed through NewsFile. The url serves as both the link and the download link. The class is
 * Parcelable: writeToParcel and the Parcel constructor handle its five fields in one fixed order,
 * and CREATOR rebuilds instances.
 */
package ch.nth.news.lib.data.nthrss;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ch.nth.news.lib.data.model.NewsFile;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A file of an item: an image, a video or another link, given by the attributes of an enclosure
 * element.
 */
@Root(name = "enclosure", strict = false)
public class Enclosure implements NewsFile {

    @Attribute(required = false)
    private String url;

    @Attribute(required = false)
    private String type;

    @Attribute(required = false)
    private String length;

    @Attribute(name = "thumb", required = false)
    private String thumb;

    @Attribute(required = false)
    private String title;

    public Enclosure() {
    }

    public boolean isImage() {
        // Matches by prefix, so "image/jpeg" counts as an image and a missing type does not.
        return type != null && type.startsWith("image");
    }

    /**
     * The thumbnail, or the file itself when there is none.
     */
    public String getThumbUrl() {
        // An empty thumb attribute counts as none.
        return !TextUtils.isEmpty(thumb) ? thumb : url;
    }

    @Override
    public long getId() {
        // Enclosures with the same url share an id; without a url the id is 0.
        return url != null ? url.hashCode() : 0;
    }

    /**
     * Never null, so callers can test it with contains.
     */
    @Override
    public String getType() {
        return type != null ? type : "";
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getProperties() {
        // Builds a new map on each call; attributes that were absent map to null.
        HashMap<String, String> properties = new HashMap<>();
        properties.put("title", title);
        properties.put("length", length);
        properties.put("thumb", thumb);
        return properties;
    }

    @Override
    public String getDownloadUrl() {
        return url;
    }

    protected Enclosure(Parcel in) {
        // Reads in the order writeToParcel writes; changing one order without the other shifts the
        // fields.
        url = in.readString();
        type = in.readString();
        length = in.readString();
        thumb = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(length);
        dest.writeString(thumb);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<Enclosure> CREATOR = new Parcelable.Creator<Enclosure>() {
        @Override
        public Enclosure createFromParcel(Parcel in) {
            return new Enclosure(in);
        }

        @Override
        public Enclosure[] newArray(int size) {
            return new Enclosure[size];
        }
    };
}
