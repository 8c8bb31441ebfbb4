/*
 * Builds MRAID ad views from HTML and adds them to the activity's android.R.id.content FrameLayout
 * in three forms: a sticky view placed by gravity, a full-screen view that removes and destroys
 * itself on the back key, and a bouncing view moved by changing its margins. The sticky and
 * full-screen show methods build the view through their matching get methods and then attach it.
 * The bounce variant keeps position state inside a Handler and drives it with three message codes:
 * 0 attaches the overlay, 2 draws one frame and 1 detaches it.
 */
package ch.nth.mas;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;

public class MraidHelper {
    /**
     * Creates a Sticky ad from HTML content
     * @param parent
     * @param baseUrl
     * @param html
     * @param gravity CENTER, RIGHT, LEFT, TOP, ...
     * @param width WRAP CONTENT ... or specific width in pixels
     * @param height WRAP CONTENT ... or specific height in pixels
     * @return a MRAIDView to manipulate
     */
    public static MRAIDView getStickyAd(final Activity parent, String baseUrl, String html, int gravity, int width, int height, final MRAIDViewListener listener, MRAIDNativeFeatureListener nListener){
        // Builds the view with a fresh array of the supported native features. Attaching the view
        // and applying gravity and size is left to the caller, as showStickyAd does.
        return new MRAIDView(parent, baseUrl, html, Utils.getMraidSupportedFeaturesArray(), listener, nListener);
    }

    public static MRAIDView showStickyAd(final Activity parent, String baseUrl, String html, int gravity, int width, int height, final MRAIDViewListener listener, MRAIDNativeFeatureListener nListener) {
        MRAIDView mraidview = getStickyAd(parent, baseUrl, html, gravity, width, height, listener, nListener);
        FrameLayout rootContainer = (FrameLayout) parent.findViewById(android.R.id.content);
        FrameLayout.LayoutParams  lp;
        // An exact size needs both values to be positive. For example, width 320 with height 0
        // falls back to WRAP_CONTENT on both axes.
        if(width > 0 && height > 0) {
            lp = new FrameLayout.LayoutParams(width, height);
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Gravity places the view inside the content FrameLayout; for example, Gravity.BOTTOM pins
        // it to the bottom edge.
        lp.gravity = gravity;
        rootContainer.addView(mraidview, lp);
        return mraidview;
    }

    /**
     * Creates a Fullscreen ad from HTML content that is removed on back press
     * @param parent
     * @param baseUrl
     * @param content
     * @return a MRAIDView to manipulate
     */
    public static MRAIDView getFullscreenAd(final Activity parent, String baseUrl, String content, final MRAIDViewListener listener, MRAIDNativeFeatureListener nListener){
        final MRAIDView mraidview = new MRAIDView(parent, baseUrl, content, Utils.getMraidSupportedFeaturesArray(), listener, nListener, false);
        mraidview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of the back key triggers teardown, so the matching ACTION_UP
                // does nothing more. The listener clears itself first so a later key event cannot
                // try to remove an already detached view, and the view is detached before destroy
                // is called.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mraidview.setOnKeyListener(null);
                    ((ViewGroup)mraidview.getParent()).removeView(mraidview);
                    mraidview.destroy();
                    // Returning true consumes the back press so the activity does not also handle
                    // it.
                    return true;
                }

                return false;
            }
        });

        return mraidview;
    }

    public static MRAIDView showFullscreenAd(final Activity parent, String baseUrl, String content, final MRAIDViewListener listener, MRAIDNativeFeatureListener nListener) {
        final MRAIDView mraidview = getFullscreenAd(parent, baseUrl, content, listener, nListener);
        FrameLayout rootContainer = (FrameLayout) parent.findViewById(android.R.id.content);
        // MATCH_PARENT on both axes makes the ad cover the whole content area.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootContainer.addView(mraidview, lp);
        return mraidview;
    }

    /**
     * Shows a bouncing ad from HTML content; touching it stops the bouncing
     *
     * @param parent
     * @param baseUrl
     * @param content
     * @param width
     * @param height
     * @param listener
     * @return the view displayed
     */
    public static MRAIDView showBounceAd(final Activity parent, String baseUrl, String content, final int width, final int height, final MRAIDViewListener listener, MRAIDNativeFeatureListener nListener) {
        // The ad is wrapped in a RelativeLayout that fills the content area, so moving the ad only
        // means changing its margins inside that wrapper.
        final MRAIDView mraidview = new MRAIDView(parent, baseUrl, content, Utils.getMraidSupportedFeaturesArray(), listener, nListener, false);
        final RelativeLayout layout = new RelativeLayout(parent);
        layout.addView(mraidview, new RelativeLayout.LayoutParams(width, height));

        // Created without a Looper argument, the Handler binds to the calling thread's Looper, so
        // this method needs a thread that has one, normally the UI thread. Its fields hold the
        // current margins plus a direction (+1 or -1) and a step in pixels for each axis.
        final Handler handler = new Handler() {

            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            int xDirection = 1;
            int yDirection = 1;
            int xSpeed = 4;
            int ySpeed = 4;
            @Override
            public void handleMessage(Message msg) {
                // Message 0 sizes the travel range from the container. With a 1080x1920 container
                // and a 300x250 ad, right starts at 780 and bottom at 1670. Because each frame
                // adds to one margin what it takes from the other, left plus right and top plus
                // bottom keep those totals.
                if(msg.what == 0) {
                    FrameLayout rootContainer = (FrameLayout) parent.findViewById(android.R.id.content);
                    int parentWidth = rootContainer.getWidth();
                    int parentHeight = rootContainer.getHeight();
                    left = 0;
                    top = 0;
                    right = parentWidth - width;
                    bottom = parentHeight - height;
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rootContainer.addView(layout, lp);
                    // Frames are spaced 16 ms apart, about 60 per second.
                    sendEmptyMessageDelayed(2, 16);
                }
                else if(msg.what == 1) {
                    // The pending frame is cancelled before the wrapper is detached, so no frame
                    // runs against a removed layout.
                    removeMessages(2);
                    ((ViewGroup)layout.getParent()).removeView(layout);
                }
                else if(msg.what == 2) {
                    // Each frame applies the margins computed on the previous one before stepping,
                    // so the first frame shows the ad at the top-left corner.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mraidview.getLayoutParams();
                    params.setMargins(left, top, right, bottom);
                    mraidview.setLayoutParams(params);

                    // Each frame moves the ad 4 px per axis while the opposite margin shrinks by
                    // the same amount. A direction flips only once a margin reaches zero or below,
                    // so the ad can pass the edge by up to one step before turning back.
                    left += xDirection * xSpeed;
                    right -= xDirection * xSpeed;
                    top += yDirection * ySpeed;
                    bottom -= yDirection * ySpeed;
                    if(left <= 0) {
                        xDirection = 1;
                    }
                    if(right <= 0) {
                        xDirection = -1;
                    }

                    if(top <= 0) {
                        yDirection = 1;
                    }
                    if(bottom <= 0) {
                        yDirection = -1;
                    }

                    // Rescheduling stops only when three things hold together: the ad is moving
                    // up, its top margin is at most two thirds of the wrapper height, and its
                    // horizontal centre is within 20 px of the wrapper's centre. For a 1080 px
                    // wide wrapper and a 300 px ad, that means left must be between 371 and 409.
                    if (yDirection != -1 || top > 2 * layout.getHeight() / 3 || Math.abs(left + width / 2 - layout.getWidth() / 2) >= 20) {
                        // keep bouncing until the ad rises near the horizontal center
                        sendEmptyMessageDelayed(2, 16);
                    }
                }
            }
        };
        // The attach step is posted rather than run here, so the overlay is added on a later pass
        // of the message loop.
        handler.sendEmptyMessageDelayed(0,16);
        // Replaces the listener given to the constructor with a wrapper that forwards every
        // callback unchanged; a close also queues the overlay's removal.
        mraidview.setListener(new MRAIDViewListener() {

            @Override
            public void mraidViewLoaded(MRAIDView mraidView) {
                listener.mraidViewLoaded(mraidView);
            }

            @Override
            public void mraidViewExpand(MRAIDView mraidView) {
                listener.mraidViewExpand(mraidView);
            }

            @Override
            public void mraidViewClose(MRAIDView mraidView) {
                // Any queued removal is dropped before a new one is sent, so repeated closes leave
                // at most one removal message pending.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                listener.mraidViewClose(mraidView);
            }

            @Override
            public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
                return listener.mraidViewResize(mraidView, width, height, offsetX, offsetY);
            }
        });
        mraidview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a frame is queued the ad is still moving, so the first touch stops it and
                // is consumed. Once the ad has stopped, touches go through to the ad.
                if(handler.hasMessages(2)) {
                    handler.removeMessages(2);
                    return true;
                }
                return false;
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on the wrapper outside the ad also stops the animation but leaves the
                // overlay in place.
                handler.removeMessages(2);
            }
        });

        return mraidview;
    }
}
