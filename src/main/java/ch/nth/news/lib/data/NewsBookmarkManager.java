/*
 * Declares bookmark operations on news items. Each one delivers its result or error through a
 * Response callback, not a return value.
 */
package ch.nth.news.lib.data;

import ch.nth.news.lib.data.model.NewsItem;

import java.util.List;

public interface NewsBookmarkManager<T extends NewsItem> {

    void getBookmarks(Response<List<T>> response);

    void addBookmark(T item, Response<Boolean> response);

    void removeBookmark(T item, Response<Boolean> response);

    void isBookmarked(T item, Response<Boolean> response);

    String getTag();
}
