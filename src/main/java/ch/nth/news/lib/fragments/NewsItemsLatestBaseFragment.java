package ch.nth.news.lib.fragments;

import android.os.Bundle;
import android.util.Log;

import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsItem;

import java.util.List;

/**
 * Base class {@link Fragment} for the fragments in the news library that need to work
 * with the latest news item. The refresh method will load the categories and the data
 * from {@link NewsProvider} and call {@link #onDataSuccess(List)} or {@link #onDataError(Object)}.
 *
 *
 */
public abstract class NewsItemsLatestBaseFragment extends NewsBaseFragment {

    private static final String TAG = NewsItemsLatestBaseFragment.class.getSimpleName();

    private List<? extends NewsItem> mItems;

    /**
     * Categories are fetched once per fragment instance. Later refreshes go straight to the latest
     * news.
     */
    private boolean mCategoriesFetched = false;

    /**
     * This is passed to getLatestNews. The default gives at most 3 items per category.
     */
    private int mItemsPerCategory = 3;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refresh();
    }

    /**
     * Refresh method. Uses access layer to fetch the relevant data. Will not
     * load fresh version.
     */
    protected void refresh() {
        refresh(false);
    }

    /**
     * Refresh method. Uses access layer to fetch the relevant data.
     *
     * @param refresh   If true will fetch fresh data from server.
     */
    protected void refresh(final boolean refresh) {
        NewsProvider provider = getProvider();

        if (provider == null) {
            Log.w(TAG, "News provider is null in " + TAG);
            onDataError("News provider is null in " + TAG);
            return;
        }

        // A refresh has two phases: first fetch the categories, then call refresh again, which
        // takes the else branch with the same flag.
        if (!mCategoriesFetched) {
            provider.getCategories(refresh, false, new Response<List<? extends NewsCategory>>() {
                @Override
                public void onSuccess(List<? extends NewsCategory> data) {
                    if (getActivity() != null) {
                        onCategoriesSuccess(data);
                        // The flag must be set before the recursive call, or refresh would fetch
                        // categories again in an endless loop.
                        mCategoriesFetched = true;
                        refresh(refresh);
                    }
                }

                @Override
                public void onError(Object error) {
                    if (getActivity() != null) {
                        // A category failure is reported to both callbacks and the latest news are
                        // not requested. The flag stays false, so the next refresh tries the
                        // categories again.
                        onCategoriesError(error);
                        onDataError(error);
                    }
                }
            });
        }
        else {
            // getLatestNews takes no refresh flag, so the flag only affects the category fetch.
            provider.getLatestNews(mItemsPerCategory, new Response<List<? extends NewsItem>>() {
                @Override
                public void onSuccess(List<? extends NewsItem> data) {
                    if (getActivity() != null) {
                        mItems = data;
                        onDataSuccess(mItems);
                    }
                }

                @Override
                public void onError(Object error) {
                    if (getActivity() != null) {
                        onDataError(error);
                    }
                }
            });
        }
    }

    /**
     * Items in category.
     *
     * @return  The NewsItems as list.
     */
    public List<? extends NewsItem> getItems() {
        return mItems;
    }

    /**
     * Set number items per category.
     *
     * @param count  Max items per category.
     */
    public void setItemsPerCategory(int count) {
        // This takes effect on the next latest-news request. Items already delivered are not
        // refetched.
        this.mItemsPerCategory = count;
    }

    /**
     * Called with the list of categories.
     *
     * @param categories   The list of categories.
     */
    protected abstract void onCategoriesSuccess(final List<? extends NewsCategory> categories);

    /**
     * Called when fetching the categories fails.
     *
     * @param error   The rejection cause.
     */
    protected abstract void onCategoriesError(Object error);

    /**
     * Receive the items.
     *
     * @param items   The list of fetched items.
     */
    protected abstract void onDataSuccess(final List<? extends NewsItem> items);

    /**
     * Receive the error.
     *
     * @param error   The rejection cause.
     */
    protected abstract void onDataError(Object error);
}
