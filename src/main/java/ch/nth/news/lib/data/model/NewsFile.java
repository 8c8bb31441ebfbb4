/*
 * Describes one attached file by id, type string, URL and string properties; it can be downloaded
 * and parcelled.
 */
package ch.nth.news.lib.data.model;

import android.os.Parcelable;

import ch.nth.downloader.Downloadable;

import java.io.Serializable;
import java.util.Map;

public interface NewsFile extends Downloadable, Serializable, Parcelable {

    long getId();

    String getType();

    String getUrl();

    Map<String, String> getProperties();

}
