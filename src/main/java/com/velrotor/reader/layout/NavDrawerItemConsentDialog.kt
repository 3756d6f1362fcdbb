/*
 * A drawer item that reopens the consent dialog and, once the user finishes it, stores the new
 * choice and restarts the main screen. The dialog class is loaded by a name from the resources and
 * built through its static newInstance. Completion arrives through the events of
 * Consent3SharedViewModel.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog
import com.velrotor.reader.utilities.ActivityUtility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class NavDrawerItemConsentDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
        NavDrawerItemLayout(context, attrs){

    override fun handleClick(activity: BaseActivity?) {
        val consentDialogTag = "GDPR3ConsentDialog"
        activity?.apply {
            val fm = supportFragmentManager

            // The tag check keeps a second dialog from opening on repeated taps.
            if (fm.findFragmentByTag(consentDialogTag) == null) {
                try {
                    // The dialog class is resolved by the name configured in the resources
                    val clazz = classLoader.loadClass(appResources.getString(R.string.L))
                    // invoke(null) needs a static no-argument newInstance whose result casts to
                    // GDPR3ConsentDialog; any failure is caught and printed, and the showing flag
                    // is then left unset.
                    val dialog = clazz.getMethod("newInstance").invoke(null) as GDPR3ConsentDialog
                    dialog.show(fm, consentDialogTag)
                    ConsentPreferences.getInstance().setDialogShowing(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // bindToLifecycle ends the subscription with the activity, and debounce passes on only
            // the last event of a burst that falls within 100 ms.
            getViewModel(Consent3SharedViewModel::class.java).eventStream.compose(bindToLifecycle()).debounce(100L, TimeUnit.MILLISECONDS).subscribe {
                when (it) {
                    is Consent3SharedViewModel.ViewModelEvents.FinishedFlow -> {
                        // Reopened from the drawer, the new choice replaces the earlier one, so
                        // declining withdraws tracking.
                        appPrefs.setTrackingAllowed(it.allowTracking)
                        ConsentPreferences.getInstance().apply {
                            val vr: VolatileResources = Application.getVR()
                            // The texts are joined in this fixed order with no separator.
                            setConsentTexts(vr.getResourceString(R.string.X) + vr.getResourceString(R.string.V) + vr.getResourceString(R.string.Y) + vr.getResourceString(R.string.b0) + vr.getResourceString(R.string.K) + vr.getResourceString(R.string.O) + vr.getResourceString(R.string.M) + vr.getResourceString(R.string.U) + vr.getResourceString(R.string.S) + vr.getResourceString(R.string.R) + vr.getResourceString(R.string.P))
                        }.setConsentGroups(AppConfig.getInstance().getJson().optJSONArray("consent_groups")?.toString())
                        // optJSONArray gives null when the key is missing or is not an array, so
                        // null is stored.
                        ConsentPreferences.getInstance().setConsentLinks(AppConfig.getInstance().getJson().optJSONArray("consent_links")?.toString())
                        appPrefs.setConsentGiven(true)
                        val date = Calendar.getInstance().time

                        // Formats as day, month and four-digit year separated by slashes, in the
                        // device locale.
                        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        val formattedDate: String = sdf.format(date)
                        ConsentPreferences.getInstance().setConsentDate(formattedDate)
                        ConsentPreferences.getInstance().setDialogShowing(false)
                        // The main activity is started before this activity finishes, so the app
                        // reopens on the main screen.
                        ActivityUtility.startMainActivity(this)
                        this.finish()
                    }
                }
            }
        }
    }
}
