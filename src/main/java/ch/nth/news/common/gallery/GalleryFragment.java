/*
 * Pages through a news item's files in a ViewPager and is driven by the NewsFilesBaseFragment
 * callbacks. onItemSuccess sets the action bar title, and onDataSuccess fills the pager adapter,
 * sets the subtitle and turns on the options menu. Each page change updates the subtitle from the
 * file's "title" property and the share intent from the file's URL. The share intent is also set
 * when the menu is created, because the provider exists only from then on.
 */
package ch.nth.news.common.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ch.nth.news.common.R;
import ch.nth.news.common.Utils;
import ch.nth.news.common.gallery.adapters.NewsFilesPagerAdapter;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.fragments.NewsFilesBaseFragment;

import java.util.List;
import java.util.Map;

public class GalleryFragment extends NewsFilesBaseFragment {

    private NewsFilesPagerAdapter mAdapter;
    private ViewPager mPager;
    private ShareActionProvider mShareActionProvider;

    public static GalleryFragment newInstance(Bundle extras) {
        GalleryFragment f = new GalleryFragment();
        f.setArguments(extras);
        return f;
    }

    /**
     * Stores the tag and id under "providerTag" and "itemID", the same keys GalleryGridFragment
     * uses.
     */
    public static GalleryFragment newInstance(String tag, long id) {
        Bundle b = new Bundle();
        b.putString("providerTag", tag);
        b.putLong("itemID", id);
        GalleryFragment f = new GalleryFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before the view and before any data callback reaches
        // onDataSuccess or setData.
        mAdapter = new NewsFilesPagerAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        mPager = (ViewPager) v.findViewById(R.id.gallery_pager);
        // Page changes keep the subtitle and the share text in step with the visible file.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSubtitle();
                updateShareIntent();
            }
        });
        mPager.setAdapter(mAdapter);
        return v;
    }

    @Override
    protected void onItemSuccess(NewsItem data) {
        updateTitle();
    }

    @Override
    protected void onItemError(Object error) {
        Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDataSuccess(List<? extends NewsFile> data) {
        mAdapter.setData(data);
        updateSubtitle();
        // The menu is requested only once files are present, so the share item appears after data
        // has loaded.
        setHasOptionsMenu(true);
    }

    @Override
    protected void onDataError(Object error) {
        Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
    }

    private void updateTitle() {
        if (getItem() != null) {
            Utils.setActionBarTitle(getActivity(), getItem().getTitle());
        }
    }

    private void updateSubtitle() {
        // With no file at the current position the subtitle is left as it was. A file without
        // properties clears the subtitle, and otherwise the subtitle is its "title" value, which
        // may be null.
        NewsFile file = mAdapter.getFile(mPager.getCurrentItem());
        if (file != null) {
            Map<String, String> properties = file.getProperties();
            if (properties != null) {
                Utils.setActionBarSubtitle(getActivity(), properties.get("title"));
            } else {
                Utils.setActionBarSubtitle(getActivity(), null);
            }
        }
    }

    /**
     * Replaces the pages without updating the subtitle or the menu, unlike onDataSuccess.
     */
    public void setData(List<? extends NewsFile> data) {
        mAdapter.setData(data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.gallery_share, menu);
        MenuItem item = menu.findItem(R.id.menu_news_gallery_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // The provider exists only after inflation, so the current page's URL is set here; earlier
        // page changes found no provider and set nothing.
        updateShareIntent();
    }

    private void updateShareIntent() {
        NewsFile file = mAdapter.getFile(mPager.getCurrentItem());
        // Shares the file URL as plain text; nothing is set until both a file and the provider
        // exist.
        if (file != null && mShareActionProvider != null) {
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setText(file.getUrl())
                    .setType("text/plain").getIntent();
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }
}
