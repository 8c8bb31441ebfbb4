/*
 * Gives the bookmark manager and the news provider for a given tag.
 */
package ch.nth.news.lib;

import ch.nth.news.lib.data.NewsBookmarkManager;
import ch.nth.news.lib.data.NewsProvider;

public interface NewsApp {
    NewsBookmarkManager getNewsBookmarkManager(String tag);

    NewsProvider getNewsProvider(String tag);
}
