/*
 * Drawer entry for the info page. Its URL is either built from a template filled with the encoded
 * privacy policy text and link, or read directly from a resource. updateFallback runs after
 * construction and after each URL or fallback change; it decides whether the item is enabled and
 * points the fallback at a downloaded copy when the URL has the cached prefix. Opening the item
 * can start a background download that refreshes that copy for later opens.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.exception.HttpException;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class NavDrawerItemInfo extends NavDrawerItemWeb {

  private final static String TAG = NavDrawerItemInfo.class.getSimpleName();

  public NavDrawerItemInfo(Context context, AttributeSet attrs) {
    super(context, attrs);

    VolatileResources vr = Application.getVR();
    if (vr.getBoolean(R.bool.info_use_privacy_policy)) {
      // Uri.encode escapes the values, so spaces or ampersands in the policy text cannot break the
      // URL.
      this.url = URLHelper.urlBuilder(Replace.fromResource(R.string.info_url_template))
          .replace("PRIVACY_POLICY_TEXT", Uri.encode(vr.getString(R.string.privacy_policy_text)))
          .replace("PRIVACY_POLICY_URL", Uri.encode(vr.getString(R.string.privacy_policy_url)))
          .build().toString();
    } else {
      this.url = vr.getString(R.string.info_url);
    }

    this.fallbackUrl = vr.getString(R.string.info_fallback_url);
    // Must come after the fallback assignment, because it reads both url and fallbackUrl.
    updateFallback();
    this.webTitle = vr.getString(R.string.info_web_title);
    setTitle(vr.getString(R.string.nav_drawer_info));
    this.analyticsName = "Info";
  }

  private void downloadInfoHtml() {
    // Downloads from the plain info_url resource, not from the URL built from the template.
    String htmlUrl = URLHelper.prepareUrl(Application.getVR().getString(R.string.info_url));
    if (URLHelper.isValidUrl(htmlUrl)) {
      Storage storage = Storage.getInstance();
      String fileName = Application.getVR().getString(R.string.info_html_file_name);
      L.debug(TAG, "Downloading info view html from url: " + htmlUrl);
      Response response = null;
      InputStream inputStream = null;
      try {
        response = URLHelper.request(htmlUrl);
        ResponseBody body = response.body();
        inputStream = body.byteStream();
        storage.save(inputStream, fileName);
      } catch (HttpException e) {
        // A 404 deletes the stored copy, so a page that no longer exists stops serving as the
        // fallback; other HTTP errors leave the old file in place.
        if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
          storage.delete(fileName);
        }
      } catch (IOException e) {
        L.error(TAG, e.getMessage(), e);
      } finally {
        // Both closes run on every path, including after errors.
        Utils.closeStream(inputStream);
        Utils.closeResponse(response);
      }
    } else {
      L.debug(TAG, "Can't download info html from url " + htmlUrl);
    }
  }

  @Override
  public void openActivity() {
    super.openActivity();
    if (Application.getVR().getBoolean(R.bool.info_download_html)) {
      // Runs on AsyncTask's shared serial executor, off the main thread, because the request
      // blocks. A freshly saved file becomes the fallback only when updateFallback runs again.
      AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          downloadInfoHtml();
        }
      });
    }
  }

  protected void updateFallback() {
    // This line can only turn enabled off. A cached file found below turns it back on: for
    // example, a disabled item whose URL has the cached prefix and that has a stored file becomes
    // enabled.
    enabled = enabled && (ResourcesUtilities.hasValue(url) || ResourcesUtilities.hasValue(fallbackUrl));

    // Assumes url is non-null.
    if (url.startsWith(Application.getVR().getString(R.string.info_cached_url_prefix))) {
      String fileName = Application.getVR().getString(R.string.info_html_file_name);
      Storage storage = Storage.getInstance();
      if (storage.exists(fileName)) {
        File file = storage.getFile(fileName);
        L.debug(TAG, "We have cached info.html, so set it as fallback: " + file.getAbsolutePath());
        fallbackUrl = "file://" + file.getAbsolutePath();
        enabled = true;
      }

      reloadOnResume = true;
      showToolbar = true;
    }
  }

  @Override
  public void setFallbackUrl(String fallbackUrl) {
    super.setFallbackUrl(fallbackUrl);
    updateFallback();
  }

  @Override
  public void setUrl(String url) {
    super.setUrl(url);
    updateFallback();
  }
}
