/*
 * Keeps consent state in the private "consent_preferences" file. It holds flags for the consent
 * dialog, one boolean per consent group, and the texts, groups, links and date that were shown,
 * stored as strings. One instance created up front serves all callers, and writes go through
 * apply().
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.Application

/** The user's consent choices and what was shown when they were made. */
class ConsentPreferences private constructor() {

    private val prefs: SharedPreferences
        get() = Application.getAppContext().getSharedPreferences("consent_preferences", Context.MODE_PRIVATE)

    /**
     * Defaults to true, so the dialog is due until a choice has been saved.
     */
    fun shouldShowConsentDialog(): Boolean = prefs.getBoolean("should_show_consent_dialog", true)

    fun setShouldShowConsentDialog(show: Boolean) = prefs.edit().putBoolean("should_show_consent_dialog", show).apply()

    fun isDialogShowing(): Boolean = prefs.getBoolean("dialog_showing", false)

    fun setDialogShowing(showing: Boolean) = prefs.edit().putBoolean("dialog_showing", showing).apply()

    /** Whether the user consented to the given consent group, e.g. "targeting". */
    fun hasConsent(group: String): Boolean = prefs.getBoolean("consent_$group", false)

    /**
     * The key is "consent_" plus the group, so "targeting" becomes "consent_targeting"; groups
     * never set read as false.
     */
    fun setConsent(group: String, given: Boolean) = prefs.edit().putBoolean("consent_$group", given).apply()

    fun setSdkTypes(sdkTypes: String?) = putString("sdk_types", sdkTypes)

    fun setConsentTexts(texts: String?) = putString("consent_texts", texts)

    fun setConsentGroups(groups: String?) = putString("consent_groups", groups)

    fun getConsentGroups(): String? = prefs.getString("consent_groups", null)

    fun setConsentLinks(links: String?) = putString("consent_links", links)

    fun getConsentLinks(): String? = prefs.getString("consent_links", null)

    fun setConsentDate(date: String?) = putString("consent_date", date)

    fun getConsentDate(): String? = prefs.getString("consent_date", null)

    /**
     * A null value removes the key, so the matching getter returns null again.
     */
    private fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    companion object {
        private val instance = ConsentPreferences()

        fun getInstance(): ConsentPreferences = instance
    }
}
