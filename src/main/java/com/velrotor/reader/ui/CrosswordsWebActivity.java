/*
 * Shows a web page with JavaScript and DOM storage on, optionally under a toolbar whose back arrow
 * closes the screen. Callers build the intent through start, and onCreate reads it.
 * onReceivedError swaps in the fallback page when a main-frame load fails, onResume may reload,
 * and Back walks the page history before leaving.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrotor.reader.R;

/**
 * The crosswords page: a web view with an optional toolbar. A page that fails to load is replaced
 * by the fallback URL; with reloadOnResume the page loads again each time the screen returns.
 */
public class CrosswordsWebActivity extends AppCompatActivity {

    static final String EXTRA_URL = "extra_url";
    static final String EXTRA_FALLBACK_URL = "extra_fallback_url";
    static final String EXTRA_TITLE = "extra_title";
    static final String EXTRA_RELOAD_ON_RESUME = "extra_reload_on_resume";
    static final String EXTRA_SHOW_TOOLBAR = "extra_show_toolbar";

    private WebView webView;
    /**
     * Stays false until the first onResume, which follows onCreate's own load and so must not
     * reload.
     */
    private boolean resumed;

    public static void start(Activity activity, String url, String fallbackUrl, String title, boolean reloadOnResume, boolean showToolbar) {
        Intent intent = new Intent(activity, CrosswordsWebActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_FALLBACK_URL, fallbackUrl)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_RELOAD_ON_RESUME, reloadOnResume)
                .putExtra(EXTRA_SHOW_TOOLBAR, showToolbar);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crosswords_web);

        Toolbar toolbar = findViewById(R.id.crosswords_toolbar);
        toolbar.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_TOOLBAR, false) ? View.VISIBLE : View.GONE);
        toolbar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> finish());

        final String fallbackUrl = getIntent().getStringExtra(EXTRA_FALLBACK_URL);
        webView = findViewById(R.id.crosswords_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures count, so a failing image or script does not replace
                // the page. When the view is already on the fallback URL it is not loaded again,
                // so a failing fallback does not loop. A null or empty fallback leaves the error
                // as shown.
                if (request.isForMainFrame() && !TextUtils.isEmpty(fallbackUrl) && !fallbackUrl.equals(view.getUrl())) {
                    view.loadUrl(fallbackUrl);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, the user opens the screen, leaves for another app and comes back. The first
        // onResume only sets the flag, and the second reloads the page when the extra is true.
        if (resumed && getIntent().getBooleanExtra(EXTRA_RELOAD_ON_RESUME, false)) {
            webView.reload();
        }
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first, and the screen closes only when the web view
        // has no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
