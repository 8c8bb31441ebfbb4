/*
 * Places ORMMA ad views in the activity's android.R.id.content FrameLayout as sticky, full-screen
 * or bouncing ads. Each kind has two overloads that differ only in how the content is loaded:
 * loadUrl for a URL, or loadDataWithBaseURL for an HTML string sent as text/html in utf-8.
 * Full-screen views detach and destroy themselves on the back key. Bouncing views are animated by
 * a Handler that holds margin and direction state and reacts to message codes 0 (attach), 2 (one
 * frame) and 1 (detach). Their listener is wrapped so that a default close also triggers the
 * detach.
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

import org.ormma.view.OrmmaView;

class OrmmaHelper {

    /**
     * Shows a Sticky ad from URL
     * @param parent
     * @param advertisingUrl
     * @param gravity CENTER, RIGHT, LEFT, TOP, ...
     * @param width WRAP CONTENT ... or specific width in pixels
     * @param height WRAP CONTENT ... or specific height in pixels
     * @return a OrmmaView to manipulate
     */
    public static OrmmaView showStickyAd(final Activity parent, String advertisingUrl, int gravity, int width, int height, final OrmmaView.OrmmaViewListener listener){
        // The listener is set before loading starts, and the view is attached to the layout only
        // after loading has begun.
        OrmmaView ormmaview = new OrmmaView(parent);
        ormmaview.setListener(listener);
        ormmaview.loadUrl(advertisingUrl);

        FrameLayout rootContainer = (FrameLayout) parent.findViewById(android.R.id.content);
        FrameLayout.LayoutParams  lp;
        // An exact size needs both dimensions to be positive. Zero or a negative constant falls
        // back to WRAP_CONTENT on both axes, so passing MATCH_PARENT (-1) also yields
        // WRAP_CONTENT.
        if(width > 0 && height > 0) {
            lp = new FrameLayout.LayoutParams(width, height);
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Gravity positions the view within the content FrameLayout, for example Gravity.CENTER or
        // Gravity.BOTTOM.
        lp.gravity = gravity;
        rootContainer.addView(ormmaview, lp);
        return ormmaview;
    }

    public static OrmmaView showStickyAd(final Activity parent, String baseUrl, String html, int gravity, int width, int height, final OrmmaView.OrmmaViewListener listener) {
        OrmmaView ormmaview = new OrmmaView(parent);
        ormmaview.setListener(listener);
        ormmaview.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        FrameLayout rootContainer = (FrameLayout) parent.findViewById(android.R.id.content);
        FrameLayout.LayoutParams  lp;
        // Uses the same sizing rule as the URL overload: both values must be positive, otherwise
        // WRAP_CONTENT on both axes.
        if(width > 0 && height > 0) {
            lp = new FrameLayout.LayoutParams(width, height);
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        lp.gravity = gravity;
        rootContainer.addView(ormmaview, lp);
        return ormmaview;
    }

    /**
     * Shows a Fullscreen ad from URL that is removed on back press
     * @param parent
     * @param advertisingUrl
     * @return a OrmmaView to manipulate
     */
    public static OrmmaView showFullscreenAd(final Activity parent, String advertisingUrl, final OrmmaView.OrmmaViewListener listener){
        final OrmmaView ormmaview = new OrmmaView(parent);
        ormmaview.setListener(listener);
        ormmaview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on ACTION_DOWN of the back key only. It clears the listener so later key
                // events cannot repeat the removal, detaches the view from its parent and only
                // then destroys it.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ormmaview.setOnKeyListener(null);
                    ((ViewGroup)ormmaview.getParent()).removeView(ormmaview);
                    ormmaview.destroy();
                    // Consuming the back press keeps the activity from also handling it.
                    return true;
                }

                return false;
            }
        });
        // Loading starts only after the key listener is in place; the view is then added full-size
        // over the content.
        ormmaview.loadUrl(advertisingUrl);

        FrameLayout rootContainer = (FrameLayout) parent.findViewById(android.R.id.content);
        FrameLayout.LayoutParams  lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootContainer.addView(ormmaview, lp);
        return ormmaview;
    }

    public static OrmmaView showFullscreenAd(final Activity parent, String baseUrl, String html, final OrmmaView.OrmmaViewListener listener) {
        final OrmmaView ormmaview = new OrmmaView(parent);
        ormmaview.setListener(listener);
        // Uses the same back-key teardown as the URL overload: ACTION_DOWN only, clear the
        // listener, detach, then destroy.
        ormmaview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ormmaview.setOnKeyListener(null);
                    ((ViewGroup)ormmaview.getParent()).removeView(ormmaview);
                    ormmaview.destroy();
                    return true;
                }

                return false;
            }
        });
        // The HTML is loaded with the given base URL as text/html in utf-8, with null as the last
        // argument.
        ormmaview.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        FrameLayout rootContainer = (FrameLayout) parent.findViewById(android.R.id.content);
        FrameLayout.LayoutParams  lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootContainer.addView(ormmaview, lp);
        return ormmaview;
    }

    /**
     * Shows a bouncing ad from URL; touching it stops the bouncing
     *
     * @param parent
     * @param url
     * @param width
     * @param height
     * @param listener
     * @return the view displayed
     */
    public static OrmmaView showBounceAd(final Activity parent, String url, final int width, final int height, final OrmmaView.OrmmaViewListener listener) {
        // Unlike the sticky and full-screen variants, loading starts before any listener is set.
        // The caller's listener is installed only through the wrapper further down.
        final OrmmaView ormmaview = new OrmmaView(parent);
        ormmaview.loadUrl(url);
        final RelativeLayout layout = new RelativeLayout(parent);
        layout.addView(ormmaview, new RelativeLayout.LayoutParams(width, height));

        // This Handler binds to the calling thread's Looper, so the method needs such a thread,
        // normally the UI thread. The fields are the current margins, a direction of +1 or -1 per
        // axis and an 8 px step per axis.
        final Handler handler = new Handler() {

            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            int xDirection = 1;
            int yDirection = 1;
            int xSpeed = 8;
            int ySpeed = 8;
            @Override
            public void handleMessage(Message msg) {
                // With a 720x1280 container and a 320x50 ad, right starts at 400 and bottom at
                // 1230. left plus right and top plus bottom keep those totals while the ad moves.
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
                    sendEmptyMessageDelayed(2, 16);
                }
                else if(msg.what == 1) {
                    // Removing a pending message 0 covers a close that arrives before the overlay
                    // was attached: the attach never runs, and the null-parent check skips
                    // removing a wrapper that was never added.
                    removeMessages(0);
                    removeMessages(2);
                    if (layout.getParent() != null)
                        ((ViewGroup)layout.getParent()).removeView(layout);
                }
                else if(msg.what == 2) {
                    // The margins from the previous step are applied first, so the first frame
                    // shows the ad at the top-left corner.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ormmaview.getLayoutParams();
                    params.setMargins(left, top, right, bottom);
                    ormmaview.setLayoutParams(params);

                    // Margins change by 8 px per frame. Taking right from 400, it hits 0 after 50
                    // frames, xDirection becomes -1, and left starts shrinking again.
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

                    // Bouncing stops only when the ad is moving up, its top margin is at most two
                    // thirds of the wrapper height, and its centre is within 20 px of the
                    // wrapper's centre. For a 720x1280 wrapper and a 320 px ad, that means top at
                    // most 853 and left between 181 and 219.
                    if (yDirection != -1 || top > 2 * layout.getHeight() / 3 || Math.abs(left + width / 2 - layout.getWidth() / 2) >= 20) {
                        // keep bouncing until the ad rises near the horizontal center
                        sendEmptyMessageDelayed(2, 16);
                    }
                }
            }
        };
        // The attach step is posted so it runs on a later pass of the Handler's message loop.
        handler.sendEmptyMessageDelayed(0,16);
        // Every callback is forwarded to the caller's listener with its result returned unchanged;
        // only onDefaultClose adds behaviour.
        ormmaview.setListener(new OrmmaView.OrmmaViewListener() {

            @Override
            public void handleRequest(String url) {
                listener.handleRequest(url);
            }

            @Override
            public boolean onEventFired() {
                return listener.onEventFired();
            }

            @Override
            public boolean onDefaultClose() {
                // Dropping any queued removal before sending a new one leaves at most one pending,
                // however often close fires.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                return listener.onDefaultClose();
            }

            @Override
            public boolean onResizeClose() {
                return listener.onResizeClose();
            }

            @Override
            public boolean onExpandClose() {
                return listener.onExpandClose();
            }

            @Override
            public boolean onExpand() {
                return listener.onExpand();
            }

            @Override
            public boolean onResize() {
                return listener.onResize();
            }

            @Override
            public boolean onReady() {
                return listener.onReady();
            }
        });
        ormmaview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch while a frame is queued stops the motion and is consumed. Once the ad is
                // still, touches reach the ad as usual.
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
                // A click on the wrapper around the ad also halts the motion without removing the
                // overlay.
                handler.removeMessages(2);
            }
        });

        return ormmaview;
    }

    /**
     * Runs the same bounce as the URL overload, but loads HTML with a base URL. The state, message
     * codes, 8 px steps and listener wrapping all match.
     */
    public static OrmmaView showBounceAd(final Activity parent, String baseUrl, String html, final int width, final int height, final OrmmaView.OrmmaViewListener listener) {
        final OrmmaView ormmaview = new OrmmaView(parent);
        ormmaview.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        final RelativeLayout layout = new RelativeLayout(parent);
        layout.addView(ormmaview, new RelativeLayout.LayoutParams(width, height));

        final Handler handler = new Handler() {

            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            int xDirection = 1;
            int yDirection = 1;
            int xSpeed = 8;
            int ySpeed = 8;
            @Override
            public void handleMessage(Message msg) {
                // Reads the container size when the message runs; with a 1080x1920 container and a
                // 300x250 ad, right starts at 780 and bottom at 1670.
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
                    sendEmptyMessageDelayed(2, 16);
                }
                else if(msg.what == 1) {
                    // Cancels a pending attach and any frame, then detaches only if the wrapper
                    // was actually added.
                    removeMessages(0);
                    removeMessages(2);
                    if (layout.getParent() != null)
                        ((ViewGroup)layout.getParent()).removeView(layout);
                }
                else if(msg.what == 2) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ormmaview.getLayoutParams();
                    params.setMargins(left, top, right, bottom);
                    ormmaview.setLayoutParams(params);

                    // Each opposite margin moves by the same 8 px, so the ad keeps its size while
                    // it travels.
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

                    // Continues unless the ad is moving up, in the upper two thirds, and
                    // horizontally centred within 20 px. With a 1080 px wrapper and a 300 px ad,
                    // that needs left between 371 and 409.
                    if (yDirection != -1 || top > 2 * layout.getHeight() / 3 || Math.abs(left + width / 2 - layout.getWidth() / 2) >= 20) {
                        // keep bouncing until the ad rises near the horizontal center
                        sendEmptyMessageDelayed(2, 16);
                    }
                }
            }
        };
        handler.sendEmptyMessageDelayed(0,16);
        // Forwards all callbacks to the caller; onDefaultClose also queues removal of the bounce
        // overlay.
        ormmaview.setListener(new OrmmaView.OrmmaViewListener() {

            @Override
            public void handleRequest(String url) {
                listener.handleRequest(url);
            }

            @Override
            public boolean onEventFired() {
                return listener.onEventFired();
            }

            @Override
            public boolean onDefaultClose() {
                // Clearing any earlier removal message first keeps at most one queued.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                return listener.onDefaultClose();
            }

            @Override
            public boolean onResizeClose() {
                return listener.onResizeClose();
            }

            @Override
            public boolean onExpandClose() {
                return listener.onExpandClose();
            }

            @Override
            public boolean onExpand() {
                return listener.onExpand();
            }

            @Override
            public boolean onResize() {
                return listener.onResize();
            }

            @Override
            public boolean onReady() {
                return listener.onReady();
            }
        });
        ormmaview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch during motion is consumed to stop the ad; later touches reach
                // the ad.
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
                // Clicking the wrapper stops the motion; the overlay stays until a default close.
                handler.removeMessages(2);
            }
        });

        return ormmaview;
    }


}
