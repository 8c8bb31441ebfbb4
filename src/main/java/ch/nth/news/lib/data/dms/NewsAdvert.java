/*
 * Gson-mapped holder of three apid strings, one each for the standard, interactive and parallax
 * adverts, read back through getters. It is Serializable so that a category can write it into a
 * Parcel with writeSerializable.
 */
package ch.nth.news.lib.data.dms;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * POJO for the android MAS adverts, standard, interactive and parallax
 **/
public class NewsAdvert implements Serializable {

    @SerializedName("android_mas_apid")
    private String mAndroidMasApid;

    @SerializedName("android_mas_apid_interactive")
    private String mAndroidMasApidInteractive;

    @SerializedName("android_mas_apid_parallax")
    private String mAndroidMasApidParallax;

    public String getAndroidMasApid() {
        return mAndroidMasApid;
    }

	public String getAndroidMasApidInteractive() {
		return mAndroidMasApidInteractive;
	}

	public String getAndroidMasApidParallax() {
		return mAndroidMasApidParallax;
	}
}
