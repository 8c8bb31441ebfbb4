/*
 * Maps one RSS item element onto the NewsItem interface. Simple XML fills the annotated fields:
 * title and link are required, and the other fields may be absent. Image and thumbnail URLs are
 * built from the enclosures marked as images, on first request, and then kept in transient lists.
 * For Parcelable, writeToParcel and the Parcel constructor use one fixed field order, with -1
 * standing for a null date and a leading byte standing for a null enclosure list.
 */
package ch.nth.news.lib.data.rss;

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

/**
 * Non-strict, so item child elements without a matching field are skipped instead of failing the
 * parse.
 */
@Root(strict = false)
public class Item implements NewsItem {

    @Element(required = false)
    private String guid;
    @Element(data = true)
    private String title;
    @Element
    private String link;
    @Element(data = true, required = false)
    private String description;
    @Element(required = false)
    private Date pubDate;
    /**
     * Dublin Core date, used by getDate only when pubDate is absent.
     */
    @Element(required = false)
    @Namespace(reference = "http://purl.org/dc/elements/1.1/", prefix = "dc")
    private Date date;
    @ElementList(inline = true, entry = "enclosure", required = false)
    private List<Enclosure> enclosures;

    /**
     * Lazily built caches that are not parcelled, so an unparcelled copy rebuilds them from its
     * enclosures on first use.
     */
    private transient List<String> mThumbUrlList;
    private transient List<String> mImageUrlList;

    //region Constructors

    public Item() {
    }

    //endregion

    //region NewsItem methods

    @Override
    public long getId() {
        // The id is the hash of the link, or of the guid when the link is empty, so two items with
        // equal links share an id; with both empty every such item gets id 0.
        // NewsRssProvider.getItem looks items up by this value.
        if(!TextUtils.isEmpty(link)) {
            return link.hashCode();
        } else if(!TextUtils.isEmpty(guid)) {
            return guid.hashCode();
        } else {
            return 0;
        }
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
        return null;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public Date getDate() {
        return (pubDate != null) ? pubDate : date;
    }

    @Override
    public String getThumbUrl() {
        List<String> l = getThumbUrls();
        // Returns the first image enclosure's thumbnail, or null when the item has no image
        // enclosure.
        return (!l.isEmpty()) ? l.get(0) : null;
    }

    @Override
    public String getImageUrl() {
        List<String> l = getImageUrls();
        return (!l.isEmpty()) ? l.get(0) : null;
    }

    @Override
    public List<? extends NewsFile> getFiles() {
        // Null when the feed item had no enclosure elements.
        return enclosures;
    }

    @Override
    public List<String> getRelatedItems() {
        return null;
    }

    @Override
    public List<String> getCategories() {
        return null;
    }

    @Override
    public String getExtra(String key) {
        return null;
    }

    @Override
    public boolean isFeatured() {
        return false;
    }

    //endregion

    //region Image URLs

    public List<String> getThumbUrls() {
        // The list is built once from the enclosures present at that moment, so later changes to
        // enclosures are not reflected.
        if(mThumbUrlList == null) {
            mThumbUrlList = new ArrayList<>();
            if(enclosures != null) {
                for(Enclosure e : enclosures) {
                    if(e.isImage()) {
                        mThumbUrlList.add(e.getThumbUrl());
                    }
                }
            }
        }
        return mThumbUrlList;
    }

    public List<String> getImageUrls() {
        if(mImageUrlList == null) {
            mImageUrlList = new ArrayList<>();
            if(enclosures != null) {
                for(Enclosure e : enclosures) {
                    if(e.isImage()) {
                        mImageUrlList.add(e.getUrl());
                    }
                }
            }
        }
        return mImageUrlList;
    }

    //endregion

    //region Parcelable

    protected Item(Parcel in) {
        // Reads must follow exactly the order used in writeToParcel; a mismatch would shift every
        // later value.
        guid = in.readString();
        title = in.readString();
        link = in.readString();
        description = in.readString();
        long tmpPubDate = in.readLong();
        // -1 marks a null date, so a Date whose time is exactly -1 ms also comes back as null.
        pubDate = tmpPubDate != -1 ? new Date(tmpPubDate) : null;
        long tmpDate = in.readLong();
        date = tmpDate != -1 ? new Date(tmpDate) : null;
        // The marker byte keeps a null list apart from an empty one after unparcelling.
        if (in.readByte() == 0x01) {
            enclosures = new ArrayList<>();
            in.readList(enclosures, Enclosure.class.getClassLoader());
        } else {
            enclosures = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeLong(pubDate != null ? pubDate.getTime() : -1);
        dest.writeLong(date != null ? date.getTime() : -1);
        if (enclosures == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(enclosures);
        }
    }

    /**
     * Android looks up this static field by name to rebuild Item objects from a Parcel.
     */
    @SuppressWarnings("unused")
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

    //endregion
}
