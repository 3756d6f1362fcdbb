package com.velrotor.reader.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Signs the user in through the AuthenticateManager. loginResult gets null when the server
 * accepted the credentials, else the message to show: the code's own for empty fields, the
 * server's for refused ones.
 */
class StandardLoginFragmentViewModel(
    private val authenticateManager: AuthenticateManager,
    private val appResources: AppResources,
    private val userPreferences: UserPreferences
) : BaseViewModel<Any>() {

    /** The issue the user asked for before the login screen opened; null for none. */
    var provisional: ProvisionalItem? = null
        private set

    /**
     * Where the login was asked for (ValidationSource value, e.g. "rss"); when set, the account
     * is validated for that source after signing in. Null for the kiosk.
     */
    var alternativeInput: String? = null

    val loginResult = MutableLiveData<String?>()

    /** Sets the pending issue. */
    fun setPendingProvisional(provisional: ProvisionalItem?) {
        this.provisional = provisional
    }

    fun login(username: String, password: String) {
        // viewModelScope runs on the main thread, where setting value is allowed.
        viewModelScope.launch { loginResult.value = signIn(username, password) }
    }

    /** Null on success, else the error message. */
    suspend fun signIn(username: String, password: String): String? {
        // Blank fields are refused before any call to the server.
        if (username.isBlank() || password.isBlank()) {
            return appResources.getString(R.string.login_error_empty_fields)
        }
        return try {
            // The user name is trimmed; the password is sent exactly as typed.
            authenticateManager.login(username.trim(), password)
            // Validation failures are caught below too, so they also come back as messages.
            alternativeInput?.let { authenticateManager.validateUser(it) }
            null
        } catch (e: AuthenticationException) {
            // An empty server message falls back to the generic refusal text.
            e.message?.takeIf { it.isNotEmpty() } ?: appResources.getString(R.string.login_error_refused)
        } catch (e: IOException) {
            // Other exceptions are not caught here and reach the coroutine.
            appResources.getString(R.string.login_error_network)
        }
    }
}
