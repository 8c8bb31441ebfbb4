package ch.nth.news.lib.fragments;

import android.os.Bundle;
import android.util.Log;

import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class {@link Fragment} for the fragments in the news library that need to work
 * with channels. The refresh method will load the data from {@link NewsProvider} and
 * call {@link #onDataSuccess(List)} or {@link #onDataError(Object)}. If you have already
 * loaded the categories you can provide them as an parcelable extra in the arguments.
 *
 */
public abstract class NewsChannelsBaseFragment extends NewsBaseFragment {

    private static final String TAG = NewsChannelsBaseFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fetch starts only once the activity exists, after onCreate has resolved the
        // provider.
        refresh();
    }

    /**
     * Refresh method. Uses access layer to fetch the relevant data. Will load categories.
     * Will not load fresh version.
     */
    protected void refresh() {
        refresh(false);
    }

    /**
     * Refresh method. Uses access layer to fetch the relevant data. Will load categories.
     *
     * @param refresh   If true will fetch fresh data from server.
     */
    protected void refresh(boolean refresh) {
        // Categories in the arguments win and skip the provider completely, even when refresh is
        // true.
        Bundle args = getArguments();

        if (args != null) {
            ArrayList<NewsCategory> categories =
                    args.getParcelableArrayList("categories");

            if (categories != null) {
                onDataSuccess(categories);
                return;
            }
        }

        NewsProvider provider = getProvider();

        // A missing provider is reported through onDataError right away, before anything
        // asynchronous happens.
        if (provider == null) {
            Log.w(TAG, "News provider is null in " + TAG);
            onDataError("News provider is null in " + TAG);
            return;
        }

        provider.getCategories(refresh, false, new Response<List<? extends NewsCategory>>() {
            @Override
            public void onSuccess(List<? extends NewsCategory> data) {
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
     * Receive the data from bundle or from data layer.
     *
     * @param categories   The list of fetched categories.
     */
    protected abstract void onDataSuccess(final List<? extends NewsCategory> categories);

    /**
     * Receive the error.
     *
     * @param error   The rejection cause.
     */
    protected abstract void onDataError(Object error);
}
