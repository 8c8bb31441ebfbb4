/*
 * Shows article HTML from the intent in a WebView and hands the video container and the WebView to
 * a VideoUiHelper. Key presses and the pause, resume and stop lifecycle steps are passed to the
 * helper too.
 */
package ch.nth.news.layout4.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import ch.nth.news.common.VideoUiHelper;

/**
 * Plays the videos of an article's content: the content in a full-screen WebView whose video can
 * go full screen. Extras: "content" (the article HTML) and "baseURL" (the article's link).
 */
public class NewsItemVideoActivity extends AppCompatActivity {

    private final VideoUiHelper mVideoUiHelper = new VideoUiHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_item_video);
        WebView webView = (WebView) findViewById(R.id.news_item_video_web);
        // JavaScript and the helper are set up before loading, so the page loads with both in
        // place.
        webView.getSettings().setJavaScriptEnabled(true);
        mVideoUiHelper.init((FrameLayout) findViewById(R.id.news_item_video_custom_view), webView);
        // The base URL resolves the content's relative links; getStringExtra gives null for a
        // missing extra.
        webView.loadDataWithBaseURL(getIntent().getStringExtra("baseURL"), getIntent().getStringExtra("content"),
                "text/html", "UTF-8", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper sees each key first; only when it returns false does the activity's default
        // handling run.
        return mVideoUiHelper.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoUiHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoUiHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVideoUiHelper.onStop();
    }
}
