/*
 * Stand-in for the ORMMA reference SDK's ad view, which has no artifact: a WebView that renders an
 * ad, hands links of a registered protocol to its listener instead of loading them, and tells the
 * listener when the page is ready or the creative closes itself (ormma://close).
 */
package org.ormma.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashSet;
import java.util.Set;

public class OrmmaView extends WebView {

    public interface OrmmaViewListener {
        boolean onReady();

        boolean onResize();

        boolean onExpand();

        boolean onExpandClose();

        boolean onResizeClose();

        boolean onDefaultClose();

        boolean onEventFired();

        void handleRequest(String url);
    }

    public static class SimpleOrmmaViewListener implements OrmmaViewListener {
        public SimpleOrmmaViewListener() {
        }

        @Override
        public boolean onReady() {
            return false;
        }

        @Override
        public boolean onResize() {
            return false;
        }

        @Override
        public boolean onExpand() {
            return false;
        }

        @Override
        public boolean onExpandClose() {
            return false;
        }

        @Override
        public boolean onResizeClose() {
            return false;
        }

        @Override
        public boolean onDefaultClose() {
            return false;
        }

        @Override
        public boolean onEventFired() {
            return false;
        }

        @Override
        public void handleRequest(String url) {
        }
    }

    private final Set<String> mProtocols = new HashSet<>();
    private OrmmaViewListener mListener;

    public OrmmaView(Context context) {
        super(context);
        // Only link navigation reaches the listener here. This stub adds no ormma JavaScript
        // bridge to the page, unlike the ORMMA reference SDK, which adds one so a creative's
        // script can call resize, expand and close itself.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onReady();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = url.contains(":") ? url.substring(0, url.indexOf(':')) : "";
                if (url.startsWith("ormma://close")) {
                    if (mListener != null) {
                        mListener.onDefaultClose();
                    }
                    return true;
                }
                if (mProtocols.contains(scheme)) {
                    if (mListener != null) {
                        mListener.handleRequest(url);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(OrmmaViewListener listener) {
        mListener = listener;
    }

    public void registerProtocol(String scheme) {
        mProtocols.add(scheme);
    }

    public void loadData(String baseUrl, String html) {
        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }
}
