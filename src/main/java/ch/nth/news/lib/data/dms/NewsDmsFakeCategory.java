/*
 * Acts as a single placeholder category whose only data is a public list of items; every other
 * getter returns a fixed empty, zero, false or null value. It is parcelled as a presence byte
 * followed, when the list exists, by the list itself.
 */
package ch.nth.news.lib.data.dms;

import android.os.Parcel;
import android.os.Parcelable;

import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsDmsFakeCategory implements NewsCategory {
	/**
	 * Public and unset until a caller assigns it, so getItems returns null for a freshly created
	 * instance.
	 */
	public List<NewsItem> items;

	public NewsDmsFakeCategory() {
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public String getCategoryMasId() {
		return "";
	}

	@Override
	public String getCategoryMasInteractiveId() {
		return "";
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public String getExtra(String key) {
		return null;
	}

	@Override
	public List<? extends NewsItem> getItems() {
		return items;
	}

	@Override
	public String getDownloadUrl() {
		return getUrl();
	}

	//region Parcelable

	protected NewsDmsFakeCategory(Parcel in) {
		// A leading byte of 1 means a list follows; any other value restores items as null, so an
		// empty list and a null list stay distinct after parcelling.
		if (in.readByte() == 1) {
			items = new ArrayList<>();
			in.readList(items, NewsItem.class.getClassLoader());
		} else {
			items = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (items == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(items);
		}
	}

	public static final Parcelable.Creator<NewsDmsFakeCategory> CREATOR = new Parcelable.Creator<NewsDmsFakeCategory>() {
		@Override
		public NewsDmsFakeCategory createFromParcel(Parcel in) {
			return new NewsDmsFakeCategory(in);
		}

		@Override
		public NewsDmsFakeCategory[] newArray(int size) {
			return new NewsDmsFakeCategory[size];
		}
	};

	//endregion
}
