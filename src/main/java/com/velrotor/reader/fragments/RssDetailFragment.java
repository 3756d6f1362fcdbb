package com.velrotor.reader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.share.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Charsets;

/**
 * Shows one RSS item in a WebView, using the stored copy when present and the item URL otherwise;
 * a tap may close the screen.
 */
public class RssDetailFragment extends Fragment implements View.OnTouchListener {

  private final static String TAG = RssDetailFragment.class.getSimpleName();

  private ProgressBar mProgressBar;
  private WebView mWebView;
  private FullRSS mRss;
  private GestureDetector gestureDetector;
  private boolean mViewCreated;
  private boolean mExternalLinkOpened;

  /**
   * Strips every img tag so a stored page can be shown offline without trying to fetch images. A
   * read or close failure is logged and nothing is loaded.
   */
  private void loadHtmlWithoutImages(File fileLocation) {
    FileInputStream fi;
    try {
      fi = new FileInputStream(fileLocation);
      // Sizes the buffer from available() and calls read once, so the page is read in full only if
      // both report the whole file.
      byte[] buf = new byte[fi.available()];
      fi.read(buf);
      fi.close();
      String html = new String(buf);
      Pattern beginPattern = Pattern.compile("<img[^>]+>", Pattern.DOTALL);
      Matcher beginMatcher = beginPattern.matcher(html);
      StringBuffer sb = new StringBuffer();
      while(beginMatcher.find()) {
        // An empty replacement removes the match; there are no group references, so "$" and "\"
        // are never an issue here.
        beginMatcher.appendReplacement(sb, "");
      }
      beginMatcher.appendTail(sb);
      // Calls getActiveWebView() again, which returns null after onDestroyView, so this must run
      // only while the view exists.
      getActiveWebView().loadDataWithBaseURL("", sb.toString(), Application.getVR().getString(R.string.mime_type_html), Charsets.UTF_8.name(), null);
    } catch (IOException e) {
      L.error(TAG, e.getMessage(), e);
    }
  }

  /**
   * The item goes into the arguments bundle so it is restored with the fragment; onCreate reads it
   * back under the same key.
   */
  public static RssDetailFragment newInstance(FullRSS rss) {
    RssDetailFragment fragment = new RssDetailFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable("extra_rss_item", rss);
    fragment.setArguments(arguments);
    return fragment;
  }

  class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      // After a link has been handed to another app, taps no longer close the screen; onResume
      // clears the flag.
      if (!mExternalLinkOpened) {
        if (Application.getVR().getBoolean(R.bool.close_rss_on_tap)) {
          onBackPressed();
        }
      }
      return true;
    }
  }

  public RssDetailFragment() {
    // Required empty public constructor
  }

  /**
   * We need to override when back button is pressed in a WebView.
   * @return - Return true if we have performed back in WebView.
   */
  public boolean goBack() {
    if (mWebView.canGoBack()) {
      mWebView.goBack();
      return true;
    }
    return false;
  }

  protected void onBackPressed() {
    ComponentActivity activity = getActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }

  public synchronized void loadRss() {
    String contentUrl = mRss.getFileName();
    WebView webView = getActiveWebView();
    if (webView != null) {
      boolean isCached = Storage.getInstance().exists(contentUrl);

      if (isCached) {
        File local = Storage.getInstance().getFile(contentUrl);
        if (!NetworksUtility.isNetworkAvailable()) {
          loadHtmlWithoutImages(local);
        } else {
          L.debug(TAG, "Loading local RSS url " + local.getAbsolutePath());
          webView.loadUrl("file://" + local.getAbsolutePath());
        }
      }
      else {
        L.debug(TAG, "Loading RSS url " + mRss.getUrl());
        // An article page of an issue is one of its files: it loads with the token.
        GenericComponentWrapper.Companion.getComponent(requireActivity().getApplication()).getAuthenticateManager()
            .withToken(mRss.getUrl(), LifecycleOwnerKt.getLifecycleScope(this), webView::loadUrl);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    // Throws if the fragment was created without arguments; newInstance is the way to supply them.
    mRss = (FullRSS) arguments.getSerializable("extra_rss_item");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Built before the view is inflated because onTouch uses it for every touch on the WebView.
    gestureDetector = new GestureDetector(Application.getAppContext(), new WebViewGestureListener());
    View v = inflater.inflate(R.layout.fragment_rss_detail, container, false);
    mProgressBar = v.findViewById(R.id.rss_detail_progress);
    mProgressBar.setVisibility(View.VISIBLE);
    mProgressBar.bringToFront();
    mWebView = v.findViewById(R.id.rss_detail_web_view);
    // The WebView stays hidden behind the progress bar until onPageFinished shows it.
    mWebView.setVisibility(View.GONE);
    mWebView.setOnTouchListener(this);
    // Set before loadRss below, because getActiveWebView returns null while this flag is false.
    mViewCreated = true;
    WebSettings settings = mWebView.getSettings();

    settings.setAllowFileAccess(true);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);
    settings.setAllowContentAccess(true);
    settings.setJavaScriptEnabled(true);
    // Reuses the zoom stored by changeTextZoom; the WebView's current zoom is the default.
    int textZoom = ReaderPreferenceUtilities.getInt("com.velrotor.areader.web.view.text.zoom_value", settings.getTextZoom());
    settings.setTextZoom(textZoom);

    mWebView.setVerticalScrollBarEnabled(true);
    mWebView.setHorizontalScrollBarEnabled(false);
    mWebView.setWebChromeClient(new WebChromeClient());

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        if (mProgressBar != null) {
          mProgressBar.setVisibility(View.GONE);
        }
        if (mWebView != null) {
          mWebView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link is opened outside this WebView and the navigation is always cancelled. If no
        // app can open it, only a warning is logged.
        mExternalLinkOpened = true;
        try {
          Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          view.getContext().startActivity(openURL);
        } catch (Exception e) {
          L.warn(TAG, "Unable to open URL " + url);
        }
        return true;
      }
    });

    if (L.isLoggingEnabled()) {
      // Replaces the plain client set above, so console output reaches the app log only when
      // logging is enabled.
      mWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
          L.debug(TAG, consoleMessage.message() + " -- From line "
              + consoleMessage.lineNumber() + " of "
              + consoleMessage.sourceId());
          return true;
        }
      });
    }
    WebView.setWebContentsDebuggingEnabled(Application.isDebug());

    if (Application.isDebug()) {
      mWebView.clearCache(true);
    }

    loadRss();

    return v;
  }

  @Override
  public void onDestroy() {
    if (mWebView != null) {
      mWebView.destroy();
      mWebView = null;
    }
    // Runs after destroy() and nulling the WebView, so the watch sees the fragment with that
    // reference already released.
    Application.getRefWatcher(getActivity()).watch(this);
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    mViewCreated = false;
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Neither onPause nor onResume checks for null; they rely on the view existing while the
    // fragment is resumed.
    mWebView.onPause();
  }

  @Override
  public void onResume() {
    mExternalLinkOpened = false;
    // Counts a view only when the fragment is visible. setUserVisibleHint covers pages that become
    // visible later.
    if (getUserVisibleHint()) {
      mRss.trackView();
    }
    mWebView.onResume();
    super.onResume();
  }

  /**
   * Adds a relative change, keeps the result within 50..200 and saves it. With 180 and +30 the
   * result is 200; with 60 and -20 it is 50.
   */
  public void changeTextZoom(int zoom) {
    if (mWebView != null) {
      WebSettings settings = mWebView.getSettings();
      if (settings.getTextZoom() + zoom < 50) {
        zoom = 50;
      } else if (settings.getTextZoom() + zoom < 200) {
        zoom = settings.getTextZoom() + zoom;
      } else {
        zoom = 200;
      }
      settings.setTextZoom(zoom);
      // Only a zoom added to a WebView's is saved; without one the change is dropped.
      ReaderPreferenceUtilities.putInt("com.velrotor.areader.web.view.text.zoom_value", zoom);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && isAdded()) {
      mRss.trackView();
    }
  }

  public void shareRss() {
    new ShareDialog().share(getActivity(), mRss);
  }

  /**
   * Returns null between onDestroyView and the next onCreateView.
   */
  public WebView getActiveWebView() {
    return mViewCreated ? mWebView : null;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return gestureDetector.onTouchEvent(event);
  }
}
