/*
 * Drives the nav drawer rows, the settings screen, About and the consent dialog under Robolectric.
 * drawerItems inflates the nav_drawer layout on its own and indexes each NavDrawerItemLayout by
 * the part of its itemId after the slash. Each test then calls handleClick on those rows against a
 * SettingsActivity and reads what was started, which toast or dialog appeared, or what was stored.
 * Tests change Rx scheduling, connectivity or the server base URL. The @After hook resets
 * RxJavaPlugins so that a scheduler handler set in one test does not reach the next.
 */
package com.velrotor.reader.layout

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.VersionActivity
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.ui.SettingsActivity
import com.velrotor.reader.ui.WebActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.content.ContentServer
import java.time.Duration

/**
 * The drawer items, the settings screen, About and the consent item, on the
 * screens as the app joins them.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /**
     * A null intent lets Robolectric use a default launch intent; setup() takes the activity
     * through create, start and resume.
     */
    private fun settingsActivity(intent: Intent? = null) =
            Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()

    private fun drawerItems(activity: SettingsActivity): Map<String, NavDrawerItemLayout> {
        val items = LinkedHashMap<String, NavDrawerItemLayout>()
        fun collect(v: View) {
            // Keys drop everything up to the first slash of itemId, so lookups use bare ids such
            // as nav_drawer_item_info; a later row with the same key replaces an earlier one.
            if (v is NavDrawerItemLayout) items[v.itemId.substringAfter('/')] = v
            else if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        // The layout is inflated without a parent and is not part of the activity's views; the
        // rows are only used to call handleClick.
        collect(LayoutInflater.from(activity).inflate(R.layout.nav_drawer, null))
        return items
    }

    @Test
    fun drawerListsItsItemsAndEachOpensItsScreen() {
        val activity = settingsActivity()
        val items = drawerItems(activity)
        assertEquals("Library", items["nav_drawer_item_library"]!!.title)
        assertEquals("Help", items["nav_drawer_item_help"]!!.title)
        assertEquals(View.VISIBLE, items["nav_drawer_item_archive_search"]!!.visibility)

        // Maps each drawer id to the class name of the activity its click must start; Help and
        // Info both go to WebActivity.
        val expected = mapOf(
                "nav_drawer_item_start" to "com.ixvelia.wype.ui.kiosk.frontpage.IxveliaFrontPageKioskActivity",
                "nav_drawer_item_regions" to "com.velrotor.reader.ui.KioskActivity",
                "nav_drawer_item_library" to "com.velrotor.reader.ui.LibraryActivity",
                "nav_drawer_item_settings" to "com.velrotor.reader.ui.SettingsActivity",
                "nav_drawer_item_about" to "com.velrotor.reader.VersionActivity",
                "nav_drawer_item_help" to "com.velrotor.reader.ui.WebActivity",
                "nav_drawer_item_info" to "com.velrotor.reader.ui.WebActivity")
        val opened = HashMap<String, Intent>()
        // nextStartedActivity takes each started intent off the queue, so each click's intent is
        // read before the next click.
        for ((id, screen) in expected) {
            items[id]!!.handleClick(activity)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(id, screen, started.component!!.className)
            opened[id] = started
        }
        // Help and Info run their pages with JavaScript.
        for (id in listOf("nav_drawer_item_help", "nav_drawer_item_info")) {
            // The saved intents are used to launch WebActivity for real, so the check sees the web
            // view as each intent sets it up.
            val web = Robolectric.buildActivity(WebActivity::class.java, opened[id]).setup().get()
            assertTrue(id, web.findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled)
        }
        // The kiosk row always starts a fresh task and names itself by the id the config uses.
        items["nav_drawer_item_start"]!!.handleClick(activity)
        val kiosk = shadowOf(activity).nextStartedActivity
        assertTrue(kiosk.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("nav_drawer_item_start", kiosk.getStringExtra("extra_nav_drawer_item_id"))

        // Info opens the privacy template; an app link without an application id does nothing.
        assertTrue((items["nav_drawer_item_info"] as NavDrawerItemInfo).url.contains("privacy_url=http"))
        val appLink = items["nav_drawer_item_app_link"] as NavDrawerItemAppLink
        appLink.handleClick(activity)
        // null here means this click started nothing, since every earlier intent has already been
        // taken.
        assertNull(shadowOf(activity).nextStartedActivity)
        // With an application id, the row starts that app's launcher screen.
        shadowOf(activity.packageManager).addActivityIfNotPresent(ComponentName("com.example.other", "com.example.other.Main"))
        shadowOf(activity.packageManager).addIntentFilterForActivity(ComponentName("com.example.other", "com.example.other.Main"),
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        appLink.applicationId = "com.example.other"
        appLink.handleClick(activity)
        assertEquals("com.example.other.Main", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Polls every 20 ms for up to ten seconds because the work that handleClick starts finishes
     * later; the final assert fails the test if the condition never held.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    @Test
    fun infoItemCachesItsPageAndA404DeletesTheCache() {
        val server = ContentServer.start(0)
        try {
            val app = RuntimeEnvironment.getApplication()
            DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
            val activity = settingsActivity()
            val info = drawerItems(activity)["nav_drawer_item_info"]!!
            // The file name comes from the info_html_file_name string, the same file the info row
            // writes its page to.
            val cache = Storage.getInstance().getFile(app.getString(R.string.info_html_file_name))
            info.handleClick(activity)
            await { cache.isFile && cache.readText().contains("<h1>Info</h1>") }

            // Under this base the stand-in has no info page: its 404 deletes the cached copy.
            DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl() + "/gone")
            info.handleClick(activity)
            await { !cache.exists() }
        } finally {
            server.stop()
        }
    }

    @Test
    fun webItemsNeedAUrlAndCrosswordsOpensItsPage() {
        val activity = settingsActivity()
        val crosswords = drawerItems(activity)["nav_drawer_item_crosswords"] as NavDrawerItemCrosswords
        // A crosswords row with no URL reports itself disabled, and setUrl enables it.
        assertFalse(crosswords.isItemEnabled)
        crosswords.setUrl("http://localhost:1/crosswords")
        assertTrue(crosswords.isItemEnabled)
        crosswords.handleClick(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.velrotor.reader.ui.CrosswordsWebActivity", started.component!!.className)
        // The URL reaches the started activity as the extra_url string extra.
        assertEquals("http://localhost:1/crosswords", started.getStringExtra("extra_url"))
    }

    @Test
    fun offlineAValidatedItemOnlyShowsTheToast() {
        val activity = settingsActivity()
        val item = drawerItems(activity)["nav_drawer_item_archive_search"]!!
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the row sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null)
        item.handleClick(activity)
        assertEquals(activity.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun autoDeletePromptOpensSettingsAtAutoDelete() {
        // The extra_open_auto_delete flag asks the settings screen for the auto-delete dialog;
        // idling the main looper runs pending work so that the dialog is up before the check.
        settingsActivity(Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
                .putExtra("extra_open_auto_delete", true))
        ShadowLooper.idleMainLooper()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    /**
     * Sends one MotionEvent built by MotionEvent.obtain; down is the gesture's start time shared
     * by all its events, and the event time is now.
     */
    private fun touch(view: View, action: Int, down: Long, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, now, action, x, y, 0))
    }

    /**
     * A fling is a down at (300, 300), two moves and an up, each a third further along (dx, dy),
     * with 10 ms of looper time before each; e.g. dx = -400 gives x values 166.7, 33.3 and -100.
     */
    private fun fling(view: View, dx: Float, dy: Float) {
        val down = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, down, 300f, 300f)
        for (step in 1..3) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS)
            touch(view, if (step == 3) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE, down, 300f + dx * step / 3, 300f + dy * step / 3)
        }
        ShadowLooper.idleMainLooper()
    }

    /**
     * A tap is a down and an up at one point, followed by 500 ms of main-looper time so that work
     * queued by the tap runs before the next tap.
     */
    private fun tap(view: View) {
        val down = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, down, 100f, 100f)
        touch(view, MotionEvent.ACTION_UP, down, 100f, 100f)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun aboutShowsTheVersionEasterEggDebugPageAndMailsTheLogs() {
        val activity = Robolectric.buildActivity(VersionActivity::class.java).setup().get()
        // The manifest's version name and code, then the generic version tag.
        assertTrue(Regex("Version \\S+ \\([1-9]\\d*\\) 2.22.01.15_northwind").matches(activity.findViewById<TextView>(R.id.version_info).text))

        activity.findViewById<View>(R.id.logo).performClick()
        // executePendingTransactions commits the dialog fragment that the logo click added, so
        // findFragmentByTag can see it.
        activity.fragmentManager.executePendingTransactions()
        assertNotNull(activity.fragmentManager.findFragmentByTag("dialog_velrotor"))

        val area = activity.findViewById<View>(R.id.gesture_area)
        // Negative dy is upward on screen, so the sequence is up, up, down, down, left, right,
        // left, right; only after all eight flings is the debug container visible.
        listOf(0f to -400f, 0f to -400f, 0f to 400f, 0f to 400f, -400f to 0f, 400f to 0f, -400f to 0f, 400f to 0f)
                .forEach { (dx, dy) -> fling(area, dx, dy) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.debug_info_container).visibility)

        repeat(3) { tap(area) }
        assertEquals("3 click(s)", ShadowToast.getTextOfLatestToast())
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        // Nothing handles the debug mail: a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        activity.findViewById<View>(R.id.send_debug_mail_button).performClick()
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun consentItemStoresTheChoicesAndRestarts() {
        // Swapping the computation scheduler for trampoline makes work put on it run at once on
        // the calling thread; resetRx undoes this after the test.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        val activity = settingsActivity()
        val item = drawerItems(activity)["nav_drawer_item_consent"]!!
        item.handleClick(activity)
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button accepts the dialog as shown; the checks below expect targeting and
        // the necessary group to be stored, a consent date, a start of the splash screen, the
        // settings activity finishing, and tracking allowed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        val prefs = ConsentPreferences.getInstance()
        assertTrue(prefs.hasConsent("targeting"))
        assertTrue(prefs.getConsentGroups()!!.contains("necessary"))
        assertNotNull(prefs.getConsentDate())
        assertEquals("com.velrotor.reader.SplashScreenActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(AppPrefs.getInstance().isTrackingAllowed())

        // Reopened from the drawer, unticking a group and saving withdraws tracking.
        val again = settingsActivity()
        drawerItems(again)["nav_drawer_item_consent"]!!.handleClick(again)
        ShadowLooper.idleMainLooper()
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        val boxes = ArrayList<View>()
        // findViewsWithText collects the dialog's views whose text contains Necessary; the first
        // one is taken as that group's checkbox.
        second.window!!.decorView.findViewsWithText(boxes, "Necessary", View.FIND_VIEWS_WITH_TEXT)
        (boxes[0] as CheckBox).isChecked = false
        // Here the negative button saves; with necessary unticked, that consent is withdrawn and
        // tracking is no longer allowed.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(prefs.hasConsent("necessary"))
        assertFalse(AppPrefs.getInstance().isTrackingAllowed())
    }
}
