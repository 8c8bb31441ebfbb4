/*
 * Reads a plain RSS channel's title, link, description and item elements and presents them as one
 * NewsCategory. Order, visibility, extras, getCategoryMasId and getCategoryMasInteractiveId give
 * fixed answers. It is Parcelable: it writes the three strings and then the item list, and reads
 * them back in the same order.
 */
package ch.nth.news.lib.data.rss;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ch.nth.news.lib.data.model.NewsCategory;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The channel of a plain RSS 2.0 feed, shown as the feed's one category.
 */
@Root(name = "channel", strict = false)
public class Channel implements NewsCategory {

    @Element(required = false)
    private String title;

    @Element(required = false)
    private String link;

    @Element(required = false)
    private String description;

    /**
     * Items sit directly under channel, not inside a wrapper element; the list starts empty.
     */
    @ElementList(entry = "item", inline = true, required = false)
    private List<Item> items = new ArrayList<>();

    public Channel() {
    }

    @Override
    public long getId() {
        // The link is the key unless it is empty, in which case the title is used: link "" and
        // title "News" give "News".hashCode(), and both null give 0.
        String key = !TextUtils.isEmpty(link) ? link : title;
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return link;
    }

    @Override
    public String getExtra(String key) {
        return null;
    }

    @Override
    public List<Item> getItems() {
        return items;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getCategoryMasId() {
        return null;
    }

    @Override
    public String getCategoryMasInteractiveId() {
        return null;
    }

    @Override
    public String getDownloadUrl() {
        return getUrl();
    }

    protected Channel(Parcel in) {
        // The fields are read in the order writeToParcel writes them, with the items last.
        title = in.readString();
        link = in.readString();
        description = in.readString();
        items = new ArrayList<>();
        // Item's class loader lets readList rebuild the Item objects that writeList wrote.
        in.readList(items, Item.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeList(items);
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
