/*
 * Shows a swipe-refreshable list of news items for one category and opens a detail screen when a
 * row is tapped. onCreate configures the list adapter from the Config packed into the fragment
 * arguments, and each onResume pushes the current bookmark ids and read state into that adapter.
 * The overridden category hooks take MAS banner keys from the category extras, and they fall back
 * to the Config's general interactive key when no category is available. When loading items fails
 * and there is no category id (-1), the provider's category list is fetched. If that list holds
 * exactly one category, it is adopted and its items are loaded through the same success and error
 * hooks.
 */
package ch.nth.news.layout4.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ch.nth.news.layout4.R;
import ch.nth.news.layout4.activities.NewsItemDetailsActivity;
import ch.nth.news.layout4.adapters.NewsItemsAdapter;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.NewsBookmarkManager;
import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.fragments.NewsItemsBaseFragment;
import ch.nth.news.lib.view.adapterview.WrappingListView;

import com.beldabex.android.mas.MASLayout;

import java.util.ArrayList;
import java.util.List;

public class NewsChannelFragment extends NewsItemsBaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = NewsChannelFragment.class.getSimpleName();
    private NewsItemsAdapter mAdapter;
    private Config mConfig;
    private ViewGroup mMasContainer;
    private ViewGroup mMasContainerInteractive;
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * These stay null until onCategorySuccess receives a category, and onItemClick forwards them
     * to the detail screen as they are.
     */
    public String mMasCategoryId;
    public String mMasInteractiveCategoryId;

    /**
     * Read from resources once in onCreate and passed to every MASLayout this fragment builds.
     */
    private String mMasConfigUrl;

    private NewsBookmarkManager mBookmarkManager;

    /**
     * The provider tag, the category id and every Config entry share one flat arguments bundle,
     * which onCreate reads back through Config.fromBundle.
     */
    public static NewsChannelFragment newInstance(String tag, long categoryId, Config config) {
        Bundle bundle = new Bundle();
        bundle.putString("providerTag", tag);
        bundle.putLong("category_id", categoryId);
        bundle.putAll(Config.toBundle(config));
        NewsChannelFragment fragment = new NewsChannelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfig = Config.fromBundle(getArguments());
        mAdapter = new NewsItemsAdapter(getActivity());
        mMasConfigUrl = getResources().getString(R.string.mas_config_url);

        // Only a positive count is applied, so a zero or negative value leaves the adapter's own
        // item count in place.
        if (mConfig.getNumItems() > 0) {
            mAdapter.setNumItems(mConfig.getNumItems());
        }

        mAdapter.setFeaturedNumber(mConfig.getFeatured());
        mAdapter.setHasAuthor(mConfig.isShowListAuthor());
        mAdapter.setHasDate(mConfig.isShowListDate());
        mAdapter.setHasThumb(mConfig.isShowListThumb());
        mAdapter.setDateFormat(mConfig.getDateFormat());
        mAdapter.setShowDescription(mConfig.isShowListDescription());
        mAdapter.setShowImageBadge(mConfig.isShowListImageBadge());
        mAdapter.setShowVideoBadge(mConfig.isShowListVideoBadge());
        mAdapter.setMinimalItemsForImageBadge(mConfig.getMinimalItemsForImageBadge());
        mAdapter.setMinimalItemsForVideoBadge(mConfig.getMinimalItemsForVideoBadge());
        // Fetched once here and reused on every onResume to reload bookmarks.
        mBookmarkManager = getBookmarkManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_ly4_channel, container, false);
        mSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.news_channel_list_refresh);
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setColorScheme(R.color.news_refresh_1, R.color.news_refresh_2, R.color.news_refresh_3, R.color.news_refresh_4);

        final WrappingListView wrappingListView = (WrappingListView) v.findViewById(R.id.news_list);
        wrappingListView.setOnItemClickListener(this);
        wrappingListView.setAdapter(mAdapter);

        mMasContainer = (ViewGroup) v.findViewById(R.id.mas_container);
        // Only the interactive container receives banners in this class, and this plain container
        // starts out hidden.
        mMasContainer.setVisibility(View.GONE);
        mMasContainerInteractive = (ViewGroup) v.findViewById(R.id.mas_container_interactive);

        return v;
    }

    /**
     * Clears the container before adding a banner, so repeated fallbacks leave one banner instead
     * of stacking them. Nothing happens when the general interactive key is empty.
     */
    private void setupMasWithGeneralKeys(){
        if(!TextUtils.isEmpty(mConfig.getMainInteractiveBannerKey())) {
            mMasContainerInteractive.removeAllViews();
            MASLayout masLayoutInteractive = new MASLayout(getActivity(), mConfig
                    .getMainInteractiveBannerKey(), mMasConfigUrl);
            mMasContainerInteractive.addView(masLayoutInteractive);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mBookmarkManager.getBookmarks(new Response<List>() {
                @Override
                public void onSuccess(List data) {
                    // A null or empty result resets the marks to an empty list. Otherwise only
                    // NewsItem elements count, so a result of [item 5, item 9, some other object]
                    // gives the ids [5, 9].
                    if (data == null || data.isEmpty()) {
                        mAdapter.setBookmarkedItems(new ArrayList<Long>());
                    } else {
                        final ArrayList<Long> bookMarkItems = new ArrayList<>();
                        for (Object item : data) {
                            if (item instanceof NewsItem) {
                                bookMarkItems.add(((NewsItem) item).getId());
                            }
                        }
                        mAdapter.setBookmarkedItems(bookMarkItems);
                    }
                }

                @Override
                public void onError(final Object error) {
                    // The adapter keeps whatever bookmark set it had before.
                    Log.e(TAG, "Error while fetching bookmarks");
                }
            });

            // This runs at once and does not wait for the asynchronous bookmark callback.
            mAdapter.updateReadArticles();
        }
    }

    @Override
    protected void onCategorySuccess(NewsCategory data) {
        if(data != null) {
            // Unlike setupMasWithGeneralKeys, this adds its banner without clearing the container
            // first.
            mMasInteractiveCategoryId = data.getExtra("mas_apid_interactive");
            mMasCategoryId = data.getExtra("mas_apid");

            // An empty interactive extra adds no banner and does not fall back to the general key.
            // mMasCategoryId is only stored for the detail intent.
            if (!TextUtils.isEmpty(mMasInteractiveCategoryId)) {
                MASLayout masLayoutInteractive = new MASLayout(getActivity(), mMasInteractiveCategoryId, mMasConfigUrl);
                mMasContainerInteractive.addView(masLayoutInteractive);
            }
        }
        else{
            setupMasWithGeneralKeys();
        }
    }

    @Override
    protected void onCategoryError(Object error) {
        setupMasWithGeneralKeys();
    }

    @Override
    protected void onDataSuccess(List<? extends NewsItem> data) {
        // The spinner stops before the list is filled, on both this path and the error path.
        mSwipeRefresh.setRefreshing(false);
        mAdapter.setData(data);
    }

    @Override
    protected void onDataError(Object error) {
        mSwipeRefresh.setRefreshing(false);
        // Without a category, fall back to the provider's only category and load its items
        if (super.getCategoryId() == -1) {
            final NewsProvider provider = getProvider();
            if (provider == null) {
                Log.e(TAG, "Provider is null! Extend Application class, implement NewsApp interface and set Application in manifest!");
            } else {
                provider.getCategories(new Response<List<? extends NewsCategory>>() {
                    @Override
                    public void onSuccess(List<? extends NewsCategory> data) {
                        // The fragment may have been detached while the request was running, and
                        // then the result is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // Only a single category is adopted. A list of zero or several categories
                        // goes to onCategoryError, which just sets up the general banner.
                        if (data.size() == 1) {
                            NewsCategory category = data.get(0);
                            final long categoryId = category.getId();
                            // Setting the id before loading items matters: if that load fails, the
                            // recursive onDataError sees an id other than -1 and stops instead of
                            // fetching categories again.
                            NewsChannelFragment.this.setCategoryId(categoryId);
                            // Reuses the normal category hook, so the chosen category's MAS extras
                            // are read as if the base load had succeeded.
                            NewsChannelFragment.this.onCategorySuccess(category);
                            provider.getItemsForCategoryId(categoryId, new Response<List<? extends NewsItem>>() {
                                @Override
                                public void onSuccess(List<? extends NewsItem> data) {
                                    if (getActivity() != null) {
                                        NewsChannelFragment.this.onDataSuccess(data);
                                    }
                                }

                                @Override
                                public void onError(Object error) {
                                    if (getActivity() != null) {
                                        NewsChannelFragment.this.onDataError(error);
                                    }
                                }
                            });
                        } else {
                            onCategoryError(null);
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        // The category id is still -1 here, so onDataError would only ask again.
                        if (getActivity() != null) {
                            NewsChannelFragment.this.onCategoryError(error);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(), NewsItemDetailsActivity.class);
            intent.putExtra("providerTag", getProviderTag());
            intent.putExtra("category_id", getCategoryId());
            intent.putExtra("itemID", id);
            intent.putExtra("mas_apid", mMasCategoryId);
            intent.putExtra("mas_apid_interactive", mMasInteractiveCategoryId);
            // The full Config is flattened into the extras next to the MAS ids, and those ids are
            // still null if no category was loaded.
            intent.putExtras(mConfig.toBundle());
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "Activity not found");
        }
    }

    @Override
    public void onRefresh() {
        // A swipe gesture takes the same path as a programmatic refresh.
        refresh();
    }

    @Override
    protected void refresh() {
        // After a swipe the layout is already refreshing, so this only turns the spinner on for
        // programmatic calls. onDataSuccess or onDataError turns it off again.
        if(!mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(true);
        }
        super.refresh();
    }
}
