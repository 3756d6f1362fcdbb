/*
 * Authenticates a customer for a catalog number on a background coroutine, then opens the
 * provisional item at the given page with its search result set. When that fails, an
 * authentication error sends the user to the login screen carrying the same item, page and
 * results. Either kind of failure then returns to the main thread to clear the spinner.
 */
package com.velrotor.reader.adapters

import android.content.Intent
import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArchiveSearchAdapterAuthenticate {

    companion object {
        public fun authenticateOrOpenLogin(activity: ArchiveSearchActivity, customer: String, catalogNumber: Int, provisional: ProvisionalItem, page: Int, searchResultSet : SearchResultSet) {
            // Runs on the IO dispatcher, so authenticate and openProvisional both run off the main
            // thread. GlobalScope is not tied to the activity's lifecycle.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val authenticationManager = activity.authenticateManager
                    authenticationManager.authenticate(customer, catalogNumber)
                    // Reached only when authenticate returns without throwing; an exception thrown
                    // by openProvisional also lands in the catch below.
                    activity.openProvisional(provisional, null, page, searchResultSet)
                } catch (e: Exception) {
                    // Any other exception skips the login screen, hides the spinner and shows the
                    // network error.
                    if (e is AuthenticationException) {
                        val intent = Intent(activity, LoginBuyActivity::class.java)
                        intent.putExtra("loginbuy.provisional_key", provisional)
                        intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page)
                        intent.putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                        intent.putExtra("error_login_key", e.message)
                        // The extras pass the item, page, result set and exception message to the
                        // login screen. Its result comes back to the activity under request code
                        // RC_LOGIN.
                        activity.startActivityForResult(intent, BaseActivity.RC_LOGIN)
                    }
                    // Only the failure path hides the spinner here
                    withContext(Dispatchers.Main) {
                        activity.setSpinnerState(false)
                        if (e !is AuthenticationException) activity.showErrorDialog(R.string.login_error_network)
                    }
                }
            }
        }
    }
}
