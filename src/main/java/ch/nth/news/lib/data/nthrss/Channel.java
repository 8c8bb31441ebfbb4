/*
 * Models one feed channel parsed by Simple XML, which ignores unknown elements, with its articles
 * nested as inline item elements. It acts as a news category, a filter option and a sortable
 * entry: the XML supplies whether reordering and deselection are allowed, while the display
 * position lives in mOrder, set at runtime and kept across parcelling. Identity rests only on the
 * id text, from which equals, hashCode and the numeric getId all derive.
 */
package ch.nth.news.lib.data.nthrss;

import android.os.Parcel;
import android.os.Parcelable;

import ch.nth.news.lib.data.model.Filterable;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.Sortable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Channel implements NewsCategory, Filterable, Sortable {

    /**
     * Rebuilds channels through the protected Parcel constructor, which must read fields in the
     * order writeToParcel writes them.
     */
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

    @Element(required = false)
    private String id;

    @Element(required = false)
    private String title;

    @Element(required = false)
    private String url;

    @Element(name = "android_mas_apid", required = false)
    private String masAppId;

    @Element(name = "android_mas_apid_interactive", required = false)
    private String masAppIdInteractive;

    @Element(name = "android_mas_apid_parallax", required = false)
    private String masAppIdParallax;

    @Element(required = false)
    private int count;

    @Element(required = false)
    private String link;

    @Element(required = false)
    private String description;

    /**
     * Stays -1 when the feed has no max_article_count element.
     */
    @Element(name = "max_article_count", required = false)
    private int maxArticleCount = -1;

    /**
     * Both flags default to true, so a channel without these elements can be reordered and
     * deselected.
     */
    @Element(name = "allow_reordering", required = false)
    private boolean reorderingAllowed = true;

    @Element(name = "allow_deselection", required = false)
    private boolean deselectionAllowed = true;

    /**
     * Starts as an empty list; the Parcel constructor sets it to null when it reads the flag byte
     * written for a null list.
     */
    @ElementList(entry = "item", inline = true, required = false)
    private List<Item> items = new ArrayList<>();

    /**
     * Position used by Sortable; not mapped from XML, so a freshly parsed channel has 0 until
     * setOrder is called.
     */
    private int mOrder;

    public String getChannelId() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Comes from hashCode, so it is the hash of the id text, or 0 when id is null; channels with
     * equal ids share it.
     */
    @Override
    public long getId() {
        return hashCode();
    }

    @Override
    public String getTitle() {
        // Trims surrounding whitespace, while toString returns the title untrimmed.
        return title != null ? title.trim() : null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getCategoryMasId() {
        return masAppId;
    }

    @Override
    public String getCategoryMasInteractiveId() {
        return masAppIdInteractive;
    }

    public String getCategoryMasParallaxId() {
        return masAppIdParallax;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public List<Item> getItems() {
        return items;
    }

    public String getLink() {
        return link;
    }

    @Override
    public boolean isReorderingAllowed() {
        return reorderingAllowed;
    }

    @Override
    public int getOrder() {
        return mOrder;
    }

    /**
     * Maps the three known keys to their element values; any other key, including null, returns
     * null.
     */
    @Override
    public String getExtra(String key) {
        if ("mas_apid".equals(key)) {
            return masAppId;
        } else if ("mas_apid_interactive".equals(key)) {
            return masAppIdInteractive;
        } else if ("mas_apid_parallax".equals(key)) {
            return masAppIdParallax;
        }
        return null;
    }

    @Override
    public void setOrder(int order) {
        mOrder = order;
    }

    @Override
    public boolean isDeselectionAllowed() {
        return deselectionAllowed;
    }

    public int getMaxArticleCount() {
        return maxArticleCount;
    }

    /**
     * Downloads use the url field, the same value getUrl returns.
     */
    @Override
    public String getDownloadUrl() {
        return getUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        // Equal when both ids are null or both are equal strings; title, url and items are
        // ignored.
        return !(id != null ? !id.equals(channel.id) : channel.id != null);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public Channel() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must be added to both in the
     * same position.
     */
    protected Channel(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        count = in.readInt();
        masAppId = in.readString();
        masAppIdInteractive = in.readString();
        masAppIdParallax = in.readString();
        link = in.readString();
        description = in.readString();
        // A 0x01 flag byte means the item list follows; anything else restores null.
        if (in.readByte() == 0x01) {
            items = new ArrayList<Item>();
            in.readList(items, Item.class.getClassLoader());
        } else {
            items = null;
        }
        reorderingAllowed = in.readByte() != 0x00;
        deselectionAllowed = in.readByte() != 0x00;
        maxArticleCount = in.readInt();
        mOrder = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * mOrder is written as well, so the position set at runtime survives being passed between
     * components.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(count);
        dest.writeString(masAppId);
        dest.writeString(masAppIdInteractive);
        dest.writeString(masAppIdParallax);
        dest.writeString(link);
        dest.writeString(description);
        // A 0x00 flag byte stands for a null list; 0x01 precedes the list contents.
        if (items == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(items);
        }
        dest.writeByte((byte) (reorderingAllowed ? 0x01 : 0x00));
        dest.writeByte((byte) (deselectionAllowed ? 0x01 : 0x00));
        dest.writeInt(maxArticleCount);
        dest.writeInt(mOrder);
    }

}
