/*
 * Drawer entry that opens the kiosk activity named by its activityClass attribute as a new task,
 * instead of using the base item's start-for-result path.
 */
package com.velrotor.reader.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.utilities.ActivityUtility;

public class NavDrawerItemKiosk extends NavDrawerItemLayout {

  public NavDrawerItemKiosk(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Always starts disabled, whatever the itemEnabled attribute says.
    enabled = false;
  }

  @Override
  protected void showLoginDialog() {
    // Same dialog as the base item, except that the login screen opens without the drawer item id
    // extra.
    new AlertDialog.Builder(activity)
        .setIcon(R.drawable.dialog_icon)
        .setTitle(R.string.login_dialog_title)
        .setMessage(R.string.login_dialog_message)
        .setNegativeButton(R.string.login_dialog_button, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            Intent intent = new Intent(activity, LoginBuyActivity.class);
            activity.startActivity(intent);
          }
        })
        .setCancelable(false)
        .show();
  }

  @Override
  public void openActivity() {
    Intent intent = getKioskIntent();
    activity.startActivity(intent);
    activity.overridePendingTransition(0, 0);
  }

  public Intent getKioskIntent() {
    // The clear-task flags are always added and clearTask is ignored. addFlags runs without a null
    // check, so activityClass must name a class that createIntent can build.
    Intent intent = ActivityUtility.createIntent(activityClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
    if (getItemId() != null) {
      intent.putExtra("extra_nav_drawer_item_id", getItemId());
    }
    return intent;
  }
}
