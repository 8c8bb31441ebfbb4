/*
 * Shows the news items of one category as swipeable detail pages in a ViewPager, opening at the
 * item whose id was passed in. newInstance packs the provider tag, category id, item id and Config
 * into the arguments. onCreate rebuilds the Config and builds the adapter, onCreateView attaches
 * the adapter to the pager, and onDataSuccess fills it once the item list arrives. When swiping is
 * turned off in the Config, the adapter gets only the selected item. An interactive banner is
 * added to its container when the Config has a key for it.
 */
package ch.nth.news.layout4.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ch.nth.news.layout4.R;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.fragments.NewsItemsBaseFragment;

import com.beldabex.android.mas.MASLayout;

import java.util.ArrayList;
import java.util.List;

public class NewsItemsPagerFragment extends NewsItemsBaseFragment {
    private static final String TAG = "NewsItemsPagerFragment";

    private Adapter mAdapter;
    private ViewPager mPager;

    private Config mConfig;

    private ViewGroup mMasContainerInteractive;

    /**
     * The itemID entry is read back in onDataSuccess to pick the starting page. The entries from
     * Config.toBundle sit beside these keys in the same Bundle and are rebuilt by
     * Config.fromBundle in onCreate.
     */
    public static NewsItemsPagerFragment newInstance(String tag, long categoryId, long itemId, Config config) {
        final Bundle args = new Bundle();
        args.putString("providerTag", tag);
        args.putLong("category_id", categoryId);
        args.putLong("itemID", itemId);
        args.putAll(Config.toBundle(config));

        final NewsItemsPagerFragment fragment = new NewsItemsPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfig = Config.fromBundle(getArguments());

        // The adapter is built here rather than in onCreateView, so it and its data are kept when
        // the view is recreated. The child fragment manager ties the detail fragments to this
        // fragment.
        mAdapter = new Adapter(getChildFragmentManager(), getProviderTag(), mConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_news_ly4_items_pager, container, false);

        mPager = (ViewPager) view.findViewById(R.id.news_items_pager_viewpager);
        mPager.setAdapter(mAdapter);

        mMasContainerInteractive = (ViewGroup) view.findViewById(R.id.mas_container_interactive);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String configURL = getResources().getString(R.string.mas_config_url);

        // No banner is created when the key is null or empty, so the container stays without
        // children.
        if(!TextUtils.isEmpty(mConfig.getDetailsInteractiveBannerKey())) {
            final MASLayout masLayoutInteractive = new MASLayout(getActivity(), mConfig.getDetailsInteractiveBannerKey(), configURL);
            mMasContainerInteractive.addView(masLayoutInteractive);
        }
    }

    @Override
    protected void onCategorySuccess(NewsCategory data) {
        // The title is shown only when the host is an AppCompatActivity that has a support action
        // bar. Otherwise the category title is dropped.
        if(!TextUtils.isEmpty(data.getTitle())) {
            final FragmentActivity activity = getActivity();
            if(activity instanceof AppCompatActivity) {
                final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if(actionBar != null) {
                    actionBar.setTitle(data.getTitle());
                }
            }
        }
    }

    @Override
    protected void onCategoryError(Object error) {
    }

    @Override
    protected void onDataSuccess(List<? extends NewsItem> data) {
        final Bundle args = getArguments();
        if(args == null || data == null) {
            return;
        }
        // Without a matching id the pager starts at the first page. For ids 10, 20, 30, an itemID
        // of 20 gives position 1 and an itemID of 99 gives position 0.
        int position = 0;
        final long itemID = args.getLong("itemID", 0);
        for(NewsItem item : data) {
            if(item.getId() == itemID) {
                position = data.indexOf(item);
                break;
            }
        }

        // With swiping on, the pager gets the full list and jumps to position. With it off, only
        // data.get(position) is passed, so there is a single page, or none for an empty list. Both
        // branches use mPager or mAdapter, so the list must arrive after onCreateView.
        if(mConfig == null || mConfig.isSwipeEnabled()) {
            mAdapter.setData(data);
            mPager.setCurrentItem(position);
        } else {
            final List<NewsItem> dataNew = new ArrayList<>();
            if (!data.isEmpty()) {
                dataNew.add(data.get(position));
            }
            mAdapter.setData(dataNew);
        }
    }

    @Override
    protected void onDataError(Object error) {
        // The error's string form is shown, so a null error appears as the text "null".
        Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one NewsItemDetailsFragment per item from the item's id, the provider tag and the
     * Config. Page titles are the item titles.
     */
    private static class Adapter extends FragmentPagerAdapter {

        private List<? extends NewsItem> mData = new ArrayList<>();
        private final String mTag;
        private final Config mConfig;

        public Adapter(FragmentManager fm, String tag, Config config) {
            super(fm);

            mTag = tag;
            mConfig = config;
        }

        @Override
        public Fragment getItem(int position) {
            return NewsItemDetailsFragment.newInstance(mTag, mData.get(position).getId(), mConfig);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * A null list leaves the adapter empty. Otherwise the given list itself is kept, and
         * getItem, getCount and getPageTitle read it directly.
         */
        public void setData(List<? extends NewsItem> data) {
            mData.clear();

            if(data != null) {
                mData = data;
            }

            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mData.get(position).getTitle();
        }
    }

}
