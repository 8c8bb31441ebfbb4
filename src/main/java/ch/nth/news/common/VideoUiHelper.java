/*
 * Lets a WebView show HTML5 fullscreen content such as video: the inner chrome client swaps the
 * WebView for the page's custom view in a separate container. The host screen forwards its pause,
 * resume, stop and back-key events here. init must run first, because it stores both views and
 * installs the chrome client; mCustomView is the shared state every method checks to know whether
 * fullscreen content is showing.
 */
package ch.nth.news.common;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class VideoUiHelper {

  private FrameLayout mCustomViewContainer;
  private WebChromeClient.CustomViewCallback mCustomViewCallback;
  private View mCustomView;
  private WebView mWebView;
  private myWebChromeClient mWebChromeClient;
  private myWebViewClient mWebViewClient;

  public void init (FrameLayout customViewContainer, WebView webview){
    this.mCustomViewContainer = customViewContainer;
    this.mWebView = webview;
    this.mWebChromeClient = new myWebChromeClient();
    this.mWebView.setWebChromeClient(this.mWebChromeClient);
  }

  /* Return whether the app is currently showing a custom view (such as from a HTML5
   * <video> tag in fullscreen mode). */
  public boolean inCustomView(){
    return (mCustomView != null);
  }

  /**
   * Goes through the chrome client, so hiding takes the same path as when WebView asks for it,
   * callback included.
   */
  public void hideCustomView(){
    mWebChromeClient.onHideCustomView();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void onPause() {
    if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mWebView.onPause();
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void onResume() {
    if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mWebView.onResume();
    }
  }


  /**
   * Leaves fullscreen when the screen stops, so the custom view is not still in the container on
   * return.
   */
  public void onStop() {
    if (inCustomView()) {
      hideCustomView();
    }
  }


  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back first exits fullscreen, then steps back in WebView history; returning false otherwise
    // lets the host handle the key normally.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (inCustomView()) {
        hideCustomView();
        return true;
      }

      if ((mCustomView == null) && mWebView.canGoBack()) {
        mWebView.goBack();
        return true;
      }
    }
    return false;
  }


  class myWebChromeClient extends WebChromeClient {


    @Override
    public void onShowCustomView (View view, int requestedOrientation,
                                  CustomViewCallback mCallback) {
      // The requested orientation is dropped, so both overloads share one path.
      onShowCustomView (view, mCallback);

    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      // if a view already exists then immediately terminate the new one
      if (mCustomView != null) {
        // Only one custom view is shown at a time; a second one is told at once that it was
        // hidden.
        callback.onCustomViewHidden();
        return;
      }

      mCustomView = view;
      mWebView.setVisibility(View.GONE);
      mCustomViewContainer.setVisibility(View.VISIBLE);
      mCustomViewContainer.addView(view );
      mCustomViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
      super.onHideCustomView();
      if (mCustomView == null)
        return;

      mWebView.setVisibility(View.VISIBLE);
      mCustomViewContainer.setVisibility(View.GONE);
      mCustomView.setVisibility(View.GONE);

      // Remove the custom view from its container.
      mCustomViewContainer.removeView(mCustomView);
      // Tells WebView the view is gone; clearing mCustomView afterwards makes inCustomView false
      // and lets a later show be accepted.
      mCustomViewCallback.onCustomViewHidden();

      mCustomView = null;
    }
  }

  class myWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      return super.shouldOverrideUrlLoading(view, url);
    }


  }
  
  
}
