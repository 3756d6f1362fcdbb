/*
 * Drawer entry for the help page, with its URL, fallback and titles read from resources.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class NavDrawerItemHelp extends NavDrawerItemWeb {

  public NavDrawerItemHelp(Context context, AttributeSet attrs) {
    super(context, attrs);

    VolatileResources vr = Application.getVR();
    this.url = vr.getString(R.string.help_url);
    this.fallbackUrl = vr.getString(R.string.help_fallback_url);
    // The item stays enabled only if it already was and a fallback URL exists; the primary URL is
    // not checked.
    this.enabled = enabled && ResourcesUtilities.hasValue(fallbackUrl);
    this.webTitle = vr.getString(R.string.help_web_title);
    setTitle(vr.getString(R.string.nav_drawer_help));
    this.analyticsName = "Help";
  }

  @Override
  public void setUrl(String url) {
    // A null or empty URL is ignored, so the value from resources is kept.
    if (!TextUtils.isEmpty(url)) {
      this.url = url;
    }
  }
}
