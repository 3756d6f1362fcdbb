package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.Application

/**
 * The signed-in user: credentials, login state and the values the login server hands back (such
 * as "book_list" and "magasin_list"). The login flow sets the state after the server accepts.
 */
class UserPreferences private constructor() {

    /**
     * Resolved on every access, so the singleton holds no context.
     */
    private val prefs: SharedPreferences
        get() = Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)

    /**
     * Accepts any key, including values the login server hands back, such as "book_list".
     */
    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun isLoggedIn(): Boolean = prefs.getBoolean(KEY_LOGGED_IN, false)

    fun setLoggedIn(loggedIn: Boolean) = prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply()

    fun getUsername(): String? = getString(KEY_USERNAME)

    fun getPassword(): String? = getString(KEY_PASSWORD)

    /**
     * Both values go into one edit, so they are written together. A null argument removes that
     * key.
     */
    fun setCredentials(username: String?, password: String?) =
        prefs.edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).apply()

    fun getSubscriptionNumber(): String? = getString(KEY_SUBSCRIPTION_NUMBER)

    fun setSubscriptionNumber(number: String?) = putString(KEY_SUBSCRIPTION_NUMBER, number)

    fun isSmartLockLogin(): Boolean = prefs.getBoolean(KEY_SMART_LOCK, false)

    fun setSmartLockLogin(smartLock: Boolean) = prefs.edit().putBoolean(KEY_SMART_LOCK, smartLock).apply()

    /** Signs the user out: clears credentials, login state and the user's values. */
    fun logout() = prefs.edit().clear().apply()

    companion object {
        // These keys are public, so code using getString or putString directly shares them with
        // the typed accessors.
        const val KEY_LOGGED_IN = "logged_in"
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
        const val KEY_SUBSCRIPTION_NUMBER = "subscription_number"
        const val KEY_SMART_LOCK = "smart_lock_login"
        private val instance = UserPreferences()

        fun getInstance(): UserPreferences = instance
    }
}
