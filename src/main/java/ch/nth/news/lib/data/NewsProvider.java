/*
 * Declares the source of news data: latest and snippet items, categories, items per category,
 * single items, the files attached to an item, and search. Every result arrives through a Response
 * callback. The newer overloads take ids as Object and add refresh and nextPage flags.
 * supportsSearch and supportsPaging can be checked before calling search or asking for a next
 * page.
 */
package ch.nth.news.lib.data;

import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;

import java.util.List;

public interface NewsProvider {

    String getTag();

    void getLatestNews(int items, Response<List<? extends NewsItem>> response);

    void getSnippetNews(int items, Response<List<? extends NewsItem>> response);

    /**
     * Replaced by the overload that takes refresh and nextPage.
     */
    @Deprecated
    void getCategories(Response<List<? extends NewsCategory>> response);

    void getCategories(boolean refresh, boolean nextPage, Response<List<? extends NewsCategory>> response);

    void getCategory(Object categoryId, Response<NewsCategory> response);

    /**
     * This is deprecated like the category overload above. The Object-id overload below also takes
     * refresh and nextPage.
     */
    @Deprecated
    void getItemsForCategoryId(long categoryId, Response<List<? extends NewsItem>> response);

    void getItemsForCategoryId(Object categoryId, boolean refresh, boolean nextPage, Response<List<? extends NewsItem>> response);

    void getItem(Object itemId, Response<NewsItem> response);

    @Deprecated
    void getFilesForItemId(long itemId, Response<List<? extends NewsFile>> response);

    void getFilesForItemId(Object itemId, boolean refresh, boolean nextPage, Response<List<? extends NewsFile>> response);

    void search(String query, boolean refresh, boolean nextPage, Response<List<? extends NewsItem>> response);

    boolean supportsSearch();

    boolean supportsPaging();

}
