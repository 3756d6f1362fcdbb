package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

/**
 * A drawer row that opens a web page in WebActivity: url, else fallbackUrl when the page fails.
 * Without either it stays disabled.
 */
public class NavDrawerItemWeb extends NavDrawerItemLayout {

  protected String url;
  protected String fallbackUrl;
  protected String webTitle;
  protected String analyticsName;
  protected boolean openExternally;
  protected boolean showToolbar;
  protected boolean reloadOnResume;

  public NavDrawerItemWeb(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean isItemEnabled() {
    // Either URL having a value is enough to enable the row.
    return super.isItemEnabled() && (ResourcesUtilities.hasValue(url) || ResourcesUtilities.hasValue(fallbackUrl));
  }

  @Override
  protected void openActivity() {
    WebActivity.launch(activity, url, fallbackUrl, webTitle, true, openExternally, reloadOnResume, showToolbar);
    afterOpen();
  }

  /** Tracks the click under analyticsName and drops the transition animation. */
  protected void afterOpen() {
    if (analyticsName != null) {
      TrackingUtilities.INSTANCE.trackNavigationItem(analyticsName);
    }
    // Applies to the activity launch has just started, so it must follow the launch.
    activity.overridePendingTransition(0, 0);
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setFallbackUrl(String fallbackUrl) {
    this.fallbackUrl = fallbackUrl;
  }
}
