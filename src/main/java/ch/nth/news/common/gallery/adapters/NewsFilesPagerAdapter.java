/*
 * Turns a list of NewsFile objects into pager pages, one NewsFileFragment per file, under
 * FragmentStatePagerAdapter. setData replaces its own list and notifies the pager, and
 * getItemPosition then makes existing pages rebuild. getFile gives callers a bounds-checked lookup
 * by page index.
 */
package ch.nth.news.common.gallery.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ch.nth.news.common.gallery.media.NewsFileFragment;
import ch.nth.news.lib.data.model.NewsFile;

import java.util.ArrayList;
import java.util.List;

public class NewsFilesPagerAdapter extends FragmentStatePagerAdapter {

    private Context        mContext;
    /**
     * The adapter's own list: setData copies entries in, so later changes to the caller's list do
     * not reach the pager.
     */
    private List<NewsFile> mFiles;

    public NewsFilesPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
        mFiles = new ArrayList<>();
    }

    public void setData(List<? extends NewsFile> files) {
        mFiles.clear();
        // A null list leaves the adapter empty, with zero pages.
        if (files != null) {
            mFiles.addAll(files);
        }
        // getItemPosition makes the pages already created rebuild for the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every page is stale, so all pages are rebuilt on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    public NewsFile getFile(int position) {
        // Returns null for any index outside 0 to size minus 1; for example, index 0 on an empty
        // list gives null.
        return position >= 0 && position < mFiles.size() ? mFiles.get(position) : null;
    }

    public long getItemId(int position) {
        // Expects a valid position, because getFile returns null outside the list.
        return getFile(position).getId();
    }

    @Override
    public Fragment getItem(int position) {
        return NewsFileFragment.newInstance(mContext, getFile(position));
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }
}
