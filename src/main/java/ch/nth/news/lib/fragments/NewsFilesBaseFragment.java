package ch.nth.news.lib.fragments;

import android.os.Bundle;
import android.util.Log;

import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;

import java.util.List;

/**
 * Base class {@link Fragment} for the fragments in the news library that need to work
 * with files. The refresh method will load the data from {@link NewsProvider} and
 * call {@link #onDataSuccess(List)} or {@link #onDataError(Object)}. If you have already
 * loaded the files you can provide them as an parcelable extra in the arguments.
 *
 */
public abstract class NewsFilesBaseFragment extends NewsBaseFragment {

    private static final String TAG = "NewsFilesBaseFragment";

    private long mItemId;
    /**
     * mItem and mFiles are only set from provider results. When the data came from the arguments,
     * getItem and getFiles return null.
     */
    private NewsItem mItem;
    private List<? extends NewsFile> mFiles;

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
            // This is -1 when "itemID" is missing. It stays 0 when there are no arguments at all,
            // and that id is passed to the provider.
            mItemId = args.getLong("itemID", -1);
            // The item may be stored as Serializable or as Parcelable under the same key.
            // Serializable is tried first.
            NewsItem item = (NewsItem) args.getSerializable("item");

            if (item == null) {
                item = (NewsItem) args.getParcelable("item");
            }

            // Items from the arguments are delivered at once. The provider is skipped only when
            // both item and files are present. Otherwise both are fetched, and a bundled one is
            // delivered a second time.
            if (item != null) {
                onItemSuccess(item);
            }

            List<NewsFile> files =
                    args.getParcelableArrayList("files");

            if (files != null) {
                onDataSuccess(files);
            }

            if (item != null && files != null) {
                return;
            }
        }

        final NewsProvider provider = getProvider();

        // With no provider, only onDataError is called, not onItemError.
        if (provider == null) {
            Log.w(TAG, "News provider is null in " + TAG);
            onDataError("News provider is null in " + TAG);
            return;
        }

        // Item and files are requested separately, and neither request waits for the other.
        provider.getItem(mItemId, new Response<NewsItem>() {
            @Override
            public void onSuccess(NewsItem data) {
                if (getActivity() != null) {
                    mItem = data;
                    onItemSuccess(mItem);
                }
            }

            @Override
            public void onError(Object error) {
                if (getActivity() != null) {
                    onItemError(error);
                }
            }
        });

        provider.getFilesForItemId(mItemId, refresh, false,
                new Response<List<? extends NewsFile>>() {
                    @Override
                    public void onSuccess(List<? extends NewsFile> data) {
                        if (getActivity() != null) {
                            mFiles = data;
                            onDataSuccess(mFiles);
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
     * Item ID in details.
     *
     * @return  The item ID.
     */
    public long getItemId() {
        return mItemId;
    }

    /**
     * Item in details.
     *
     * @return  The NewsItem.
     */
    public NewsItem getItem() {
        return mItem;
    }

    /**
     * Files in details.
     *
     * @return  The NewsItemFiles as list.
     */
    public List<? extends NewsFile> getFiles() {
        return mFiles;
    }

    /**
     * Receive the item.
     *
     * @param data   The item.
     */
    protected abstract void onItemSuccess(final NewsItem data);

    /**
     * Receive the error.
     *
     * @param error   The rejection cause.
     */
    protected abstract void onItemError(Object error);

    /**
     * Receive the data from bundle or from data layer.
     *
     * @param data   The list of fetched files.
     */
    protected abstract void onDataSuccess(final List<? extends NewsFile> data);

    /**
     * Receive the error.
     *
     * @param error   The rejection cause.
     */
    protected abstract void onDataError(Object error);
}
