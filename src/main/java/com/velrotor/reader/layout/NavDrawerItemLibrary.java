/*
 * Drawer entry that keeps the base item's behavior and only sets the library title from resources,
 * replacing any title attribute.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class NavDrawerItemLibrary extends NavDrawerItemLayout {

  public NavDrawerItemLibrary(Context context, AttributeSet attrs) {
    super(context, attrs);

    setTitle(ResourcesUtilities.getString(R.string.nav_drawer_library));
  }
}
