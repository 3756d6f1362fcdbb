/*
 * Validates the user when an RSS card is clicked, then tells the click listener it was validated
 * or reports the failure, and turns the activity's spinner off in a finally block. The work runs
 * in a coroutine on the activity's lifecycle scope. Exceptions are routed to the error helper.
 * Both helpers switch to the main dispatcher before touching the UI.
 */
package com.velrotor.reader.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.ValidationSource
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenRssCardValidateUser {

  companion object {

    fun validateUserRssCard(authenticateManager: AuthenticateManager, click: View.OnClickListener, activity: BaseActivity)  {
      // The listener must be an RssClickListener; any other type makes this cast throw
      // ClassCastException before anything is launched.
      val newClick = click as RssCardHelper<RssCardViewHolder>.RssClickListener

      // Lifecycle-bound launch on the activity's scope
      activity.lifecycleScope.launchWhenStarted {
        try {
          authenticateManager.validateUser(ValidationSource.Rss.source)
          newClick.onValidated()
        } catch (e: Exception) {
          Logging.error(this, "Validate user failed on rssCardHelper click", e)
          showErrorToast(e, activity, newClick)
        } finally {
          // Runs after both success and failure, so the spinner is cleared either way.
          setSpinnerCoroutine(activity)
        }
      }
    }

    private suspend fun setSpinnerCoroutine(activity: BaseActivity) {
      withContext(Dispatchers.Main) {
        activity.setSpinnerState(false)
      }
    }

    private suspend fun showErrorToast(
      e: Exception,
      activity: BaseActivity,
      newClick: RssCardHelper<RssCardViewHolder>.RssClickListener
    ) {
      withContext(Dispatchers.Main) {
        // An AuthenticationException with a null or empty message goes to the listener's
        // onValidationFailed instead of a toast; any other exception is toasted even when its
        // message is null.
        if (e is AuthenticationException) {
          if (!e.message.isNullOrEmpty()) {
            Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
          } else {
            newClick.onValidationFailed()
          }
        } else {
          Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
        }
      }
    }
  }
}
