package ch.nth.news.lib.fragments;

import android.os.Bundle;
import android.util.Log;

import ch.nth.news.lib.data.NewsBookmarkManager;
import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsItem;

/**
 * Base class {@link Fragment} for the fragments in the news library that need to work
 * with a single news item. The refresh method will load the data from {@link NewsProvider}
 * and call {@link #onDataSuccess(NewsItem)} or {@link #onDataError(Object)}. If you have
 * already loaded the item you can provide it as an parcelable extra in the arguments.
 *
 */
public abstract class NewsItemBaseFragment extends NewsBaseFragment {

    private static final String TAG = NewsItemBaseFragment.class.getSimpleName();

    /**
     * This is read from "itemID": -1 when the key is missing, 0 when there are no arguments.
     */
    private long itemId;

    private NewsItem mItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refresh();
    }

    /**
     * Refresh method. Uses access layer to fetch the relevant data.
     */
    protected void refresh() {

        // Refresh results are dropped once the fragment is detached.
        ensureItem(new Response<NewsItem>() {
            @Override
            public void onSuccess(NewsItem data) {
                if (getActivity() != null) {
                    onDataSuccess(data);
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
     * Adds the item as bookmark.
     *
     * @param response  The response on the success of the operation.
     */
    protected void addBookmark(final Response<Boolean> response) {
        // Each bookmark operation first resolves the item. That uses the provider when the
        // arguments hold no item.
        ensureItem(new Response<NewsItem>() {

            @Override
            public void onSuccess(NewsItem data) {
                NewsBookmarkManager bookmarkManager = getBookmarkManager();
                // A missing bookmark manager is reported on the caller's response, not thrown.
                if(bookmarkManager == null) {
                    response.onError("Bookmark manager is missing");
                }
                else {
                    bookmarkManager.addBookmark(data, new Response.SimpleBooleanResponse(response));
                }
            }

            // Errors from the item lookup go to the caller unchanged.
            @Override
            public void onError(Object error) {
                response.onError(error);
            }
        });
    }

    /**
     * Removes the item bookmark.
     *
     * @param response  The response on the success of the operation.
     */
    protected void removeBookmark(final Response<Boolean> response) {
        ensureItem(new Response<NewsItem>() {

            @Override
            public void onSuccess(NewsItem data) {
                NewsBookmarkManager bookmarkManager = getBookmarkManager();
                if(bookmarkManager == null) {
                    response.onError("Bookmark manager is missing");
                }
                else {
                    bookmarkManager.removeBookmark(data, new Response.SimpleBooleanResponse(response));
                }
            }

            @Override
            public void onError(Object error) {
                response.onError(error);
            }
        });
    }

    /**
     * Checks if there is a bookmark for the given item.
     *
     * @param response  The response on the success of the operation.
     */
    protected void isBookmarked(final Response<Boolean> response) {
        ensureItem(new Response<NewsItem>() {

            @Override
            public void onSuccess(NewsItem data) {
                NewsBookmarkManager bookmarkManager = getBookmarkManager();
                if(bookmarkManager == null) {
                    response.onError("Bookmark manager is missing");
                }
                else {
                    bookmarkManager.isBookmarked(data, new Response.SimpleBooleanResponse(response));
                }
            }

            @Override
            public void onError(Object error) {
                response.onError(error);
            }
        });
    }

    /**
     * Ensure that we have an item and can bve used.
     *
     * @param response   Response with NewsItem or error.
     */
    private void ensureItem(final Response<NewsItem> response) {
        // An item in the arguments wins and is delivered synchronously, without the getActivity()
        // check. Only provider results are checked.
        Bundle args = getArguments();

        if (args != null) {
            itemId = args.getLong("itemID", -1);
            NewsItem item = (NewsItem) args.getSerializable("item");

            if (item == null) {
                item = (NewsItem) args.getParcelable("item");
            }

            if (item != null) {
                response.onSuccess(item);
                return;
            }
        }

        NewsProvider provider = getProvider();

        if (provider == null) {
            Log.w(TAG, "News provider is null in " + TAG);
            response.onError("News provider is null in " + TAG);
            return;
        }

        provider.getItem(itemId, new Response<NewsItem>() {
            @Override
            public void onSuccess(NewsItem data) {
                if (getActivity() != null) {
                    // mItem is set only for items from the provider, never for items from the
                    // arguments.
                    mItem = data;
                    response.onSuccess(mItem);
                }
            }

            @Override
            public void onError(Object error) {
                // When the fragment is detached, provider results are dropped and the given
                // response gets no callback.
                if (getActivity() != null) {
                    response.onError(error);
                }
            }
        });
    }

    /**
     * Receive the data from bundle or from data layer.
     *
     * @param data  The fetched news item.
     */
    protected abstract void onDataSuccess(final NewsItem data);

    /**
     * Receive the error.
     *
     * @param error   The rejection cause.
     */
    protected abstract void onDataError(Object error);
}
