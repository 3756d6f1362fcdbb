/*
 * Base drawer row. The constructor inflates an icon and title into a horizontal layout and reads
 * the activity class, task, request code, validation and enabled settings from XML attributes. A
 * click arrives through handleClick, which stores the host activity that later steps use. Without
 * validation the item opens its activity at once; with validation it needs a network and hands off
 * to a user-validation task. Subclasses override openActivity or showLoginDialog to change how the
 * item opens or prompts for login.
 */
package com.velrotor.reader.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.utilities.ActivityUtility;

public class NavDrawerItemLayout extends LinearLayout {

  private final static String TAG = NavDrawerItemLayout.class.getSimpleName();

  /**
   * Null until handleClick runs. openActivity, validateUser and showLoginDialog all dereference
   * it, so they need a click first.
   */
  protected BaseActivity activity;

  protected String activityClass;
  protected String title;
  protected String itemId;
  protected boolean clearTask;
  /**
   * -1 by default; startActivityForResult with a negative code starts the activity without
   * expecting a result.
   */
  protected int requestCode = -1;
  protected boolean validate;
  protected boolean enabled;

  public NavDrawerItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
    setFocusable(true);

    LayoutInflater.from(context).inflate(R.layout.nav_drawer_item, this, true);

    try {
      // The resource name of the view id becomes the item id sent as an extra; if the lookup
      // throws NotFoundException, itemId stays null and no extra is added.
      itemId = Application.getVR().getResourceName(getId());
    } catch (Resources.NotFoundException e) {}

    TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerItemLayout, 0, 0);
    activityClass = attrsArray.getString(R.styleable.NavDrawerItemLayout_activityClass);
    clearTask = attrsArray.getBoolean(R.styleable.NavDrawerItemLayout_clearTask, true);
    requestCode = attrsArray.getInt(R.styleable.NavDrawerItemLayout_requestCode, -1);
    validate = attrsArray.getBoolean(R.styleable.NavDrawerItemLayout_validate, false);
    // By default enabled is the opposite of validate, so an item that needs validation starts
    // disabled unless the attribute says otherwise.
    enabled = attrsArray.getBoolean(R.styleable.NavDrawerItemLayout_itemEnabled, !validate);

    int icon = attrsArray.getResourceId(R.styleable.NavDrawerItemLayout_icon, 0);
    int titleId = attrsArray.getResourceId(R.styleable.NavDrawerItemLayout_title, 0);

    setIcon(icon);

    // A zero id means there is no title attribute, so the title is left for a subclass to set.
    if (titleId > 0) {
      setTitle(titleId);
    }

    // Recycling gives the array back to the framework, so all attributes must be read before this
    // line.
    attrsArray.recycle();
  }

  protected void validateUser() {
    AuthenticateManager authenticateManager = GenericComponentWrapper.Companion.getComponent(activity.getApplication()).getAuthenticateManager();
    // This item is passed along with the activity so the task can act on it once validation
    // finishes.
    NavDrawerValidateUserTask.Companion.validateUser(authenticateManager, activity, this);
  }

  public void handleClick(BaseActivity activity) {
    // Stored first because every path below, including the background validation, uses
    // this.activity.
    this.activity = activity;

    if (validate) {
      if (NetworksUtility.isNetworkAvailable()) {
        // Shows the activity's spinner while the validation task runs.
        activity.setSpinnerState(true);
        validateUser();
      } else {
        // Without a network, an item that needs validation only shows a toast and does not open.
        Toast.makeText(this.activity, R.string.no_network_connection, Toast.LENGTH_LONG).show();
      }
    } else {
      openActivity();
    }
  }

  protected void showLoginDialog() {
    new AlertDialog.Builder(activity)
        .setIcon(R.drawable.dialog_icon)
        .setTitle(R.string.login_dialog_title)
        .setMessage(R.string.login_dialog_message)
        .setNegativeButton(R.string.login_dialog_button, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            Intent intent = new Intent(activity, LoginBuyActivity.class);
            // Carries the item id to the login screen; it can be null when no id was resolved.
            intent.putExtra("extra_nav_drawer_item_id", getItemId());
            activity.startActivity(intent);
          }
        })
        .setCancelable(false)
        .show();
  }

  protected void openActivity() {
    // An item without activityClass does nothing when opened.
    if (activityClass != null && activityClass.length() > 0) {
      Intent intent = ActivityUtility.createIntent(activityClass);
      if (isClearTask()) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
      }

      if (intent != null) {
        if (getItemId() != null) {
          intent.putExtra("extra_nav_drawer_item_id", getItemId());
        }
        // Uses requestCode so an item configured with one can receive a result; the transition
        // animation is turned off.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
      }
    }
  }

  public void setIcon(int drawableId) {
    ImageView iconView = findViewById(R.id.nav_drawer_item_icon);
    // A zero or missing drawable hides the icon view and collapses its space.
    iconView.setVisibility(drawableId > 0 ? View.VISIBLE : View.GONE);
    if (drawableId > 0) {
      iconView.setImageResource(drawableId);
    }
  }

  public void setTitle(String title) {
    this.title = title;
    ((TextView) this.findViewById(R.id.nav_drawer_item_title)).setText(title);
  }

  /**
   * Resolves a string resource id through the volatile resources; title is unboxed, so null
   * throws.
   */
  public void setTitle(Integer title) {
    setTitle(ContextHolder.Companion.getInstance().getVolatileResources().getString(title.intValue()));
  }

  public boolean isItemEnabled() {
    return enabled;
  }

  public boolean isClearTask() {
    return clearTask;
  }

  public boolean isValidate() {
    return validate;
  }

  public String getItemId() {
    return itemId;
  }

  public String getTitle() {
    return title;
  }

  public void setActivityClass(String activityClass) {
    this.activityClass = activityClass;
  }

  public void setItemId(String itemId) {
    this.itemId = itemId;
  }

  /**
   * Changing validate after construction does not update enabled, which was derived from it only
   * once.
   */
  public void setValidate(boolean validate) {
    this.validate = validate;
  }


}
