package ch.nth.news.common.gallery.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can be locked on its page, and that survives the pointer-index errors which
 * multi-touch zooming in a page can raise.
 */
public class HackyViewPager extends ViewPager {

    private boolean mLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mLocked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A locked pager takes the touches without paging, so a tap still reaches its touch listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mLocked || super.onTouchEvent(event);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public boolean isLocked() {
        return mLocked;
    }
}
