/*
 * Fetches one ad from an ad server and turns it into an Android view. requestAd resets the state
 * of the previous request and starts LoadAd. In the background, LoadAd makes sure a verify id
 * exists, keeping it in shared preferences, then requests the ad JSON, parses it into an Ad, and
 * downloads the creative into htmlContent, contentType, encoding and baseUrl, or into bitmaps for
 * parallax ads. onPostExecute then builds an MRAID, Ormma, parallax or floating view on the main
 * thread and reports through AdListener, and getAdView afterwards hands the inline view to the
 * caller. The MRAID and Ormma callbacks here remove closed views, forward native features and
 * relay load, expand, close and click events.
 */
package ch.nth.mas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;
import org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;
import org.nexage.sourcekit.mraid.nativefeature.MRAIDNativeFeatureProvider;
import org.ormma.view.OrmmaView;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One instance serves one request at a time: requestAd clears the views and content below, and the
 * view fields are what getAdView chooses from.
 */
class MasAdapter implements MasAdAdapter, View.OnClickListener, MRAIDViewListener, OrmmaView.OrmmaViewListener, MRAIDNativeFeatureListener {
    /**
     * Log tag; each request URL, raw server response and network error is logged under it at debug
     * level.
     */
    private static final String TAG = MasAdapter.class.getSimpleName();

    /**
     * Preferences file that keeps the verify id across requests and app restarts; PREF_VERIFY_ID
     * is its key.
     */
    private static final String PREFS = "mas_prefs";
    private static final String PREF_VERIFY_ID = "verify_id";

    // API 1: ormma
    // API 2: mraid
    private static int API = 2;

    /**
     * Context given to requestAd; onPostExecute casts it to Activity, so an ad can only be shown
     * when this is an Activity.
     */
    private Context mContext;

    /**
     * Receives load, failure, open, close and click events; set on every requestAd and used from
     * both threads' results.
     */
    private AdListener mListener;

    /**
     * Request parameters read from the Bundle in requestAd; mMasInline decides whether top, bottom
     * and fullscreen MRAID ads become the inline mraidView or a floating view.
     */
    private String mMasAppId;
    private String mMasSubPlace;
    private boolean mMasInline;

    /**
     * Ad server endpoint; doInBackground appends the query string to it.
     */
    private String mUrl;

    /**
     * Click target taken from the ad JSON in the background task and read by every click handler;
     * when empty, a click only reports onAdClicked.
     */
    private String mRedirectUrl;

    /**
     * Inline views returned by getAdView, checked in the order mraidView, ormmaView, plain
     * WebView, parallaxView.
     */
    private MRAIDView mraidView;
    private OrmmaView ormmaView;
    private RelativeLayout parallaxView;
    private Ad ad;

    /**
     * Shared by every instance and filled once from a throwaway WebView; it is sent as User-Agent
     * on every HTTP request and set on the banner WebView, so the server and the page see the same
     * browser string.
     */
    private static String sUserAgentString = null;

    /**
     * Performs MRAID native features; created in requestAd only when an app id is present.
     */
    private MRAIDNativeFeatureProvider mMraidNativeFeatureProvider;

    /**
     * Creative written by the background task: the body as text, its HTTP Content-Type and
     * Content-Encoding, and the URL it came from; these feed WebView.loadData or MraidHelper.
     */
    private String contentType = "";
    private String htmlContent = "";
    private String encoding = "";
    private String baseUrl = "";

    // Floating ad views
    private MRAIDView floatMraidView;
    /**
     * Floating MRAID and Ormma views placed over the activity by the helpers rather than returned
     * from getAdView; removeAllViews detaches them.
     */
    private OrmmaView floatOrmmaView;

    // parallax params

    private Bitmap backgroundBitmap;
    /**
     * Parallax background and logo fetched with Picasso in the background; each is recycled once a
     * scaled copy is shown.
     */
    private Bitmap logoBitmap;

    /**
     * Status bar and content-top heights captured when the background image is first laid out and
     * reused on each later scroll to turn screen positions into positions within the content area.
     */
    private int mStatusBarHeight;
    private int mActionBarHeight;
    private Matrix matrixBackground;
    /**
     * Height in pixels that the background image is scaled to. This and the two heights above are
     * assigned only in the image branch of the scroll listener, so an html-only parallax ad uses
     * whatever they hold, 0 for a fresh adapter.
     */
    private int measuredHeight;
    /**
     * Makes the one-time image layout in the scroll listener run once per request; requestAd
     * clears it.
     */
    boolean wasBackgroundResized = false;



    /**
     * Pulls verify_id from a JSON object string, returning null when the text is not an object or
     * lacks that key.
     */
    private static String parseVerifyJsonString(String s) {
        String verifyId = null;

        try {
            JSONObject json = new JSONObject(s);
            verifyId = json.getString("verify_id");
        } catch (JSONException e) {
            // Do nothing
        }

        return verifyId;
    }

    /**
     * Must run on the main thread, since it may create a WebView and starts an AsyncTask. It
     * stores the context and listener, fills the shared user agent once, reads parameters and
     * clears the previous ad. It then either fails at once for a missing masAppId, or creates the
     * native feature provider and starts LoadAd; later results arrive through the listener.
     */
    @Override
    public void requestAd(@NonNull final Context context, @NonNull final AdListener listener, @NonNull Bundle parameters) {
        mContext = context;
        mListener = listener;

        // Read once per process; creating a WebView here is one reason this method needs the main
        // thread.
        if (sUserAgentString == null) {
            WebView webview = new WebView(context);
            WebSettings webSettings = webview.getSettings();
            sUserAgentString = webSettings.getUserAgentString();
        }

        mMasAppId = parameters.getString("masAppId");
        mMasSubPlace = parameters.getString("masSubPlace");
        mMasInline = parameters.getBoolean("masInline");
        mUrl = parameters.getString("url");
        // An absent or empty url parameter falls back to the built-in default endpoint.
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = "http://adserver.example/api/ad_api.jsp";
        }

        // Clearing these means getAdView returns null rather than an old view while the new load
        // runs, since its first branches test these fields and htmlContent.
        mraidView = null;
        ormmaView = null;
        parallaxView = null;
        ad = null;
        baseUrl = null;
        htmlContent = "";
        backgroundBitmap = null;
        logoBitmap = null;
        wasBackgroundResized = false;

        // Without an app id no request is made and the failure is reported synchronously, before
        // requestAd returns.
        if (TextUtils.isEmpty(mMasAppId)) {
            listener.onAdFailedToLoad();
        } else {
            mMraidNativeFeatureProvider = new MRAIDNativeFeatureProvider(
                    mContext,
                    new MRAIDNativeFeatureManager(mContext,
                            Utils.getMraidSupportedFeaturesList()));
            // The argument is passed, but the task builds its URL from the mUrl field.
            new LoadAd().execute(mUrl);
        }
    }

    /**
     * Picks the view to embed: inline MRAID, then Ormma, then a WebView built from downloaded
     * content when the ad had a direct url, then the parallax layout. It returns null when none
     * applies, for example for floating ads, which the helpers already placed on screen. The
     * WebView branch builds a new view on each call.
     */
    @Override
    public View getAdView() {
        View result = null;

        if (mraidView != null) {
            result = mraidView;
        } else if (ormmaView != null) {
            result = ormmaView;
        } else if (!TextUtils.isEmpty(htmlContent) && !TextUtils.isEmpty(ad.url)) {
            WebView bannerWebView = new WebView(mContext);
            result = bannerWebView;

            bannerWebView.setVerticalScrollBarEnabled(false);
            bannerWebView.setHorizontalScrollBarEnabled(false);
            WebSettings webSettings = bannerWebView.getSettings();
            webSettings.setUserAgentString(sUserAgentString);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setDomStorageEnabled(true);

            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            bannerWebView.setBackgroundColor(Color.TRANSPARENT);
            bannerWebView.setWebChromeClient(new WebChromeClient());
            bannerWebView.setWebViewClient(new WebViewClient());

            // contentType is text/html for wrapped images; for other bodies it is the server's own
            // header, and encoding is the Content-Encoding header, which may be null.
            bannerWebView.loadData(htmlContent, contentType, encoding);

            // A tap is a down followed by an up within the touch slop on both axes. For example,
            // with a slop of 24 px, a down at (100, 50) and an up at (110, 60) differ by 10 on
            // each axis and open the redirect, while a 40 px drag is left to the WebView.
            if (!TextUtils.isEmpty(mRedirectUrl)) {
                bannerWebView.setOnTouchListener(new View.OnTouchListener() {
                    int touchSlop;
                    float x, y;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Slop is read per gesture from the view's own context, in pixels
                                // for that screen's density.
                                touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

                                x = event.getX();
                                y = event.getY();
                                break;

                            case MotionEvent.ACTION_UP:
                                if (Math.abs(event.getX() - x) < touchSlop && Math.abs(event.getY() - y) < touchSlop) {
                                    onClick(bannerWebView);
                                    return true;
                                }
                                break;
                        }
                        // Returning false lets the WebView handle every event that is not a tap,
                        // such as scrolling and links.
                        return false;
                    }
                });
            }
        } else if (parallaxView != null) {
            result =  parallaxView;
        }

        return result;
    }

    /**
     * Opens the redirect in MasActivity through extra_url, falling back to any app that can view
     * the URI when that activity cannot be started. onAdClicked fires even when there is no
     * redirect.
     */
    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(mRedirectUrl)) {
            Intent intent = new Intent(mContext, MasActivity.class);
            intent.putExtra("extra_url", mRedirectUrl);

            try {
                // Try to start internal activity
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Fallback to external browser
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRedirectUrl)));
            }
        }

        mListener.onAdClicked();
    }

    /**
     * MRAID load callback; it is the only path by which MRAID ads with a known position report
     * onAdLoaded, as onPostExecute does not report it for them.
     */
    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
        mListener.onAdLoaded();
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {
        mListener.onAdOpened();
    }

    /**
     * Detaches the closed view; a view with no parent throws here, the exception is ignored, and
     * onAdClosed is reported either way.
     */
    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        try {
            ViewGroup parent = (ViewGroup) mraidView.getParent();
            parent.removeView(mraidView);
        } catch (Exception e) {
            // ignore
        }

        mListener.onAdClosed();
    }

    /**
     * Returns true for every request without looking at the size or offsets.
     */
    @Override
    public boolean mraidViewResize(MRAIDView mraidView,
                                   int width,
                                   int height,
                                   int offsetX,
                                   int offsetY) {
        return true;
    }

    /**
     * Returns the stored verify id, or null when none has been saved.
     */
    private String getVerifyId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(PREF_VERIFY_ID, null);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value is visible to the next
     * getVerifyId at once.
     */
    private void saveVerifyId(String id) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PREF_VERIFY_ID, id);
        editor.apply();
    }

    /**
     * Maps the ad JSON onto an Ad. Each key is optional, and a missing one leaves the field at
     * null or 0. A present key with the wrong type, such as width given as "abc", throws
     * JSONException and turns the whole result into null, as does text that is not a JSON object.
     */
    private Ad parseCustomJsonString(String s) {
        Ad result = new Ad();
        JSONObject json;

        try {
            json = new JSONObject(s);

            // A verify_id in the ad response replaces the stored one; when it is missing, the
            // stored id is kept and read back below.
            try {
                String verifyId = json.getString("verify_id");
                saveVerifyId(verifyId);
            } catch (Exception e) {
                // Ignore
            }

            result.verifyId = getVerifyId();

            if (json.has("position")) {
                result.position = json.getString("position");
            }
            if (json.has("redirect_url")) {
                result.redirectUrl = json.getString("redirect_url");
            }
            if (json.has("content_url")) {
                result.contentUrl = json.getString("content_url");
            }
            if (json.has("ad_type")) {
                result.adType = json.getInt("ad_type");
            }
            if (json.has("width")) {
                result.width = json.getInt("width");
            }
            if (json.has("height")) {
                result.height = json.getInt("height");
            }
            if (json.has("launch_type")) {
                result.launchType = json.getInt("launch_type");
            }
            if (json.has("webview_animation_type")) {
                result.webviewAnimationType = json.getInt("webview_animation_type");
            }
            if (json.has("url")) {
                result.url = json.getString("url");
            }
            if (json.has("parallax_html_url")) {
                result.parallaxHtmlUrl = json.getString("parallax_html_url");
            }
            if (json.has("parallax_image_url")) {
                result.parallaxImageUrl = json.getString("parallax_image_url");
            }
            // parallax_logo_image is a nested object with an optional url and style; the style is
            // later matched only for the substring right.
            if (json.has("parallax_logo_image")) {
                JSONObject parallaxLogoImage = json.getJSONObject("parallax_logo_image");
                if (parallaxLogoImage.has("url")) {
                    result.parallaxLogoImageUrl = parallaxLogoImage.getString("url");
                }
                if (parallaxLogoImage.has("style")) {
                    result.parallaxLogoImageStyle = parallaxLogoImage.getString("style");
                }
            }
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }

    /**
     * Each Ormma callback here returns false; onDefaultClose also removes ormmaView from its
     * parent.
     */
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

    /**
     * Detaches ormmaView, ignoring any failure such as a null view or parent.
     */
    @Override
    public boolean onDefaultClose() {
        try {
            ViewGroup parent = (ViewGroup) ormmaView.getParent();
            parent.removeView(ormmaView);
        } catch (Exception e) {
            // ignore
        }

        return false;
    }

    @Override
    public boolean onEventFired() {
        return false;
    }

    @Override
    public void handleRequest(String url) {
    }

    /**
     * Native MRAID features go to the provider made in requestAd, so they need a request with a
     * non-empty app id to have run first.
     */
    @Override
    public void mraidNativeFeatureCallTel(String url) {
        mMraidNativeFeatureProvider.callTel(url);
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        mMraidNativeFeatureProvider.createCalendarEvent(eventJSON);
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        mMraidNativeFeatureProvider.playVideo(url);
    }

    /**
     * Opening a browser bypasses the provider and sends ACTION_VIEW for the URL.
     */
    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
        mMraidNativeFeatureProvider.storePicture(url);
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        mMraidNativeFeatureProvider.sendSms(url);
    }

    /**
     * Detaches the floating MRAID and Ormma views from wherever the helpers added them; the inline
     * mraidView and parallaxView are left to the caller.
     */
    void removeAllViews() {
        try {
            if (floatMraidView != null) {
                if (floatMraidView.getParent() != null) ((ViewGroup) floatMraidView.getParent()).removeView(floatMraidView);
            }
            if (floatOrmmaView != null) {
                if (floatOrmmaView.getParent() != null) ((ViewGroup) floatOrmmaView.getParent()).removeView(floatOrmmaView);
            }
        } catch (Exception e) {
            // Ignore
        }
    }


    // For parallax only

    private View getParent(View v) {
        // Walks up from v, v included, to the first view that can scroll vertically in either
        // direction. It passes over any view that scrolls horizontally, even when that view also
        // scrolls vertically, and returns null on reaching a null parent.
        if (v != null) {
            // find ListView/GridView
            if (v.canScrollHorizontally(1)) {
                return getParent((View) v.getParent());
            } else {
                if (v.canScrollHorizontally(-1)) {
                    return getParent((View) v.getParent());
                } else {
                    if (v.canScrollVertically(1)) {
                        return v;
                    } else {
                        if (v.canScrollVertically(-1)) {
                            return v;
                        } else {
                            return getParent((View) v.getParent());
                        }
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Does the network and parsing work off the main thread and builds views in onPostExecute. The
     * fields written in doInBackground are read in onPostExecute, which AsyncTask runs after it.
     */
    private class LoadAd extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Cleared on the main thread before the background work, so a request that downloads
            // nothing leaves no old content.
            htmlContent = "";
            contentType = "";
            encoding = "";
        }

        /**
         * Builds the request URL, makes sure a verify id exists, fetches and parses the ad, then
         * downloads its creative. It returns early on missing or failed content, but ad stays set,
         * so onPostExecute still builds views from whatever was fetched.
         */
        @Override
        protected Void doInBackground(String... params) {
            String urlString = null;
            ad = null;

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // For example, app id ABC on a 1080 x 1920 display gives the endpoint followed by
            // ?app_api_id=ABC&viewport_width=1080&viewport_height=1920&api=2; values are
            // concatenated as given.
            urlString = mUrl
                    + "?app_api_id=" + mMasAppId
                    + "&viewport_width=" + width
                    + "&viewport_height=" + height
                    + "&api=" + API;

            if (!TextUtils.isEmpty(mMasSubPlace)) {
                urlString += "&subPlace=" + mMasSubPlace;
            }

            Location location = Utils.getLastKnownLocation(mContext);

            // Coordinates are sent only when a last location exists and neither value is exactly
            // 0.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                urlString += "&lat=" + String.valueOf(location.getLatitude())
                        + "&lon=" + String.valueOf(location.getLongitude());
            }

            String id = getVerifyId();
            // Language code of the default locale, such as en, sent as Accept-Language.
            String acceptLanguage = Locale.getDefault().getLanguage();

            // First-time step: with no stored id, a request without verify_id is made only to
            // obtain one.
            if (TextUtils.isEmpty(id)) {
                Log.d(TAG, "URL: " + urlString);

                InputStream inputStream = null;

                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
                    // Five-second timeouts for the ad server; creative downloads below use 15 s.
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.setRequestProperty("User-Agent", sUserAgentString);
                    if (!TextUtils.isEmpty(acceptLanguage)) {
                        conn.setRequestProperty("Accept-Language", acceptLanguage);
                    }

                    inputStream = conn.getInputStream();
                    String responseString = Utils.convertStreamToString(inputStream);
                    Log.d(TAG, "Response: " + responseString);

                    // A missing or unparsable verify_id yields null, which is saved too, so the
                    // next request repeats this step.
                    id = parseVerifyJsonString(responseString);
                    saveVerifyId(id);
                } catch (Exception e) {
                    Log.d(TAG, "Error", e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                    }
                }
            }

            // The ad itself is requested only with a verify id; if none could be obtained, ad
            // stays null and onPostExecute reports failure.
            if (!TextUtils.isEmpty(id)) {
                urlString += "&verify_id=" + id;

                Log.d(TAG, "URL: " + urlString);

                InputStream inputStream = null;

                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.setRequestProperty("User-Agent", sUserAgentString);
                    if (!TextUtils.isEmpty(acceptLanguage)) {
                        conn.setRequestProperty("Accept-Language", acceptLanguage);
                    }

                    inputStream = conn.getInputStream();
                    String responseString = Utils.convertStreamToString(inputStream);
                    Log.d(TAG, "Response: " + responseString);

                    // An empty body, or one starting with {}, means no ad and leaves ad null.
                    if (!TextUtils.isEmpty(responseString) && !responseString.startsWith("{}")) {
                        ad = parseCustomJsonString(responseString);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Error", e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                    }
                }
            }

            // A failure here is only logged; the listener learns of it in onPostExecute.
            if (ad == null) {
                Log.d(TAG, "No ads");
            } else {
                // Set here, in the background, so that click handlers created later see it.
                mRedirectUrl = ad.redirectUrl;
                String urlStringContent = ad.url;
                InputStream inputStream;
                byte[] dataByteArray = null;

                // Parallax ads skip this creative download; their images or page are fetched
                // elsewhere.
                boolean isParallax = !TextUtils.isEmpty(ad.parallaxImageUrl) || !TextUtils.isEmpty(ad.parallaxHtmlUrl);

                if (!isParallax) {
                    // The direct url is preferred and content_url is used when url is empty; with
                    // neither there is nothing to download.
                    if (TextUtils.isEmpty(urlStringContent)) {
                        urlStringContent = ad.contentUrl;
                    }

                    if (TextUtils.isEmpty(urlStringContent)) {
                        return null;
                    }

                    // Records where the creative came from; it is later passed to MraidHelper with
                    // htmlContent.
                    baseUrl = urlStringContent;
                    inputStream = null;

                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(urlStringContent).openConnection();
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestProperty("User-Agent", sUserAgentString);
                        if (!TextUtils.isEmpty(acceptLanguage)) {
                            conn.setRequestProperty("Accept-Language", acceptLanguage);
                        }

                        // Headers are read before the body; getContentType can return null, which
                        // the image check below allows for.
                        contentType = conn.getContentType();
                        encoding = conn.getContentEncoding();
                        inputStream = conn.getInputStream();

                        ByteArrayOutputStream tempByteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int len;

                        // Reads the whole body into memory in 4096-byte chunks.
                        while ((len = inputStream.read(buf)) != -1) {
                            tempByteArrayOutputStream.write(buf, 0, len);
                        }
                        dataByteArray = tempByteArrayOutputStream.toByteArray();
                    } catch (Exception e) {
                        Log.d(TAG, "Error", e);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                // Ignore
                            }
                        }
                    }

                    // A failed download ends the task here, with htmlContent still empty.
                    if (dataByteArray == null) {
                        return null;
                    }
                }

                // For parallax

                if (isParallax) {
                    // Picasso's blocking get is used, which suits this background thread; a
                    // failure leaves the bitmap null, and the scroll listener then skips the image
                    // layout.
                    if (!TextUtils.isEmpty(ad.parallaxImageUrl)) {
                        try {
                            backgroundBitmap = Picasso.with(mContext).load(ad.parallaxImageUrl).get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            logoBitmap = Picasso.with(mContext).load(ad.parallaxLogoImageUrl).get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // For parallaxHtmlUrl will be used other request
                } else if (!TextUtils.isEmpty(ad.url)) {
                    // Direct ad url: images are wrapped into html

                    if (contentType != null && contentType.contains("image")) {
                        // Image
                        htmlContent = "<html><head><style>* {margin:0;padding:0;}</style></head><body><img "
                                + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "width=\"100%\" " : "")
                                + "src=\"data:" + contentType + ";base64," + Base64.encodeToString(dataByteArray, Base64.DEFAULT) + "\" />"
                                + "</body>"
                                + "</html>";
                        // The body was wrapped above in a page with the image inlined as a base64
                        // data URI, for example data:image/png;base64,..., scaled to full width on
                        // API 14 and up; the type is switched to text/html so loadData renders
                        // that page.
                        contentType = "text/html";
                    } else {
                        // Non-image bodies are decoded with the platform default charset.
                        htmlContent = new String(dataByteArray);
                    }
                } else {
                    // Handle "content_url" requests (all formats: html, video, picture etc)

                    baseUrl = ad.contentUrl;
                    // content_url ads: the creative is fetched again from content_url into
                    // dataByteArray, replacing the bytes downloaded above.
                    inputStream = null;

                    try {
                        URL urlObj = new URL(baseUrl);
                        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestProperty("User-Agent", sUserAgentString);
                        if (!TextUtils.isEmpty(acceptLanguage)) {
                            conn.setRequestProperty("Accept-Language", acceptLanguage);
                        }

                        contentType = conn.getContentType();
                        encoding = conn.getContentEncoding();
                        inputStream = conn.getInputStream();

                        ByteArrayOutputStream tempByteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int len;

                        while ((len = inputStream.read(buf)) != -1) {
                            tempByteArrayOutputStream.write(buf, 0, len);
                        }
                        dataByteArray = tempByteArrayOutputStream.toByteArray();
                    } catch (Exception e) {
                        Log.d(TAG, "Error", e);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                // Ignore
                            }
                        }
                    }

                    // Decoded with the default charset; if the fetch just above failed, the bytes
                    // from the earlier download of the same address are used.
                    htmlContent = new String(dataByteArray);

                    // An XML reply is treated as a wrapper that points at the real creative
                    // through its first video_link element; any parse failure leaves the raw XML
                    // as htmlContent.
                    if (contentType != null && contentType.startsWith("text/xml")) {
                        // XML response: follow the first video_link
                        try {
                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                            // Do not expand entities from the untrusted response
                            dbFactory.setExpandEntityReferences(false);
                            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                            InputSource is = new InputSource(new StringReader(htmlContent));
                            Document doc = dBuilder.parse(is);
                            Element element = doc.getDocumentElement();
                            element.normalize();

                            NodeList nList = doc.getElementsByTagName("video_link");

                            if (nList.getLength() > 0) {
                                // The URL is the text of the first child node of the first
                                // video_link.
                                String url = nList.item(0).getFirstChild().getNodeValue();

                                inputStream = null;

                                try {
                                    // baseUrl, contentType, encoding and htmlContent are all
                                    // replaced by the linked resource; if this fetch fails
                                    // partway, the values already read from its headers stay.
                                    baseUrl = url;
                                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                                    conn.setReadTimeout(15000);
                                    conn.setConnectTimeout(15000);
                                    conn.setRequestProperty("User-Agent", sUserAgentString);
                                    if (!TextUtils.isEmpty(acceptLanguage)) {
                                        conn.setRequestProperty("Accept-Language", acceptLanguage);
                                    }

                                    contentType = conn.getContentType();
                                    encoding = conn.getContentEncoding();
                                    inputStream = conn.getInputStream();

                                    ByteArrayOutputStream tempByteArrayOutputStream = new ByteArrayOutputStream();
                                    byte[] buf = new byte[4096];
                                    int len;

                                    while ((len = inputStream.read(buf)) != -1) {
                                        tempByteArrayOutputStream.write(buf, 0, len);
                                    }
                                    dataByteArray = tempByteArrayOutputStream.toByteArray();
                                    htmlContent = new String(dataByteArray);
                                } catch (Exception e) {
                                    Log.d(TAG, "Error", e);
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            // Ignore
                                        }
                                    }
                                }

                                // Returns after following the link, whether or not the fetch
                                // succeeded.
                                return null;
                            }
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the main thread and turns the parsed ad into views according to API; a null ad
         * reports failure.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (ad != null) {
                // Ad size in dp converted to pixels; for example, 320 x 50 dp at density 2.0 gives
                // w 640 and h 100.
                final int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad.width, mContext.getResources().getDisplayMetrics());
                final int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad.height, mContext.getResources().getDisplayMetrics());

                final boolean isParallax = !TextUtils.isEmpty(ad.parallaxImageUrl) || !TextUtils.isEmpty(ad.parallaxHtmlUrl);

                final Activity activity = (Activity) mContext;
                // 1 shows the creative at contentUrl through Ormma, 2 uses MRAID or the parallax
                // layout, and any other value reports failure.
                switch (API) {
                    case 1:
                        // The Ormma path loads content_url itself rather than the downloaded
                        // htmlContent, and it reports onAdLoaded straight away whatever the
                        // position.
                        String url = ad.contentUrl;

                        if ("top".equalsIgnoreCase(ad.position)) {
                            floatOrmmaView = OrmmaHelper.showStickyAd(activity, url, Gravity.TOP | Gravity.CENTER_HORIZONTAL, w, h, MasAdapter.this);
                        } else if ("bottom".equalsIgnoreCase(ad.position)) {
                            floatOrmmaView = OrmmaHelper.showStickyAd(activity, url, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, w, h, MasAdapter.this);
                        } else if ("fullscreen".equalsIgnoreCase(ad.position)) {
                            floatOrmmaView = OrmmaHelper.showFullscreenAd(activity, url, MasAdapter.this);
                        } else if ("bouncing".equalsIgnoreCase(ad.position)) {
                            floatOrmmaView = OrmmaHelper.showBounceAd(activity, url, w, h, MasAdapter.this);
                        } else {
                            floatOrmmaView = null;
                        }
                        mListener.onAdLoaded();

                        break;

                    case 2:
                        if (isParallax) {
                            // Screen size in pixels, used to scale the background image to full
                            // width and to derive measuredHeight.
                            Display display = activity.getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int screenWidth = size.x;
                            int screenHeight = size.y;

                            // The layout takes the ad height, converted from dp, and the full
                            // parent width.
                            int height = Utils.convertDIPToPixels(mContext, ad.height);

                            parallaxView = new RelativeLayout(mContext);
                            parallaxView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));

                            WebView backgroundWebView = null;
                            ImageView backgroundImage = null;

                            // For an html background, the WebView gets the same slop-based tap
                            // test as getAdView and the same redirect logic as onClick.
                            if (!TextUtils.isEmpty(ad.parallaxHtmlUrl)) {
                                backgroundWebView = new WebView(mContext);
                                if (!TextUtils.isEmpty(mRedirectUrl)) {
                                    backgroundWebView.setOnTouchListener(new View.OnTouchListener() {
                                        int touchSlop;
                                        float x, y;

                                        @Override
                                        public boolean onTouch(View view, MotionEvent event) {
                                            switch (event.getAction()) {
                                                case MotionEvent.ACTION_DOWN:
                                                    touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

                                                    x = event.getX();
                                                    y = event.getY();
                                                    break;

                                                case MotionEvent.ACTION_UP:
                                                    if (Math.abs(event.getX() - x) < touchSlop && Math.abs(event.getY() - y) < touchSlop) {
                                                        if (!TextUtils.isEmpty(mRedirectUrl)) {
                                                            Intent intent = new Intent(mContext, MasActivity.class);
                                                            intent.putExtra("extra_url", mRedirectUrl);

                                                            try {
                                                                // Try to start internal activity
                                                                mContext.startActivity(intent);
                                                            } catch (ActivityNotFoundException e) {
                                                                // Fallback to external browser
                                                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRedirectUrl)));
                                                            }
                                                        }

                                                        mListener.onAdClicked();
                                                        return true;
                                                    }
                                                    break;
                                            }
                                            return false;
                                        }
                                    });
                                }
                            }
                            // The image view is created now, but it is only added and given its
                            // bitmap on the first scroll, once the layout has a size.
                            if (!TextUtils.isEmpty(ad.parallaxImageUrl)) {
                                backgroundImage = new ImageView(mContext);
                            }

                            // fo scale image
                            matrixBackground = new Matrix();

                            // The logo is shown at its pixel size treated as dp; for example, a
                            // 100 x 40 bitmap at density 3 becomes 300 x 120, and the source
                            // bitmap is recycled once the scaled copy is set.
                            ImageView logoImage = new ImageView(mContext);

                            if (logoBitmap != null) {
                                int widthLogoCalculated = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logoBitmap.getWidth(), mContext.getResources().getDisplayMetrics());
                                int heightLogoCalculated = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logoBitmap.getHeight(), mContext.getResources().getDisplayMetrics());
                                Bitmap resizedLogo = Bitmap.createScaledBitmap(logoBitmap, widthLogoCalculated, heightLogoCalculated, false);
                                logoImage.setImageBitmap(resizedLogo);
                                logoBitmap.recycle();

                                RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                // A style containing right pins the logo top-right and anything
                                // else pins it top-left, each with a 5 dp margin from the top and
                                // from that side.
                                if (ad.parallaxLogoImageStyle != null && ad.parallaxLogoImageStyle.contains("right")) {
                                    paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                                    int paddingTop = Utils.convertDIPToPixels(mContext, 5);
                                    int paddingRight = Utils.convertDIPToPixels(mContext, 5);
                                    paramsLogo.setMargins(0, paddingTop, paddingRight, 0);
                                    logoImage.setLayoutParams(paramsLogo);
                                } else {
                                    paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                                    int paddingTop = Utils.convertDIPToPixels(mContext, 5);
                                    int paddingLeft = Utils.convertDIPToPixels(mContext, 5);
                                    paramsLogo.setMargins(paddingLeft, paddingTop, 0, 0);
                                    logoImage.setLayoutParams(paramsLogo);
                                }
                            }

                            // Clicks on the layout itself open the redirect the same way onClick
                            // does.
                            parallaxView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(mRedirectUrl)) {
                                        Intent intent = new Intent(mContext, MasActivity.class);
                                        intent.putExtra("extra_url", mRedirectUrl);

                                        try {
                                            // Try to start internal activity
                                            mContext.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // Fallback to external browser
                                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRedirectUrl)));
                                        }
                                    }

                                    mListener.onAdClicked();
                                }
                            });

                            final ImageView finalBackgroundImage = backgroundImage;
                            final WebView finalBackgroundWebView = backgroundWebView;

                            // The logo goes in first; for an html ad it is removed again so that
                            // the WebView fills the layout alone.
                            parallaxView.addView(logoImage);

                            if (!TextUtils.isEmpty(ad.parallaxHtmlUrl) && finalBackgroundWebView != null) {
                                parallaxView.removeAllViews();
                                parallaxView.addView(finalBackgroundWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                finalBackgroundWebView.loadUrl(ad.parallaxHtmlUrl);
                            }

                            // All positioning happens on scroll. The first event lays out the
                            // image once, and every event re-aims the visible slice of the image,
                            // or the web page, at the layout's position on screen, which gives the
                            // parallax effect.
                            parallaxView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                                @Override
                                public void onScrollChanged() {
                                    if (!TextUtils.isEmpty(ad.parallaxImageUrl)) {
                                        // Runs once per request, guarded by wasBackgroundResized,
                                        // and only when the background bitmap was fetched.
                                        if (backgroundBitmap != null && !wasBackgroundResized) {
                                            parallaxView.removeAllViews();

                                            int heightBackgroundCalculated = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, backgroundBitmap.getHeight(), mContext.getResources().getDisplayMetrics());
                                            Rect rect = new Rect();
                                            Window win = activity.getWindow(); // Get the Window
                                            win.getDecorView().getWindowVisibleDisplayFrame(rect);
                                            // The top of the visible frame is the status bar
                                            // height, and the content view's top within the window
                                            // adds the action bar.
                                            int statusBarHeight = rect.top;
                                            int contentViewTop =
                                                    win.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                                            int statusBarPlusActionBarHeight = statusBarHeight + contentViewTop;
                                            mStatusBarHeight = statusBarHeight;
                                            mActionBarHeight = contentViewTop;

                                            // The background-height terms cancel, so
                                            // measuredHeight is the screen height minus the status
                                            // and action bars, for example 1920 - 75 - 168 = 1677.
                                            measuredHeight = screenHeight - statusBarPlusActionBarHeight - heightBackgroundCalculated + heightBackgroundCalculated;

                                            // The image view spans the width and the ad height,
                                            // centred, with MATRIX scaling so that the matrices
                                            // below choose which part shows.
                                            RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                                            paramsImage.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            finalBackgroundImage.setLayoutParams(paramsImage);
                                            finalBackgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
                                            parallaxView.addView(finalBackgroundImage);
                                            parallaxView.addView(logoImage);

                                            // resize image
                                            int backgroundWidth = backgroundBitmap.getWidth();
                                            // The bitmap is stretched to screen width by
                                            // measuredHeight; for example, 1000 x 2000 on a
                                            // 1080-wide screen with measuredHeight 1677 scales by
                                            // 1.08 and about 0.84 into 1080 x 1677, and the
                                            // original is then recycled.
                                            int backgroundHeight = backgroundBitmap.getHeight();
                                            matrixBackground.postScale((float) (screenWidth) / backgroundWidth, (float) (measuredHeight) / backgroundHeight);
                                            Bitmap resizedBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundWidth, backgroundHeight, matrixBackground, true);
                                            finalBackgroundImage.setImageBitmap(resizedBitmap);
                                            backgroundBitmap.recycle();

                                            // fo crop center properly
                                            matrixBackground.reset();
                                            matrixBackground = finalBackgroundImage.getImageMatrix();

                                            int viewWidth = parallaxView.getWidth();
                                            int viewHeight = parallaxView.getHeight();
                                            int drawableWidth = resizedBitmap.getWidth();
                                            int drawableHeight = resizedBitmap.getHeight();

                                            // Generate the required transform.
                                            RectF drawableRect = new RectF(0, drawableHeight - viewHeight + height, drawableWidth, drawableHeight + height);
                                            // This first mapping is replaced in the same call by
                                            // the per-scroll mapping below, which runs whenever
                                            // the layout has a parent.
                                            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
                                            matrixBackground.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL);

                                            finalBackgroundImage.setImageBitmap(resizedBitmap);
                                            finalBackgroundImage.setImageMatrix(matrixBackground);
                                            finalBackgroundImage.requestLayout();

                                            wasBackgroundResized = true;
                                        }

                                        // Tracking uses the direct parent's screen position and
                                        // the nearest vertically scrolling ancestor found by
                                        // getParent.
                                        View parallaxParent = (View) parallaxView.getParent();
                                        View scrollView = getParent(parallaxView);

                                        if (parallaxParent != null && finalBackgroundImage.getDrawable() != null) {
                                            int restHeight = 0;
                                            if (scrollView != null) {
                                                int scrollViewHeight = scrollView.getMeasuredHeight();
                                                // Half the difference between measuredHeight and the
                                                // scroller's height; for example, (1677 - 1577) / 2
                                                // = 50. With no scroller it stays 0.
                                                restHeight = (measuredHeight - scrollViewHeight) / 2;
                                            }

                                            int[] paramsParallaxParent = new int[2];
                                            parallaxParent.getLocationOnScreen(paramsParallaxParent);

                                            // The parent's top relative to the content area; for
                                            // example, screen y 800 with bars of 243 and
                                            // restHeight 50 gives 507.
                                            int yfinal = paramsParallaxParent[1] - (mStatusBarHeight + mActionBarHeight) - restHeight;

                                            // With a parent height of 300, this gives 300 - 507 -
                                            // 50 = -257.
                                            int offsetTop = parallaxParent.getHeight() - yfinal - restHeight;
                                            matrixBackground.reset();
                                            matrixBackground = finalBackgroundImage.getImageMatrix();
                                            int viewWidth = parallaxView.getWidth();
                                            int viewHeight = parallaxView.getHeight();
                                            int drawableWidth = finalBackgroundImage.getDrawable().getIntrinsicWidth();

                                            // The band from viewHeight - offsetTop to 2 *
                                            // viewHeight - offsetTop is mapped onto the view. With
                                            // viewHeight 300 and offsetTop -257, that is 557 to
                                            // 857 of the scaled image. As the list moves the
                                            // parent up, yfinal falls, offsetTop rises and the
                                            // band moves up the image.
                                            RectF drawableRect = new RectF(0, viewHeight-offsetTop, drawableWidth, viewHeight*2-offsetTop);
                                            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
                                            matrixBackground.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL);
                                            finalBackgroundImage.setImageMatrix(matrixBackground);
                                            finalBackgroundImage.requestLayout();
                                        }
                                    }

                                    // For an html background, the same yfinal scrolls the page
                                    // inside the WebView instead of moving a matrix.
                                    if (!TextUtils.isEmpty(ad.parallaxHtmlUrl) && finalBackgroundWebView != null) {
                                        View parallaxParent = (View) parallaxView.getParent();
                                        View scrollView = getParent(parallaxView);

                                        if (parallaxParent != null) {
                                            int restHeight = 0;
                                            if (scrollView != null) {
                                                int scrollViewHeight = scrollView.getMeasuredHeight();
                                                restHeight = (measuredHeight - scrollViewHeight) / 2;
                                            }

                                            int[] paramsParallaxParent = new int[2];
                                            parallaxParent.getLocationOnScreen(paramsParallaxParent);

                                            int yfinal = paramsParallaxParent[1] - (mStatusBarHeight + mActionBarHeight) - restHeight;

                                            finalBackgroundWebView.scrollTo(0, yfinal);
                                            finalBackgroundWebView.requestLayout();
                                        }
                                    }
                                }
                            });

                            // Parallax ads report loaded immediately; an image background appears
                            // only on the first scroll.
                            mListener.onAdLoaded();
                        } else {
                            // Known positions leave onAdLoaded to mraidViewLoaded. Inline ads go
                            // into mraidView for getAdView, others are placed by MraidHelper as
                            // floating views, and bouncing is always floating.
                            if ("top".equalsIgnoreCase(ad.position)) {
                                if (mMasInline) {
                                    mraidView = MraidHelper.getStickyAd(activity, baseUrl, htmlContent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, w, h, MasAdapter.this, MasAdapter.this);
                                } else {
                                    floatMraidView = MraidHelper.showStickyAd(activity, baseUrl, htmlContent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, w, h, MasAdapter.this, MasAdapter.this);
                                }
                            } else if ("bottom".equalsIgnoreCase(ad.position)) {
                                if (mMasInline) {
                                    mraidView = MraidHelper.getStickyAd(activity, baseUrl, htmlContent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, w, h, MasAdapter.this, MasAdapter.this);
                                } else {
                                    floatMraidView = MraidHelper.showStickyAd(activity, baseUrl, htmlContent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, w, h, MasAdapter.this, MasAdapter.this);
                                }
                            } else if ("fullscreen".equalsIgnoreCase(ad.position)) {
                                if (mMasInline) {
                                    mraidView = MraidHelper.getFullscreenAd(activity, baseUrl, htmlContent, MasAdapter.this, MasAdapter.this);
                                } else {
                                    floatMraidView = MraidHelper.showFullscreenAd(activity, baseUrl, htmlContent, MasAdapter.this, MasAdapter.this);
                                }
                            } else if ("bouncing".equalsIgnoreCase(ad.position)) {
                                floatMraidView = MraidHelper.showBounceAd(activity, baseUrl, htmlContent, w, h, MasAdapter.this, MasAdapter.this);
                            } else {
                                // An unknown position shows nothing yet still reports onAdLoaded.
                                floatMraidView = null;
                                mListener.onAdLoaded();
                            }
                        }
                        break;

                    default:
                        mListener.onAdFailedToLoad();
                        break;
                }
            } else {
                // A null ad, whatever the cause (network failure, parse failure or an empty
                // response), is reported as a load failure.
                mListener.onAdFailedToLoad();
            }
        }
    }

    /**
     * Values parsed from the ad JSON by parseCustomJsonString; ints stay 0 and strings null when a
     * key is absent.
     */
    private static class Ad {
        public String verifyId;

        public String position;
        public String redirectUrl;
        public String contentUrl;
        public int adType;
        public int width;
        public int height;
        public int launchType;
        public int webviewAnimationType;
        public String url;

        // for parallax
        public String parallaxHtmlUrl;
        /**
         * A non-empty parallaxImageUrl or parallaxHtmlUrl makes an ad a parallax ad in both the
         * background and the view code.
         */
        public String parallaxImageUrl;
        public String parallaxLogoImageUrl;
        public String parallaxLogoImageStyle;
    }
}
