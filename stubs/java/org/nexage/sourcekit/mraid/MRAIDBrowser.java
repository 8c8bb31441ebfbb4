/*
 * Stand-in for the nexage SourceKit MRAID library, which has no artifact: a full-screen browser for
 * the page an ad opens, with a bar of back, forward, reload and close buttons.
 */
package org.nexage.sourcekit.mraid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class MRAIDBrowser extends Activity {

    public static final String URL_EXTRA = "extra_url";

    protected LinearLayout buttonLayout;
    protected WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        buttonLayout = new LinearLayout(this);
        addButton("<", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        addButton(">", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });
        addButton("Reload", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        addButton("Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(buttonLayout);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        String url = getIntent().getStringExtra(URL_EXTRA);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        buttonLayout.addView(button);
    }
}
