package ch.nth.news.lib.data.rss;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

/**
 * A plain RSS 2.0 enclosure (url, length, type); it has no thumbnail, so its thumbnail is the file.
 */
@Root(name = "enclosure", strict = false)
public class Enclosure extends ch.nth.news.lib.data.nthrss.Enclosure {

    public Enclosure() {
    }

    protected Enclosure(Parcel in) {
        super(in);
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
