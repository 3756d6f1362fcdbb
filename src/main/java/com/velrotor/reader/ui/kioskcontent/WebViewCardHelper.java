/*
 * Configures a WebView inside a web card from resource flags, loads a URL into it and routes the
 * links the loaded page follows. loadWebCard sets up the settings, caching and touch handling
 * along with a first WebViewClient. When the first page finishes, the progress bar hides, the
 * WebView shows, and a second client sends each later navigation through shouldOverrideUrl. That
 * method filters links by an optional allowed host, then dispatches them to a tab, an in-app page,
 * deep-link handling, an external app or the in-app browser. The last touch coordinates are
 * fields, so all cards bound by one helper share them.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.WebActivity;

public class WebViewCardHelper {

    private static final String TAG = "WebViewCardHelper";
    public BaseActivity activity;
    /**
     * Written on each ACTION_DOWN and read on the following moves, so they are shared by all web
     * cards this helper binds.
     */
    float lastTouchY = 0;
    float lastTouchX = 0;
    private final VolatileResources resources;


    public WebViewCardHelper(BaseActivity activity) {
        this.activity = activity;
        this.resources = Application.getVR();
    }

    /**
     * A tab value wins over the url. A tab that is not an integer is only logged, so nothing
     * opens.
     */
    private void handleInternalLink(String url, String title, String tab) {
        if (tab != null) {
            try {
                int tabId = Integer.parseInt(tab);
                activity.goToNavDrawerItem(tabId);
            } catch (NumberFormatException e) {
                L.i(TAG, e.getMessage(), e);
            }
        } else {
            WebActivity.launch(activity, url, null, title, true, false);
        }
    }

    /**
     * Returns true on every path, so once installed the WebView never loads a clicked link itself.
     * A link that fails the host filter is dropped without being opened anywhere.
     */
    protected boolean shouldOverrideUrl(String url, boolean openExternalBrowser) {
        String allowedHosts = resources.getString(R.string.web_card_allowed_url);
        // An empty resource turns the host filter off.
        if (allowedHosts.length() > 0) {
            // The host of the address that the link leads to: an in-app page's url, a mail domain
            Uri target = Uri.parse(url);
            // For an internal link the check applies to the page it carries in its url parameter,
            // not to the internal scheme.
            if (url.startsWith("vlinternal://") && target.getQueryParameter("url") != null) {
                target = Uri.parse(target.getQueryParameter("url"));
            }
            String mail = target.getSchemeSpecificPart();
            String host = url.startsWith("mailto:")
                    ? (mail.contains("@") ? mail.substring(mail.lastIndexOf('@') + 1).split("\\?")[0] : null)
                    : target.getHost();
            // With the resource set to a.b, the hosts a.b and x.a.b pass, while xa.b fails because
            // a dot must come before the suffix.
            if (host == null || !(host.equals(allowedHosts) || host.endsWith("." + allowedHosts))) {
                return true;
            }
        }
        try {
            // The order matters: internal and deep links are handled in-app even when the external
            // browser is on, and with it on, mailto links go out as ACTION_VIEW rather than
            // ACTION_SENDTO.
            if (url.startsWith("vlinternal://")) {
                Uri uri = Uri.parse(url);
                handleInternalLink(uri.getQueryParameter("url"), uri.getQueryParameter("title"), uri.getQueryParameter("gototab"));
            } else if (url.startsWith(resources.getString(R.string.deep_link_scheme) + "://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.handleDeepLinking(intent);
            //Open url in external browser
            } else if (openExternalBrowser) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                activity.startActivity(intent);
            //Open url in internal browser
            } else {
                WebActivity.launch(activity, url, null, null, true, false);
            }
        } catch (android.content.ActivityNotFoundException e) {
            Context context = Application.getAppContext();
            Toast toast = Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT);
            toast.show();
            L.i(TAG, e.getMessage(), e);
        }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadWebCard(final String url, final WebCardViewHolder holder) {
        final boolean openExternalBrowser = resources.getBoolean(R.bool.web_card_open_external);
        final boolean blockTouchMove = resources.getBoolean(R.bool.web_card_block_touch_move);
        final boolean useHardwareAcceleration = resources.getBoolean(R.bool.web_card_hardware_acceleration);
        final boolean doNotUseCache = resources.getBoolean(R.bool.web_card_disable_cache);
        final int initialScale = resources.getInteger(R.integer.web_card_initial_scale);

        // INVISIBLE keeps the WebView's layout space while the progress bar shows until the first
        // page finishes.
        holder.progress.setVisibility(View.VISIBLE);
        holder.webView.setVisibility(View.INVISIBLE);
        holder.webView.setWebChromeClient(new WebChromeClient());

        holder.webView.getSettings().setJavaScriptEnabled(true);
        holder.webView.getSettings().setDomStorageEnabled(true);
        holder.webView.getSettings().setAllowFileAccess(true);
        holder.webView.getSettings().setAllowContentAccess(true);

        // A negative resource value leaves the WebView's default scale.
        if (initialScale >= 0) {
            holder.webView.setInitialScale(initialScale);
        }

        // Caching is configured from the flag: an on-disk path in the app's cache directory when
        // enabled, otherwise the no-cache mode set below.
        if (!doNotUseCache) {
            String cacheDir = Application.getAppContext().getCacheDir().getAbsolutePath();
            holder.webView.getSettings().setAppCachePath(cacheDir);
            holder.webView.getSettings().setAppCacheEnabled(true);
        }
        holder.webView.getSettings().setCacheMode(doNotUseCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);

        if (!useHardwareAcceleration) {
            holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // This switch is static and applies to every WebView in the process, and it is on only
        // when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // The first client does not override URL loading, so redirects during the initial load
        // stay in the WebView; only after it finishes are clicks routed away.
        holder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                holder.progress.setVisibility(View.GONE);
                holder.webView.setVisibility(View.VISIBLE);

                // The replacement client has no onPageFinished, so the progress bar and visibility
                // switch happen only for the first finished page.
                holder.webView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return shouldOverrideUrl(url, openExternalBrowser);
                    }
                });
            }
        });

        holder.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming move events keeps them from the WebView, so its page cannot be dragged
                // or scrolled, while other actions still reach it.
                if (blockTouchMove) {
                    return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
                }
                ViewParent viewParent = view.getParent();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // With a touch down at (100, 200), a move to (180, 210) stays within 25
                        // vertically and blocks the parent. A move to (105, 260) falls back to the
                        // within-10 horizontal test and releases it, and a move to (180, 260)
                        // changes nothing.
                        if ((lastTouchY - 25 < motionEvent.getY()) && (motionEvent.getY() < lastTouchY + 25)) {
                            // Little vertical movement, keep the parent from intercepting the event
                            viewParent.requestDisallowInterceptTouchEvent(true);
                        } else if ((lastTouchX - 10 < motionEvent.getX()) && (motionEvent.getX() < lastTouchX + 10)) {
                            // Little horizontal movement, let the parent intercept the event
                            viewParent.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture hands interception back to the parent so scrolling
                        // is not left blocked.
                        viewParent.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Movement is measured against this down point until the next touch
                        // starts.
                        lastTouchY = motionEvent.getY();
                        lastTouchX = motionEvent.getX();
                        break;
                }
                // return false to make sure to propagate the event
                return false;
            }
        });

        holder.webView.setVerticalScrollBarEnabled(false);
        holder.webView.setHorizontalScrollBarEnabled(false);

        // make sure that nobody can focus on the webview
        holder.webView.setFocusable(false);
        holder.webView.setFocusableInTouchMode(false);

        // The URL passes through URLHelper.prepareUrl before loading, and the transparent
        // background set next lets the card show through.
        holder.webView.loadUrl(URLHelper.prepareUrl(url));
        holder.webView.setBackgroundColor(Color.TRANSPARENT);

        holder.webView.setContentDescription("Kiosk web card");
    }
}
