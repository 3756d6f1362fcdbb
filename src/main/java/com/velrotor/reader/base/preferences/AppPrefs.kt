/*
 * Keeps three app-wide flags in the private "app_prefs" file behind one instance created up front.
 * Getters read the file each time, and setters write with apply().
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.Application

/** App-wide choices: tracking, consent and personalized ads. */
class AppPrefs private constructor() {

    /**
     * Looked up from the application context on each access instead of being held in a field.
     */
    private val prefs: SharedPreferences
        get() = Application.getAppContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun isTrackingAllowed(): Boolean = prefs.getBoolean(KEY_TRACKING_ALLOWED, false)

    fun setTrackingAllowed(allowed: Boolean) = prefs.edit().putBoolean(KEY_TRACKING_ALLOWED, allowed).apply()

    fun isConsentGiven(): Boolean = prefs.getBoolean(KEY_CONSENT_GIVEN, false)

    fun setConsentGiven(given: Boolean) = prefs.edit().putBoolean(KEY_CONSENT_GIVEN, given).apply()

    /**
     * Tracking and consent default to false, but personalized ads count as enabled while the key
     * is unset.
     */
    fun isPersonalizedAdsEnabled(): Boolean = prefs.getBoolean(KEY_PERSONALIZED_ADS, true)

    companion object {
        private const val KEY_TRACKING_ALLOWED = "tracking_allowed"
        private const val KEY_CONSENT_GIVEN = "consent_given"
        private const val KEY_PERSONALIZED_ADS = "personalized_ads_enabled"
        private val instance = AppPrefs()

        fun getInstance(): AppPrefs = instance
    }
}
