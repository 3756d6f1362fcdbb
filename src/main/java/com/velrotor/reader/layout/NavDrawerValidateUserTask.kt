/*
 * Validates the user through the authenticate manager when a navigation drawer item is clicked,
 * and opens that item's activity only if validation succeeds. Failures are logged, then turned
 * into a toast or a login dialog on the main thread.
 */
package com.velrotor.reader.layout

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.ValidationSource
import com.velrotor.reader.base.utils.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class NavDrawerValidateUserTask {
    companion object {
        /**
         * JvmOverloads lets Java callers omit validateSource, which then defaults to null.
         */
        @JvmOverloads
        fun validateUser(
            authenticateManager: AuthenticateManager,
            activity: BaseActivity,
            navDrawerItem: NavDrawerItemLayout,
            validateSource: ValidationSource? = null
        ) {
            // launchWhenStarted suspends this block whenever the activity drops below STARTED.
            activity.lifecycleScope.launchWhenStarted {
                try {
                    authenticateManager.validate(validateSource?.value)
                    // Reached only if validate returned without throwing.
                    navDrawerItem.openActivity()
                } catch (e: Exception) {
                    Logging.logError(this, "Validate user failed on navDrawer click", e)
                    handleValidateUserError(e, activity, navDrawerItem)
                } finally {
                    // Always hide the spinner, whatever the outcome
                    withContext(Dispatchers.Main) {
                        activity.setSpinnerState(false)
                    }
                }
            }
        }



        private suspend fun handleValidateUserError(error: Exception, activity: BaseActivity, navDrawerItem: NavDrawerItemLayout) {
            withContext(Dispatchers.Main) {
                if (error is AuthenticationException) {
                    // A non-empty message is shown as a toast; a null or empty one falls back to
                    // the login dialog.
                    if(error.message != null && error.message!!.isNotEmpty()) {
                        Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                    } else {
                        navDrawerItem.showLoginDialog()
                    }
                } else {
                    // Any other exception shows its message directly.
                    Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
