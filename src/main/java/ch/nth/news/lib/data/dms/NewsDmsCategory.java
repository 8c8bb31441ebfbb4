/*
 * Represents a news category parsed from DMS JSON by Gson and adapts it to the NewsCategory
 * interface. Identity rests on the string id alone: equals and hashCode compare it, and getId
 * reuses its hash. getExtra exposes the color, the raw id and the advert apids by key, while the
 * URL, MAS id and item getters return null. Instances travel between components as Parcelables, so
 * the field order in writeToParcel and in the Parcel constructor must stay identical.
 */
package ch.nth.news.lib.data.dms;

import android.os.Parcel;
import android.os.Parcelable;

import ch.nth.android.dms.media.DmsMedia;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class NewsDmsCategory implements NewsCategory {
	@SerializedName("_id")
	private String id;
	@SerializedName("category_name")
	private String name;
	@SerializedName("category_image")
	private DmsMedia image;
    private NewsAdvert advert;
	private boolean visible;
	private int order;
	private String color;

	public NewsDmsCategory() {
	}

	@Override
	public long getId() {
		// The numeric id is the hash of the string id, so two categories with different ids can
		// still share a value, and a null id gives 0.
		return hashCode();
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getUrl() {
		return null;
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
	public boolean isVisible() {
		return visible;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public String getExtra(String key) {
		String value = null;
		if ("color".equals(key)) {
			// String.valueOf turns a missing color into the text "null" rather than into null.
			value = String.valueOf(color);
		} else if ("_id".equals(key)) {
			value = id;
        } else if ("mas_apid".equals(key)) {
            // Each advert key yields null when the category has no advert object; a key not listed
            // here also yields null.
            value = advert != null ? advert.getAndroidMasApid() : null;
        } else if ("mas_apid_interactive".equals(key)) {
            value = advert != null ? advert.getAndroidMasApidInteractive() : null;
        } else if ("mas_apid_parallax".equals(key)) {
            value = advert != null ? advert.getAndroidMasApidParallax() : null;
        }
		return value;
	}

	@Override
	public List<? extends NewsItem> getItems() {
		return null;
	}

	@Override
	public String getDownloadUrl() {
		return getUrl();
	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NewsDmsCategory that = (NewsDmsCategory) o;

		return id != null ? id.equals(that.id) : that.id == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	//region Parcelable

	protected NewsDmsCategory(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them, with the Serializable
		// advert last.
		id = in.readString();
		name = in.readString();
		image = (DmsMedia) in.readValue(DmsMedia.class.getClassLoader());
		visible = in.readByte() != 0;
		order = in.readInt();
		color = in.readString();
		advert = (NewsAdvert) in.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeValue(image);
		// The boolean is stored as one byte, 1 or 0, and read back as true for any nonzero value.
		dest.writeByte((byte) (visible ? 1 : 0));
		dest.writeInt(order);
		dest.writeString(color);
		dest.writeSerializable(advert);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<NewsDmsCategory> CREATOR = new Parcelable.Creator<NewsDmsCategory>() {
		@Override
		public NewsDmsCategory createFromParcel(Parcel in) {
			return new NewsDmsCategory(in);
		}

		@Override
		public NewsDmsCategory[] newArray(int size) {
			return new NewsDmsCategory[size];
		}
	};

	//endregion
}
