/*
 * Bookmark manager for NewsDmsItem types that supports no bookmark operation. Every bookmark
 * method throws UnsupportedOperationException, and getTag returns null, so any bookmark call
 * routed here fails at once.
 */
package ch.nth.news.lib.data.bookmark;

import ch.nth.news.lib.data.NewsBookmarkManager;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.dms.NewsDmsItem;

import java.util.List;

public class NthDmsBookmarkManager<T extends NewsDmsItem> implements NewsBookmarkManager<T> {

    @Override
    public void getBookmarks(Response<List<T>> response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addBookmark(T item, Response<Boolean> response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeBookmark(T item, Response<Boolean> response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isBookmarked(T item, Response<Boolean> response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTag() {
        return null;
    }

}
