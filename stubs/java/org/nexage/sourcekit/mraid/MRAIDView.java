/*
 * Stand-in for the nexage SourceKit MRAID library, which has no artifact: a view that renders an
 * MRAID creative in a WebView, tells its listener once it has taken the creative, and turns the
 * creative's mraid:// commands into listener calls.
 */
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class MRAIDView extends RelativeLayout {

    private final WebView mWebView;
    private final MRAIDNativeFeatureListener mNativeListener;
    private MRAIDViewListener mListener;

    public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
            MRAIDViewListener listener, MRAIDNativeFeatureListener nativeFeatureListener) {
        this(context, baseUrl, data, supportedNativeFeatures, listener, nativeFeatureListener, false);
    }

    public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
            MRAIDViewListener listener, MRAIDNativeFeatureListener nativeFeatureListener, boolean isInterstitial) {
        super(context);
        mListener = listener;
        mNativeListener = nativeFeatureListener;
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mraid://")) {
                    command(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
        // the creative is already here, so the view counts as loaded once the load has started
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.mraidViewLoaded(MRAIDView.this);
                }
            }
        });
    }

    public void setListener(MRAIDViewListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mWebView.destroy();
    }

    private void command(Uri command) {
        String name = command.getHost();
        String url = command.getQueryParameter("url");
        if ("close".equals(name)) {
            mListener.mraidViewClose(this);
        } else if ("expand".equals(name)) {
            mListener.mraidViewExpand(this);
        } else if ("resize".equals(name)) {
            mListener.mraidViewResize(this, number(command, "width"), number(command, "height"),
                    number(command, "offsetX"), number(command, "offsetY"));
        } else if ("open".equals(name) && url != null && url.startsWith("tel")) {
            mNativeListener.mraidNativeFeatureCallTel(url);
        } else if ("open".equals(name) && url != null && url.startsWith("sms")) {
            mNativeListener.mraidNativeFeatureSendSms(url);
        } else if ("open".equals(name)) {
            mNativeListener.mraidNativeFeatureOpenBrowser(url);
        } else if ("playVideo".equals(name)) {
            mNativeListener.mraidNativeFeaturePlayVideo(url);
        } else if ("createCalendarEvent".equals(name)) {
            mNativeListener.mraidNativeFeatureCreateCalendarEvent(command.getQueryParameter("eventJSON"));
        } else if ("storePicture".equals(name)) {
            mNativeListener.mraidNativeFeatureStorePicture(url);
        }
    }

    private static int number(Uri command, String name) {
        String value = command.getQueryParameter(name);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
