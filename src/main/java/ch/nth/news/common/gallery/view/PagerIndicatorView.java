/*
 * Base for indicators that follow a ViewPager. setViewPager registers the view as the pager's
 * page-change listener and registers an observer on the pager's current adapter. Both paths call
 * invalidate, so subclasses redraw from getPageCount and getCurrentPage. Page events are also
 * passed on to one optional listener set with setOnPageChangeListener, and setting a new one
 * replaces the old.
 */
package ch.nth.news.common.gallery.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws where a ViewPager stands. It follows the pager's pages and adapter, and passes
 * the page changes on to its own listener.
 */
public abstract class PagerIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Redraws when the adapter reports a data change, so a new page count shows up.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public PagerIndicatorView(Context context) {
        super(context);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(this);
        // Only an adapter already set on the pager at this call gets the observer.
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(mObserver);
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    protected int getPageCount() {
        // Zero stands for no pager and for no adapter alike, so subclasses need only test the
        // count.
        return mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
    }

    protected int getCurrentPage() {
        return mPager == null ? 0 : mPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page is the only page event that redraws; scrolls and scroll-state changes
        // are only passed on.
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
