/*
 * Drawer entry for the crosswords page, with its URL and title taken from resources in code rather
 * than from layout attributes.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.CrosswordsWebActivity;

public class NavDrawerItemCrosswords extends NavDrawerItemWeb {

  public NavDrawerItemCrosswords(Context context, AttributeSet attrs) {
    super(context, attrs);

    VolatileResources vr = Application.getVR();
    url = vr.getString(R.string.crosswords_url);
    webTitle = vr.getString(R.string.crosswords_title);
    setTitle(webTitle);
    analyticsName = "Crosswords";

    // Set after the base constructor has run, so these values replace whatever it read.
    // openActivity passes url, fallbackUrl, the title and the toolbar and reload flags, then calls
    // afterOpen.
    openExternally = true;
    showToolbar = true;
    reloadOnResume = true;
  }

  @Override
  public void openActivity() {
    CrosswordsWebActivity.start(activity, url, fallbackUrl, webTitle, reloadOnResume, showToolbar);

    afterOpen();
  }
}
