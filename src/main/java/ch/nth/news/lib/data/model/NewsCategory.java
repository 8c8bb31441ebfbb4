/*
 * Read-only view of a news category (id, order, title, URL, keyed extras, items, visibility) that
 * can also be downloaded, serialized and parcelled.
 */
package ch.nth.news.lib.data.model;

import android.os.Parcelable;

import ch.nth.downloader.Downloadable;

import java.io.Serializable;
import java.util.List;

public interface NewsCategory extends Downloadable, Serializable, Parcelable {

    long getId();

    int getOrder();

    String getTitle();

    String getUrl();

    String getExtra(String key);

    List<? extends NewsItem> getItems();

    boolean isVisible();

    @Deprecated
    String getCategoryMasId();

    @Deprecated
    String getCategoryMasInteractiveId();

}
