/*
 * Robolectric tests for the settings screen's auto-delete prompt, the consent dialog, and helpers
 * in ActivityUtility and AdUtility. ConsentHostActivity builds its own view model factory. The
 * test fetches the same Consent3SharedViewModel through that factory and subscribes to its events
 * before the dialog opens. boxesOf and findList walk the dialog's view tree to reach its
 * checkboxes, because the dialog exposes no list of them. The ads test starts its own
 * ContentServer and stops it in a finally block.
 */
package com.velrotor.reader.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.di.factory.ViewModelFactory
import com.velrotor.reader.base.exception.HttpException
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.ui.fragment.SettingsFragment
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog
import com.velrotor.reader.utilities.ActivityUtility
import com.velrotor.reader.utilities.AdUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.content.ContentServer
import javax.inject.Provider

/** Settings, consent and the About screen's helpers. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /** A screen that hands the consent dialog its shared view model, as the component does. */
    class ConsentHostActivity : BaseKtActivity() {
        /**
         * Events from the view model's eventStream are appended in order, and the consent test
         * reads only the last one after each button.
         */
        val events = ArrayList<Consent3SharedViewModel.ViewModelEvents>()

        /**
         * The factory maps only Consent3SharedViewModel, and its Provider builds a new instance
         * from appResources on each call.
         */
        override fun injectDaggerComponent() {
            appResources = ContextHolder.getInstance().appResources
            viewModelFactory = ViewModelFactory(mapOf(Consent3SharedViewModel::class.java to
                    Provider { Consent3SharedViewModel(appResources) }))
        }
    }

    /**
     * SettingsFragment is added through the framework fragmentManager, so it is a platform
     * fragment hosted in a plain Activity. commitNow attaches it at once, and idling the looper
     * lets a prompt posted during start appear.
     */
    private fun showSettings(openAutoDelete: Boolean): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fragment = SettingsFragment()
        fragment.arguments = Bundle().apply { putBoolean("extra_open_auto_delete", openAutoDelete) }
        activity.fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun autoDeletePromptOpensTheChoiceAndTheChoicePersists() {
        showSettings(true)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Clicking list position 2, the third item, stores "5". The default "0" passed to
        // getString makes an unset preference fail the check.
        dialog.listView.performItemClick(null, 2, 0)
        ShadowLooper.idleMainLooper()
        assertEquals("5", ReaderPreferenceUtilities.getString("auto_delete", "0"))
    }

    @Test
    fun settingsOpenWithoutAPromptByDefault() {
        showSettings(false)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun consentDialogStoresEachChoiceAndEndsTheFlow() {
        val activity = Robolectric.buildActivity(ConsentHostActivity::class.java).setup().get()
        // The view model is taken from the activity's own provider and factory, and subscribed
        // before the dialog is shown so its FinishedFlow events land in events.
        val viewModel = activity.getViewModelForTest()
        viewModel.eventStream.subscribe { activity.events.add(it) }

        GDPR3ConsentDialog.newInstance().show(activity.supportFragmentManager, "GDPR3ConsentDialog")
        ShadowLooper.idleMainLooper()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val boxes = boxesOf(dialog)
        // Exactly two boxes, in this order.
        assertEquals(listOf("Necessary", "Targeting"), boxes.map { it.text.toString() })
        boxes[0].isChecked = true
        // The negative button stores only the boxes that are ticked: necessary yes, targeting no.
        // The flow ends with FinishedFlow(false).
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ConsentPreferences.getInstance().hasConsent("necessary"))
        assertFalse(ConsentPreferences.getInstance().hasConsent("targeting"))
        assertEquals(Consent3SharedViewModel.ViewModelEvents.FinishedFlow(false), activity.events.last())

        // When shown again, the dialog reads the stored consent, so the first box starts ticked.
        // The positive button grants targeting as well and ends with FinishedFlow(true).
        GDPR3ConsentDialog.newInstance().show(activity.supportFragmentManager, "GDPR3ConsentDialog")
        ShadowLooper.idleMainLooper()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(boxesOf(dialog)[0].isChecked)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ConsentPreferences.getInstance().hasConsent("targeting"))
        assertEquals(Consent3SharedViewModel.ViewModelEvents.FinishedFlow(true), activity.events.last())
    }

    /**
     * Builds a ViewModelProvider over this activity with its viewModelFactory, and asks it for the
     * consent view model class.
     */
    private fun ConsentHostActivity.getViewModelForTest() =
            androidx.lifecycle.ViewModelProvider(this, viewModelFactory).get(Consent3SharedViewModel::class.java)

    /**
     * The !! fails with a NullPointerException when no checkbox row is found. A child of the found
     * layout that is not a CheckBox fails the cast.
     */
    private fun boxesOf(dialog: AlertDialog): List<CheckBox> {
        val list = findList(dialog.window!!.decorView)!!
        return (0 until list.childCount).map { list.getChildAt(it) as CheckBox }
    }

    private fun findList(view: android.view.View): LinearLayout? {
        // Depth-first search. A LinearLayout matches when it has children and its first child is a
        // CheckBox, and the first match in child order wins.
        if (view is LinearLayout && view.childCount > 0 && view.getChildAt(0) is CheckBox) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    @Test
    fun restartStartsTheLauncherInANewTask() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The started intent must name SplashScreenActivity. The `and` mask checks that both
        // NEW_TASK and CLEAR_TASK are set, whatever other flags are present.
        ActivityUtility.restartApp(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.velrotor.reader.SplashScreenActivity", started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    @Test
    fun savedStateWinsOverTheIntentExtra() {
        val intent = Intent().putExtra("k", true)
        // With no saved bundle, the intent's true is returned. A saved false overrides the
        // intent's true, and with both sources null the default true comes back.
        assertTrue(ActivityUtility.getBooleanExtra(intent, null, "k", false))
        assertFalse(ActivityUtility.getBooleanExtra(intent, Bundle().apply { putBoolean("k", false) }, "k", true))
        assertTrue(ActivityUtility.getBoolean(null, null, "k", true))
    }

    @Test
    fun adsDownloadKeepsTheStoredFileWhenTheServerHasNone() {
        // This server is local to the test and is stopped in finally even when an assertion fails.
        val server = ContentServer.start(0)
        try {
            DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), server.baseUrl())
            // The ads URL is built from the base URL set just above.
            assertTrue(AdUtility.getAdsUrl().startsWith(server.baseUrl()))
            // The stored file is seeded first. The server's failed reply makes downloadAds throw
            // HttpException, and the old contents must survive it.
            Storage.getInstance().save("{\"old\":1}".byteInputStream(), "ads.json")
            assertThrows(HttpException::class.java) { AdUtility.downloadAds(AdUtility.getAdsUrl()) }
            assertEquals("{\"old\":1}", Storage.getInstance().getFile("ads.json").readText())
        } finally {
            server.stop()
        }
    }
}
