/*
 * Models one article enclosure from DMS JSON and adapts it to NewsFile. The stored type is either
 * image, video or external, or any other value, which getType and getUrl treat as an id and
 * translate through DmsEnclosures; ids therefore resolve only once that table has been filled.
 * getUrl returns the field that matches the resolved type. Identity follows the string id, and
 * parcelling uses a fixed field order.
 */
package ch.nth.news.lib.data.dms;

import android.os.Parcel;
import android.os.Parcelable;

import ch.nth.android.dms.media.DmsMedia;
import ch.nth.news.lib.data.model.NewsFile;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@SuppressWarnings("unused")
public class NewsDmsMedia implements NewsFile {
	@SerializedName("_id")
	private String id;
	@SerializedName("enclosure_image")
	private DmsMedia image;
	@SerializedName("enclosure_video")
	private String video;
	@SerializedName("enclosure_external")
	private String external;
	private String name;
	@SerializedName("enclosure_description")
	private String description;
	private String type;
	/**
	 * Featured enclosures take priority when NewsDmsItem picks its image URL.
	 */
	@SerializedName("enclosure_featured")
	private boolean featured;

    public NewsDmsMedia() {
	}

	@Override
	public long getId() {
		return hashCode();
	}

	@Override
	public String getType() {
		return resolveType(type, true);
	}

	private String resolveType(String type, boolean resolveUnknownValue) {
		// Known names return unchanged. Any other value is looked up once as an id, and the flag
		// stops a second lookup, so an id whose key is again unknown comes back as that key, or as
		// "" when DmsEnclosures has no match.
		switch (type) {
			case "image":
			case "video":
			case "external":
				break;
			default:
				if (resolveUnknownValue) {
					type = resolveType(DmsEnclosures.resolve(type), false);
				}
				break;
		}
		return type;
	}

	@Override
	public String getUrl() {
		return resolveUrl(type, true);
	}

	private String resolveUrl(String type, boolean resolveUnknownValue) {
		String url;
		switch (type) {
			case "image":
				url = image == null ? null : image.getOriginal();
				break;
			case "video":
				url = video;
				break;
			case "external":
				url = external;
				break;
			default:
				// Example: a type id that DmsEnclosures maps to "video" returns the video field;
				// an id with no match resolves to "", and the second pass then falls back to the
				// external field.
				url = resolveUnknownValue ? resolveUrl(DmsEnclosures.resolve(type), false) : external;
				break;
		}
		return url;
	}

	@Override
	public Map<String, String> getProperties() {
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

		NewsDmsMedia that = (NewsDmsMedia) o;

		return id != null ? id.equals(that.id) : that.id == null;
	}

	public DmsMedia getImage() {
		return image;
	}

	public String getVideo() {
		return video;
	}

	public String getExternal() {
		return external;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isFeatured() {
		return featured;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	//region Parcelable

	protected NewsDmsMedia(Parcel in) {
		id = in.readString();
		// The image is written with writeValue and read back with readValue using DmsMedia's class
		// loader, in the same position as in writeToParcel.
		image = (DmsMedia) in.readValue(DmsMedia.class.getClassLoader());
		video = in.readString();
		external = in.readString();
		name = in.readString();
		description = in.readString();
		type = in.readString();
		featured = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeValue(image);
		dest.writeString(video);
		dest.writeString(external);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(type);
		dest.writeByte((byte) (featured ? 1 : 0));
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<NewsDmsMedia> CREATOR = new Parcelable.Creator<NewsDmsMedia>() {
		@Override
		public NewsDmsMedia createFromParcel(Parcel in) {
			return new NewsDmsMedia(in);
		}

		@Override
		public NewsDmsMedia[] newArray(int size) {
			return new NewsDmsMedia[size];
		}
	};

	//endregion
}
