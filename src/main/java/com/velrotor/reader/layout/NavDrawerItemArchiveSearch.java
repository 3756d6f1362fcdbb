/*
 * Drawer entry that opens the archive search screen as a fresh task; it is visible only when the
 * archive search resource flag is on.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R;

public class NavDrawerItemArchiveSearch extends NavDrawerItemLayout {

  public NavDrawerItemArchiveSearch(Context context, AttributeSet attrs) {
    super(context, attrs);

    setVisibility(Application.getVR().getBoolean(R.bool.archive_search_enabled) ? View.VISIBLE : View.GONE);
  }

  @Override
  public void openActivity() {
    Intent intent = new Intent(getContext(), ArchiveSearchActivity.class);
    // These flags are always set and plain startActivity is used, so the clearTask and requestCode
    // attributes have no effect here; the transition animation is turned off.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
    if (getItemId() != null) {
      intent.putExtra("extra_nav_drawer_item_id", getItemId());
    }

    activity.startActivity(intent);
    activity.overridePendingTransition(0, 0);
  }
}
