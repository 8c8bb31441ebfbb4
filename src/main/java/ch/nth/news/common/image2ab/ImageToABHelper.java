package ch.nth.news.common.image2ab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Helper for transforming fullscreen image into actionbar image.
 */
public class ImageToABHelper {

    protected ActionBar mActionBar;
    protected View mParentView;
    protected TextView mTitleView;
    protected ImageView mImageView;
    protected int mActionbarTitleColor;
    protected int mActionbarImageWidth;
    protected Drawable mActionBarResizedDrawable;
    protected Drawable mActionBarDrawable;
    protected Drawable mActionBarTempDrawable;

    /**
     * Creates a helper that fades the content's title and header image into the ActionBar.
     * @param actionBar ActionBar object
     * @param parentView Parent view whose scroll changes are observed
     * @param titleView Title that will be displayed in the ActionBar
     * @param imageView Image in the fullscreen
     */
    public ImageToABHelper(ActionBar actionBar, View parentView, TextView titleView, ImageView imageView) {
        mParentView = parentView;
        mActionBar = actionBar;
        mTitleView = titleView;
        mImageView = imageView;
    }

    /**
     * Maps the title's window Y to a progression from 0 to 100. With 0 < top < 100, progression is
     * 100 - top, so top 40 gives 60. With top >= 100 it is -1 and the styles are cleared. With top
     * <= 0 it stays 100. new Handler() binds to the calling thread's looper, so this must run on a
     * looper thread.
     */
    public void showActionbarTitle() {
        // Header image transition is deferred to the next message loop iteration.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mTitleView != null) {
                        int progression = 100;
                        int[] rootLocation = new int[2];
                        mTitleView.getLocationInWindow(rootLocation);
                        int relativeTop = rootLocation[1];

                        // Title moving towards top of screen
                        if (relativeTop < 100 && relativeTop > 0) {
                            progression = 100 - relativeTop;
                        }
                        // Title not touching ActionBar
                        else if (relativeTop > 0) {
                            progression = -1;
                        }

                        if (progression <= 100 && progression >= 0) {
                            setActionBarTitle(progression);
                            setActionBarImage(progression);
                        } else {
                            clearActionBarStyles();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Changes actionbar title alpha value
    protected void setActionBarTitle(float progression) {
        if (mTitleView != null) {
            // The bar title and the content title fade in opposite directions. Progression 60
            // gives the bar title 0.6 and the content title 0.4.
            float alpha = progression / 100;
            setTitleAlpha(alpha);
            mTitleView.setAlpha(1 - alpha);
        }
    }

    protected void setActionBarImage(final float progression) {
        // Header image transition is deferred to the next message loop iteration.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mActionBar != null && mImageView != null && mImageView.getDrawable() != null) {
                        // Initialization
                        if (mActionBarDrawable == null) {
                            // Clone drawable to retain original size and object instance as drawable object will be modified
                            mActionBarDrawable = mImageView.getDrawable().getConstantState().newDrawable();
                            Drawable clone = mActionBarDrawable.getConstantState().newDrawable();

                            // Drawable width and actionbar height
                            int width = clone.getIntrinsicWidth();
                            int height = getActionbarHeight();

                            // Scale bitmap according to actionbar width and height
                            Bitmap bitmap = ((BitmapDrawable) clone).getBitmap();
                            // Integer division truncates these ratios. A 400 px image on a 1080 px
                            // bar gives 2, and an image wider than the bar gives 0, which becomes
                            // 1 below. getActionbarHeight() may return 0, and dividing by it
                            // throws into the catch below.
                            float scaleWidth = mActionbarImageWidth / width;
                            float scaleHeight = clone.getIntrinsicHeight() / height;
                            Matrix matrix = new Matrix();
                            if (scaleHeight == 0) {
                                scaleHeight = 1;
                            }
                            if (scaleWidth == 0) {
                                scaleWidth = 1;
                            }
                            matrix.setScale(scaleWidth, scaleHeight, scaleWidth, scaleHeight);
                            // Crops the full width and height/scaleHeight rows, then scales by the
                            // matrix. A 600 px high image with a 168 px bar gives scaleHeight 3,
                            // so 56 rows are scaled back to 168. An image lower than the bar gives
                            // all of its rows.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, (int) Math.min(height / scaleHeight, bitmap.getHeight()), matrix, true);

                            if (getContext() != null) {
                                mActionBarResizedDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
                            }
                        }
                        // Actionbar image alpha change according to actionbar progression
                        if (mActionBarResizedDrawable != null) {
                            // 2.55 maps progression 0 to 100 onto drawable alpha 0 to 255; 60
                            // gives 153.
                            float maxProgression = 2.55f;
                            float a = progression * maxProgression;
                            // A drawable from the resized one's constant state is set on every
                            // step.
                            mActionBarTempDrawable = mActionBarResizedDrawable.getConstantState().newDrawable();
                            mActionBarTempDrawable.setAlpha((int) a);

                            if (mActionBar != null)
                                mActionBar.setBackgroundDrawable(mActionBarTempDrawable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void setTitleAlpha(float alpha) {
        if (mActionBar != null && mTitleView != null) {
            mActionBar.setDisplayShowTitleEnabled(true);
            AlphaForegroundColorSpan alphaForegroundColorSpan = new AlphaForegroundColorSpan(mActionbarTitleColor);
            alphaForegroundColorSpan.setAlpha(alpha);
            SpannableString spannableString = new SpannableString(mTitleView.getText());
            spannableString.setSpan(alphaForegroundColorSpan, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mActionBar.setTitle(spannableString);
        }
    }

    // No longer positioned at header image top e.g. onscroll to top
    // Clear title and image styles in the actionbar
    public void clearActionBarStyles() {
        // Undoes both fades: the content title becomes fully opaque and the bar loses its title
        // and background.
        if (mActionBar != null && mTitleView != null) {
            mTitleView.setAlpha(1);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setBackgroundDrawable(null);
        }
    }

    // Get actionbar height
    public int getActionbarHeight() {
        if (mImageView != null) {
            // get default actionbar size from the theme
            TypedValue tv = new TypedValue();
            Context context = getContext();
            // Returns 0 when there is no image view, no context, or the theme lacks actionBarSize.
            if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
        }
        return 0;
    }

    // Set image width according to the width of the screen
    public void setWidthAsActionBarWidth(Activity activity) {
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // This overwrites any value from setActionbarImageWidth, so whichever call runs last
            // wins.
            mActionbarImageWidth = dm.widthPixels;
        }
    }

    public Context getContext() {
        return mImageView != null ? mImageView.getContext() : null;
    }

    public void setActionBarTitleColor(int color) {
        mActionbarTitleColor = color;
    }

    public void setActionbarImageWidth(int actionbarImageWidth) {
        mActionbarImageWidth = actionbarImageWidth;
    }

    /**
     * Each scroll of the parent posts a recompute through showActionbarTitle(). Pair this with
     * removeScrollChangedListener() so the listener does not outlive the view.
     */
    public void addScrollChangedListener() {
        if (mParentView != null) {
            mParentView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    public void removeScrollChangedListener() {
        if (mParentView != null && mParentView.getViewTreeObserver() != null) {
            mParentView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    // Determine if header image is being touched by the content's title
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            showActionbarTitle();
        }
    };
}
