/*
 * Opens one web page in its own activity. The static start and launch methods pack the URL,
 * fallback URL, title and behaviour flags into Intent extras, and onCreate reads them back to set
 * up the toolbar and a WebView. The WebView's client decides whether links go to an external app,
 * hides the progress view when a page finishes, and switches to the fallback URL on a load error.
 * onResume can reload the page on later returns, and back navigation walks the WebView history
 * before it closes the screen.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

/**
 * Shows one web page in a WebView under the toolbar. When the page fails to load, the fallback
 * URL (for example a stored copy) is shown instead.
 */
public class WebActivity extends BaseActivity {

    /**
     * Extra keys that launch writes and onCreate reads. Both sides must use the same names, or
     * onCreate falls back to its defaults.
     */
    private static final String EXTRA_URL = "extra_web_url";
    private static final String EXTRA_FALLBACK_URL = "extra_web_fallback_url";
    private static final String EXTRA_TITLE = "extra_web_title";
    private static final String EXTRA_JAVASCRIPT = "extra_web_javascript";
    private static final String EXTRA_LINKS_IN_BROWSER = "extra_web_links_in_browser";
    private static final String EXTRA_RELOAD_ON_RESUME = "extra_web_reload_on_resume";
    private static final String EXTRA_SHOW_TOOLBAR = "extra_web_show_toolbar";

    private WebView webView;
    /**
     * Stays false until the first onResume, so the resume that comes right after onCreate doesn't
     * reload the page that was just loaded.
     */
    private boolean resumed;

    public static void start(Context context, String url) {
        start(context, url, null);
    }

    /**
     * Turns JavaScript on, keeps links inside the WebView and gives no fallback URL.
     */
    public static void start(Context context, String url, String title) {
        launch(context, url, null, title, true, false);
    }

    /**
     * Opens url in this screen; links on the page open in the browser when linksInBrowser is set,
     * else in the same WebView.
     */
    public static void launch(Context context, String url, String fallbackUrl, String title,
                              boolean javaScriptEnabled, boolean linksInBrowser) {
        // Adds the defaults: no reload on resume, and the toolbar shown.
        launch(context, url, fallbackUrl, title, javaScriptEnabled, linksInBrowser, false, true);
    }

    /** As above; with reloadOnResume the page loads again each time the screen returns. */
    public static void launch(Context context, String url, String fallbackUrl, String title, boolean javaScriptEnabled,
                              boolean linksInBrowser, boolean reloadOnResume, boolean showToolbar) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FALLBACK_URL, fallbackUrl);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_JAVASCRIPT, javaScriptEnabled);
        intent.putExtra(EXTRA_LINKS_IN_BROWSER, linksInBrowser);
        intent.putExtra(EXTRA_RELOAD_ON_RESUME, reloadOnResume);
        intent.putExtra(EXTRA_SHOW_TOOLBAR, showToolbar);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context; without it the start is refused.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        final String fallbackUrl = intent.getStringExtra(EXTRA_FALLBACK_URL);
        final boolean linksInBrowser = intent.getBooleanExtra(EXTRA_LINKS_IN_BROWSER, false);

        Toolbar toolbar = getActionBarToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A missing title shows as an empty title instead of the activity's label.
            actionBar.setTitle(intent.getStringExtra(EXTRA_TITLE) != null ? intent.getStringExtra(EXTRA_TITLE) : "");
        }
        if (toolbar != null) {
            // When the extra is missing the toolbar is visible, which matches the default that
            // launch passes.
            toolbar.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_TOOLBAR, true) ? View.VISIBLE : View.GONE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        final View progress = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);
        // JavaScript is on when the extra is missing.
        webView.getSettings().setJavaScriptEnabled(intent.getBooleanExtra(EXTRA_JAVASCRIPT, true));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself, and returning true means
                // an external app took it. If no app can handle the link, it still loads in the
                // WebView.
                if (!linksInBrowser) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden when the first page finishes, error pages included, and nothing in this
                // class shows it again.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The equals test stops a loop. For example, URL A fails and fallback B loads; if
                // B fails too, failingUrl is B, so B isn't loaded again.
                if (fallbackUrl != null && !fallbackUrl.equals(failingUrl)) {
                    view.loadUrl(fallbackUrl);
                }
            }
        });

        String url = intent.getStringExtra(EXTRA_URL);
        // With no main URL, the fallback is loaded straight away.
        webView.loadUrl(url != null ? url : fallbackUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With reloadOnResume set, every resume after the first one reloads the page currently
        // shown.
        if (resumed && getIntent().getBooleanExtra(EXTRA_RELOAD_ON_RESUME, false)) {
            webView.reload();
        }
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        // webView is null only before onCreate has set it. Back first steps through the page
        // history and closes the screen only when there is none left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }
}
