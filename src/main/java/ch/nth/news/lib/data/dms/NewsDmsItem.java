/*
 * Models a news article parsed from DMS JSON by Gson and adapts it to the NewsItem interface. Its
 * enclosures list feeds getFiles and both image getters, which pick one enclosure by the same
 * featured, then image, then first rule. Identity is the string id: equals and hashCode use it,
 * getId returns its hash, and getIdForItem computes the same number from a bare id string, so a
 * caller can match a numeric id against items. Parcel support writes the scalar fields first and
 * then each nullable list behind a presence byte.
 */
package ch.nth.news.lib.data.dms;

import android.os.Parcel;
import android.os.Parcelable;

import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public class NewsDmsItem implements NewsItem, Serializable {
	@SerializedName("_id")
	private String id;
	private String author;
	private String content;
	private String title;
	private String description;
	@SerializedName("pubdate")
	private Date date;
	@SerializedName("enclosures")
	private List<NewsDmsMedia> media;
	@SerializedName("related_articles")
	private List<String> relatedArticleIds;
	private List<String> categories;
	private Map<String, String> extras;
	private boolean featured;

    public NewsDmsItem() {
	}

	public void setId(String id) {
		this.id = id;
	}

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
		return null;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public String getThumbUrl() {
		// Selection trace: for enclosures [video, image, featured image] the loop stops at the
		// featured one; for [video, image] nothing is featured, so the first image-typed one wins;
		// for [video, video] the first enclosure is used. The type check goes through
		// NewsDmsMedia.getType, which resolves unknown type ids against DmsEnclosures.
		if (media != null && !media.isEmpty()) {
			NewsDmsMedia selectedMedia = null;
			NewsDmsMedia fallback = null;
			for (NewsDmsMedia m : media) {
				if (m.isFeatured()) {
					selectedMedia = m;
					break;
				} else {
					// Only the first image enclosure is kept as the fallback; later ones are
					// skipped, but the loop keeps looking for a featured one.
					if (fallback == null) {
						String type = m.getType();
						if (type != null && type.contains("image")) {
							fallback = m;
						}
					}
				}
			}
			if (selectedMedia == null) {
				if (fallback != null) {
					selectedMedia = fallback;
				} else {
					selectedMedia = media.get(0);
				}
			}
			return selectedMedia.getUrl();
		}
		return null;
	}

	@Override
	public String getImageUrl() {
		// Uses the same selection as getThumbUrl, so both getters return the URL of the same
		// enclosure.
		if (media != null && !media.isEmpty()) {
			NewsDmsMedia selectedMedia = null;
			NewsDmsMedia fallback = null;
			for (NewsDmsMedia m : media) {
				if (m.isFeatured()) {
					selectedMedia = m;
					break;
				} else {
					if (fallback == null) {
						String type = m.getType();
						if (type != null && type.contains("image")) {
							fallback = m;
						}
					}
				}
			}
			if (selectedMedia == null) {
				if (fallback != null) {
					selectedMedia = fallback;
				} else {
					selectedMedia = media.get(0);
				}
			}
			return selectedMedia.getUrl();
		}
		return null;
	}

    @Override
    public List<? extends NewsFile> getFiles() {
        // The enclosure list is returned as the file list directly, so callers get this item's own
        // list, or null when the JSON had none.
        return media;
    }

    @Override
    public List<String> getRelatedItems() {
        return null;
    }

    @Override
    public List<String> getCategories() {
        return categories;
    }

    @Override
    public String getExtra(String key) {
        return null;
    }

    @Override
    public boolean isFeatured() {
        return featured;
    }

    @SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NewsDmsItem that = (NewsDmsItem) o;

		return id != null ? id.equals(that.id) : that.id == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	public static long getIdForItem(String itemId) {
		// Gives the same value getId returns for an item with this string id, since both take the
		// String hash and map null to 0.
		return itemId != null ? itemId.hashCode() : 0;
	}

	//region Parcelable

	protected NewsDmsItem(Parcel in) {
		// Must mirror the write order in writeToParcel field for field, including author and
		// content between title and description.
		id = in.readString();
		title = in.readString();
		author = in.readString();
		content = in.readString();
		description = in.readString();
		long tmpDate = in.readLong();
		// -1 is the marker writeToParcel uses for a missing date.
		date = tmpDate != -1 ? new Date(tmpDate) : null;
		// Each list is preceded by a byte: 1 means the list follows, and any other value restores
		// the field as null.
		if (in.readByte() == 1) {
			media = new ArrayList<>();
			in.readList(media, NewsDmsMedia.class.getClassLoader());
		} else {
			media = null;
		}
		if (in.readByte() == 1) {
			relatedArticleIds = new ArrayList<>();
			in.readList(relatedArticleIds, String.class.getClassLoader());
		} else {
			relatedArticleIds = null;
		}
		if (in.readByte() == 1) {
			categories = new ArrayList<>();
			in.readList(categories, String.class.getClassLoader());
		} else {
			categories = null;
		}
		featured = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(content);
		dest.writeString(description);
		dest.writeLong(date != null ? date.getTime() : -1);
		if (media == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(media);
		}
		if (relatedArticleIds == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(relatedArticleIds);
		}
		if (categories == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(categories);
		}
		dest.writeByte((byte) (featured ? 1 : 0));
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<NewsDmsItem> CREATOR = new Parcelable.Creator<NewsDmsItem>() {
		@Override
		public NewsDmsItem createFromParcel(Parcel in) {
			return new NewsDmsItem(in);
		}

		@Override
		public NewsDmsItem[] newArray(int size) {
			return new NewsDmsItem[size];
		}
	};

	//endregion
}
