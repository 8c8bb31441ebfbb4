/*
 * Models one feed article parsed by Simple XML, which ignores unknown elements but requires title
 * and link. Three optional date elements, enclosures, related article guids and category guids are
 * mapped; image and thumbnail URLs are derived lazily from the image enclosures and cached in
 * transient lists that are neither serialized nor parcelled. Identity combines id, guid and link,
 * and the Parcel constructor mirrors writeToParcel field by field.
 */
package ch.nth.news.lib.data.nthrss;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Item implements NewsItem {

    /**
     * Creates items through the Parcel constructor, which reads fields in the order writeToParcel
     * wrote them.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Element(required = false)
    private String id;

    @Element(required = false)
    private String guid;

    /**
     * title and link lack required = false, so Simple XML rejects an item missing either element.
     */
    @Element
    private String title;

    @Element
    private String link;

    /**
     * data = true marks these text elements as CDATA sections.
     */
    @Element(required = false, data = true)
    private String description;

    @Element(required = false, data = true)
    private String content;

    @Element(required = false, data = true)
    private String author;

    /**
     * Three spellings of the publication date are accepted as separate optional elements; getDate
     * chooses among them.
     */
    @Element(required = false)
    private Date pubdate;

    @Element(required = false)
    private Date pubDate;

    @Element(required = false)
    private Date published;

    @ElementList(entry = "enclosure", inline = true, required = false)
    private List<Enclosure> enclosures;

    /**
     * Related article guids come from namespaced relatedArticleGuid elements.
     */
    @ElementList(entry = "relatedArticleGuid", inline = true, required = false)
    @Namespace(prefix = "nthrss", reference = "http://www.vendor.example/rss")
    private List<String> relatedArticleGuids;

    @ElementList(entry = "category", inline = true, required = false)
    private List<String> categories;

    /**
     * Category references come from categoryGUID elements; getCategories returns this list, not
     * the plain category list.
     */
    @ElementList(entry = "categoryGUID", inline = true, required = false)
    private List<String> categoryGuids;

    /**
     * Filled on first use by getThumbUrls and getImageUrls; transient keeps them out of Java
     * serialization, and the parcel omits them too, so they are rebuilt after unparcelling.
     */
    private transient List<String> mThumbUrlList;

    private transient List<String> mImageUrlList;

    public Item() {

    }

    /**
     * Comes from hashCode, so it combines id, guid and link and matches for equal items.
     */
    @Override
    public long getId() {
        return hashCode();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public Date getDate() {
        // Prefers pubDate, then pubdate, then published; an item with only pubdate and published
        // set returns pubdate, and one with none of them returns null.
        return pubDate != null ? pubDate : pubdate != null ? pubdate : published;
    }

    /**
     * Takes the thumbnail URL of the first image enclosure, or null when there is no image
     * enclosure.
     */
    @Override
    public String getThumbUrl() {
        String thumbUrl = null;
        List<String> thumbUrls = getThumbUrls();
        if (!thumbUrls.isEmpty()) {
            thumbUrl = thumbUrls.get(0);
        }
        return thumbUrl;
    }

    /**
     * Same as getThumbUrl but returns the first image enclosure's URL.
     */
    @Override
    public String getImageUrl() {
        String imageUrl = null;
        List<String> imageUrls = getImageUrls();
        if (!imageUrls.isEmpty()) {
            imageUrl = imageUrls.get(0);
        }
        return imageUrl;
    }

    @Override
    public List<? extends NewsFile> getFiles() {
        return enclosures;
    }

    @Override
    public List<String> getRelatedItems() {
        return relatedArticleGuids;
    }

    @Override
    public List<String> getCategories() {
        return categoryGuids;
    }

    @Override
    public String getExtra(String key) {
        // Only the author key is supported; null, empty or other keys return null.
        if (!TextUtils.isEmpty(key) && key.equals("author")) {
            return author;
        }
        return null;
    }

    @Override
    public boolean isFeatured() {
        // Items from this feed are never reported as featured.
        return false;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Builds the list once and then returns the same instance; non-image enclosures are skipped,
     * and with no enclosures the list stays empty, so getThumbUrl returns null.
     */
    public List<String> getThumbUrls() {
        if (mThumbUrlList == null) {
            mThumbUrlList = new ArrayList<>();
            if (enclosures != null) {
                for (Enclosure enclosure : enclosures) {
                    if (enclosure.isImage()) {
                        mThumbUrlList.add(enclosure.getThumbUrl());
                    }
                }
            }
        }
        return mThumbUrlList;
    }

    /**
     * Mirrors getThumbUrls but collects each image enclosure's URL instead of its thumbnail.
     */
    public List<String> getImageUrls() {
        if (mImageUrlList == null) {
            mImageUrlList = new ArrayList<>();
            if (enclosures != null) {
                for (Enclosure enclosure : enclosures) {
                    if (enclosure.isImage()) {
                        mImageUrlList.add(enclosure.getUrl());
                    }
                }
            }
        }
        return mImageUrlList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Item item = (Item) o;

        // Equal only when id, guid and link all match, with null matching only null.
        if (id != null ? !id.equals(item.id) : item.id != null) return false;
        if (guid != null ? !guid.equals(item.guid) : item.guid != null) return false;
        return !(link != null ? !link.equals(item.link) : item.link != null);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields with the multiplier 31, so equal items hash alike; with
        // all three null the result is 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (guid != null ? guid.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }

    protected Item(Parcel in) {
        id = in.readString();
        guid = in.readString();
        title = in.readString();
        link = in.readString();
        description = in.readString();
        content = in.readString();
        author = in.readString();
        // Dates travel as epoch milliseconds; -1 is written for a missing date and read back as
        // null.
        long tmpPubdate = in.readLong();
        pubdate = tmpPubdate != -1 ? new Date(tmpPubdate) : null;
        long tmpPubDate = in.readLong();
        pubDate = tmpPubDate != -1 ? new Date(tmpPubDate) : null;
        long tmpPublished = in.readLong();
        published = tmpPublished != -1 ? new Date(tmpPublished) : null;
        // Each list is preceded by a flag byte: 0x01 means the list follows, anything else
        // restores null.
        if (in.readByte() == 0x01) {
            enclosures = new ArrayList<Enclosure>();
            in.readList(enclosures, Enclosure.class.getClassLoader());
        } else {
            enclosures = null;
        }
        if (in.readByte() == 0x01) {
            relatedArticleGuids = new ArrayList<String>();
            in.readList(relatedArticleGuids, String.class.getClassLoader());
        } else {
            relatedArticleGuids = null;
        }
        if (in.readByte() == 0x01) {
            categories = new ArrayList<String>();
            in.readList(categories, String.class.getClassLoader());
        } else {
            categories = null;
        }
        if (in.readByte() == 0x01) {
            categoryGuids = new ArrayList<String>();
            in.readList(categoryGuids, String.class.getClassLoader());
        } else {
            categoryGuids = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor exactly; the cached URL lists are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(guid);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeString(content);
        dest.writeString(author);
        dest.writeLong(pubdate != null ? pubdate.getTime() : -1L);
        dest.writeLong(pubDate != null ? pubDate.getTime() : -1L);
        dest.writeLong(published != null ? published.getTime() : -1L);
        if (enclosures == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(enclosures);
        }
        if (relatedArticleGuids == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(relatedArticleGuids);
        }
        if (categories == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(categories);
        }
        if (categoryGuids == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(categoryGuids);
        }
    }

}
