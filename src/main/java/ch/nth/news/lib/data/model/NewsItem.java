/*
 * Read-only view of one article: texts, date, files, image URLs, link, category and related-item
 * references, keyed extras and a featured flag; serializable and parcelable.
 */
package ch.nth.news.lib.data.model;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface NewsItem extends Serializable, Parcelable {

    long getId();

    String getTitle();

    String getContent();

    String getDescription();

    Date getDate();

    List<? extends NewsFile> getFiles();

    String getThumbUrl();

    String getImageUrl();

    String getLink();

    List<String> getCategories();

    List<String> getRelatedItems();

    String getExtra(String key);

    boolean isFeatured();

}
