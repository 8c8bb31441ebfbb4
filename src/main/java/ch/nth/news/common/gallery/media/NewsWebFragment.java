/*
 * Shows a news item as a web page: live in a WebView inside GalleryActivity, fullscreen or below
 * the action bar, or elsewhere as a still preview image taken once the page has loaded. The base
 * class passes the NewsFile to onNewsFileUpdated, which turns YouTube links into embed URLs, adds
 * a missing scheme and sends Vimeo links to the Vimeo player. When a page finishes outside the
 * gallery, onPageFinished either snapshots the WebView or, for Vimeo, fetches the video's XML
 * metadata in GetVimeoVideoObject and loads its large thumbnail with Picasso. Visibility hints and
 * lifecycle calls pause and resume the WebView.
 */
package ch.nth.news.common.gallery.media;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.nth.news.common.R;
import ch.nth.news.common.Utils;
import ch.nth.news.common.gallery.GalleryActivity;
import ch.nth.news.lib.data.model.NewsFile;

import com.squareup.picasso.Picasso;

/**
 * NewsWebView fragment containing a webview
 */
public class NewsWebFragment extends NewsFileFragment implements View.OnClickListener {

    private static final String EXTRA_FULLSCREEN = "fullscreen";
    private static final int REQ_FULLSCREEN = 1;

    private static final String TAG = NewsWebFragment.class.getSimpleName();
    private static final String VIMEO_API = "http://vimeo.com/api/v2/video/";
    /**
     * Player page prefix; onNewsFileUpdated appends the Vimeo id to it.
     */
    private static final String VIMEO_PLAYER = "http://player.vimeo.com/video/";

    private VimeoVideo vimeo;
    private VimeoParser parser;

    private ImageButton mFullScreenButton;
    private ImageView mPlayView;
    private ImageView mPreviewImage;
    private ProgressBar mProgress;
    /**
     * Set only for Vimeo URLs; onPageFinished uses it to choose the metadata thumbnail over a
     * WebView snapshot.
     */
    private String mVimeoId;
    private WebView mWebView;
    /**
     * Last hint from setUserVisibleHint, kept so updateVisible can apply it once the WebView
     * exists.
     */
    private boolean mIsVisibleToUser = false;
    private boolean mIsStandalone = false;
    private boolean mIsFullScreen = false;

    public static NewsWebFragment newInstance(NewsFile newsFile) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FILE, newsFile);

        NewsWebFragment f = new NewsWebFragment();
        f.setArguments(args);

        return f;
    }

    public static NewsWebFragment newInstance(NewsFile newsFile, boolean isFullScreen) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FILE, newsFile);
        args.putBoolean(EXTRA_FULLSCREEN, isFullScreen);

        NewsWebFragment f = new NewsWebFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mIsFullScreen = args.getBoolean(EXTRA_FULLSCREEN, false);
        }

        // True when hosted by GalleryActivity; decides between a live page and a preview snapshot.
        mIsStandalone = getActivity() instanceof GalleryActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);
        mPlayView = (ImageView) v.findViewById(R.id.web_image_play);
        mPreviewImage = (ImageView) v.findViewById(R.id.preview_image);
        mFullScreenButton = (ImageButton) v.findViewById(R.id.webview_fullscreen_button);
        mWebView = (WebView) v.findViewById(R.id.web);
        mProgress = (ProgressBar) v.findViewById(R.id.web_progress);

        mFullScreenButton.setOnClickListener(this);

        if (mIsStandalone) {
            if (mIsFullScreen) {
                // Hide the actionbar
                ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (ab != null) {
                    ab.hide();
                }
                mFullScreenButton.setImageResource(R.drawable.ic_action_shrink);
                mWebView.setVisibility(View.VISIBLE);
                mPlayView.setVisibility(View.GONE);
                mPreviewImage.setVisibility(View.GONE);
            } else {
                // Non-fullscreen gallery mode sets a top margin equal to the action bar height, so
                // the page starts below the bar.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int actionBarHeight = (int) getActivity().getResources()
                        .getDimension(R.dimen.abc_action_bar_default_height_material);
                params.setMargins(0, actionBarHeight, 0, 0);
                mWebView.setLayoutParams(params);
                mWebView.setVisibility(View.VISIBLE);
                mPlayView.setVisibility(View.GONE);
                mPreviewImage.setVisibility(View.GONE);
                mFullScreenButton.setVisibility(View.GONE);

                // Applies a visibility hint that may have arrived before the view existed.
                updateVisible();
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the WebView laid out at full size, so the page still
            // loads and can be drawn into the preview bitmap.
            mWebView.setVisibility(View.INVISIBLE);
        }

        // Matches the 0 to 100 range that onProgressChanged reports.
        mProgress.setMax(100);

        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Inside the gallery the live page itself is shown, so no preview is made.
                if (!mIsStandalone) {
                    if (mVimeoId != null) {
                        new GetVimeoVideoObject().execute(VIMEO_API + mVimeoId + ".xml");
                    } else {
                        mPlayView.setVisibility(View.GONE);
                        Bitmap bitmap = getBitmapFromWebView(view);
                        mPreviewImage.setImageBitmap(bitmap);
                        mFullScreenButton.bringToFront();
                    }
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar shows only while loading is under way. Example: progress 30 with the bar
                // hidden makes it visible, and 100 or 0 hides it again.
                boolean visible = mProgress.getVisibility() == View.VISIBLE;

                if (visible && (newProgress == 0 || newProgress == 100)) {
                    mProgress.setVisibility(View.GONE);
                }

                if (!visible && newProgress > 0 && newProgress < 100) {
                    mProgress.setVisibility(View.VISIBLE);
                }

                mProgress.setProgress(newProgress);
            }
        });

        WebSettings settings = mWebView.getSettings();
        // Script and DOM storage are turned on for pages that rely on them, such as the embedded
        // players loaded here; overview mode opens pages zoomed out to the view width, and zoom is
        // allowed.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the WebView pause and resume its own work, such as scripts
        // and media, together with the fragment.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Destroying the WebView frees its internal resources; the null check covers a
            // fragment destroyed before its view was created.
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewsFileUpdated(NewsFile newsFile) {
        String url = newsFile.getUrl();
        // If it is a youtube video create the appropriate embed url
        String youtubeId = Utils.getYouTubeVideoId(url);
        if (!TextUtils.isEmpty(youtubeId)) {
            url = "http://www.youtube.com/embed/" + youtubeId;
        }

        // Prepend http when the url has no scheme
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        // Any URL containing vimeo anywhere is loaded through the player page, and the id is kept
        // for the thumbnail lookup in onPageFinished.
        if (url.contains("vimeo")) {
            mVimeoId = Utils.getVimeoVideoId(url);
            mWebView.loadUrl(VIMEO_PLAYER + mVimeoId);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        updateVisible();
    }

    private void updateVisible() {
        // The WebView is null before onCreateView, so earlier hints are only stored in
        // mIsVisibleToUser.
        if (mWebView != null) {
            if (mIsVisibleToUser) {
                mWebView.onResume();
            } else {
                mWebView.onPause();
            }
        }
    }

    /**
     * Snapshots what the WebView has drawn. The cached bitmap is copied with createBitmap before
     * the cache is disabled, because disabling it discards the cached bitmap.
     */
    public Bitmap getBitmapFromWebView(WebView webView) {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    // TODO - Caching Bitmaps

    @Override
    public void onClick(View view) {
        if (view == mFullScreenButton) {
            // In fullscreen the button closes the fullscreen activity; otherwise it opens a new
            // fullscreen one.
            if (mIsFullScreen) {
                getActivity().finish();
            } else {
                startFullScreen();
            }
        }
    }

    private void startFullScreen() {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putExtra(EXTRA_FILE, (Parcelable) getNewsFile());
        // The extras reuse the key names the fragment arguments use for the file and the
        // fullscreen flag.
        intent.putExtra(EXTRA_FULLSCREEN, true);

        // If the activity cannot be started, the click is only logged.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.d(TAG, "GalleryActivity not found");
        }
    }

    public class GetVimeoVideoObject extends AsyncTask<String, Void, VimeoVideo> {

        @Override
        protected VimeoVideo doInBackground(String... strings) {
            // Runs on a worker thread: parses the metadata XML at the given URL and also stores
            // the parser and result in the fragment's fields.
            parser = new VimeoParser(strings[0]);
            vimeo = parser.parse();
            return vimeo;
        }

        @Override
        protected void onPostExecute(VimeoVideo vimeoVideo) {
            super.onPostExecute(vimeoVideo);

            // The preview view or the activity may be gone by the time the task finishes.
            if (mPreviewImage != null && getActivity() != null) {
                // Picasso fetches the large thumbnail asynchronously and sets it on the preview
                // image.
                Picasso.with(getActivity())
                        .load(vimeoVideo.getThumbnailLarge())
                        .into(mPreviewImage);
            }
        }
    }
}
