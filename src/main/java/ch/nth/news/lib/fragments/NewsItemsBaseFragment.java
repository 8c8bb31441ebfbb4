package ch.nth.news.lib.fragments;

import android.os.Bundle;
import android.util.Log;

import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class {@link Fragment} for the fragments in the news library that need to work
 * with a list of news items. The refresh method will load the data from {@link NewsProvider}
 * and call {@link #onDataSuccess(List)} or {@link #onDataError(Object)}. If you have already
 * loaded the list you can provide it as an parcelable extra in the arguments.
 *
 */
public abstract class NewsItemsBaseFragment extends NewsBaseFragment {

    private static final String TAG = NewsItemsBaseFragment.class.getSimpleName();

    /**
     * This is 0 when "category_id" is missing. A value from setCategoryId is overwritten by
     * refresh and loadMore whenever arguments exist.
     */
    private long mCategoryId;
    private NewsCategory mCategory;
    private List<? extends NewsItem> mItems;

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
    protected void refresh(boolean refresh) {
        final Bundle args = getArguments();

        if (args != null) {
            // The default here is 0, unlike the -1 used for "itemID" in the item fragments.
            mCategoryId = args.getLong("category_id", 0);
            NewsCategory category =
                    (NewsCategory) args.getSerializable("category");

            // The category may be stored as Serializable or as Parcelable under the same key.
            // Serializable is tried first.
            if(category == null) {
                category = (NewsCategory) args.getParcelable("category");
            }

            // Category and items from the arguments are delivered at once. The provider is skipped
            // only when both are present. Otherwise both are fetched, and a bundled one may be
            // delivered twice.
            if (category != null) {
                onCategorySuccess(category);
            }

            ArrayList<NewsItem> items =
                    args.getParcelableArrayList("items");

            if (items != null) {
                mItems = items;
                onDataSuccess(items);
            }

            if (category != null && items != null) {
                return;
            }
        }

        NewsProvider provider = getProvider();

        // With no provider, only onDataError is called, not onCategoryError.
        if (provider == null) {
            Log.w(TAG, "News provider is null in " + TAG);
            onDataError("News provider is null in " + TAG);
            return;
        }

        // Category and items are requested separately, and neither request waits for the other.
        provider.getCategory(mCategoryId, new Response<NewsCategory>() {
            @Override
            public void onSuccess(NewsCategory data) {
                if (getActivity() != null) {
                    mCategory = data;
                    onCategorySuccess(mCategory);
                }
            }

            @Override
            public void onError(Object error) {
                if (getActivity() != null) {
                    onCategoryError(error);
                }
            }
        });

        // Here the third argument is false; loadMore passes true in that position and false for
        // refresh.
        provider.getItemsForCategoryId(mCategoryId, refresh, false,
                new Response<List<? extends NewsItem>>() {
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

    /**
     * Loads more items of the category. Uses access layer to fetch the relevant data.
     */
    protected void loadMore() {
        final Bundle args = getArguments();

        // Missing arguments are reported through onDataError, not thrown, because the category id
        // can only come from them.
        if (args == null) {
            onDataError(new IllegalArgumentException("No arguments in " + TAG));
            return;
        }

        NewsProvider provider = getProvider();

        if (provider == null) {
            Log.w(TAG, "News provider is null in " + TAG);
            onDataError("News provider is null in " + TAG);
            return;
        }

        // The id is read again from the arguments, which replaces any value from setCategoryId.
        mCategoryId = args.getLong("category_id", 0);
        provider.getItemsForCategoryId(mCategoryId, false, true,
                new Response<List<? extends NewsItem>>() {
                    @Override
                    public void onSuccess(List<? extends NewsItem> data) {
                        if (getActivity() != null) {
                            // The result replaces mItems and goes to the same onDataSuccess used
                            // by refresh. Whether it includes earlier items is up to the provider.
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

    /**
     * Category in details.
     *
     * @return  The NewsCategory.
     */
    public NewsCategory getCategory() {
        // This stays null until the provider delivers a category. A category from the arguments is
        // not stored.
        return mCategory;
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
     * Category ID.
     *
     * @return  The category ID.
     */
    public long getCategoryId() {
        return mCategoryId;
    }

    /**
     * Sets the category ID.
     *
     * @param categoryId  The category ID.
     */
    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * Receive the error.
     *
     * @param error   The rejection cause.
     */
    protected abstract void onCategoryError(Object error);

    /**
     * Receive the category.
     *
     * @param category   The category.
     */
    protected abstract void onCategorySuccess(final NewsCategory category);

    /**
     * Receive the data from bundle or from data layer.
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
