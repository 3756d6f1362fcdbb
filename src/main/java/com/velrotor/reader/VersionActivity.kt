/*
 * VersionActivity shows the app's package name, version and user id, and hides a debug page and a
 * log sender behind gestures. In onCreate it fills the views, wires the listeners, reads the
 * stored configuration and collects the enabled feature labels. Touches on the gesture area go to
 * a GestureDetector. Three confirmed taps share the log files. Up, Up, Down, Down, Left, Right,
 * Left, Right flings call showDebugInfo, which builds an HTML report, shows it in a WebView and
 * keeps it for the mail button. The debug flag is saved in the instance state, so a recreated
 * activity reopens the debug view.
 */
package com.velrotor.reader

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannedString
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.google.firebase.FirebaseApp
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.StringHelper
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.fragments.dialogs.EasterEggDialog
import com.velrotor.reader.providers.AdProviderFactory
import com.velrotor.reader.receivers.CloudMessagingUtilities
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.utilities.ActivityUtility
import com.velrotor.reader.utilities.AdUtility

import java.io.File

import kotlin.math.abs

class VersionActivity : BaseActivity() {

    /**
     * Assigned only in showDebugInfo, and read by SecretEmailOnClickListener, so it holds the
     * report only once the debug view has been built.
     */
    private lateinit var htmlContent: String

    /**
     * Counts confirmed single taps on the gesture area. It returns to zero after the third tap and
     * in onCreate.
     */
    private var clickCount: Int = 0
    /**
     * Read from preferences in onCreate and printed as the Configuration row of the debug report.
     */
    private var configuration: String? = null

    /**
     * LazyThreadSafetyMode.NONE builds the detector on first use without locking, which relies on
     * touch events arriving on the UI thread.
     */
    private val gestureDetectorLazy =
            lazy(LazyThreadSafetyMode.NONE) { GestureDetector(this@VersionActivity, MyGestureDetector()) }
    private val gestureDetector
        get() = gestureDetectorLazy.value
    /**
     * Passes each event to the detector and returns its result as the consumed flag, so the view
     * keeps sending the rest of the gesture.
     */
    private val touchListenerLazy = lazy(LazyThreadSafetyMode.NONE) { View.OnTouchListener { _, event -> gestureDetector.onTouchEvent(event) } }
    private val touchListener
        get() = touchListenerLazy.value

    /**
     * Saved in onSaveInstanceState and read back in onCreate, so the debug view comes back after
     * the activity is recreated.
     */
    private var debugShowInfo = false

    /**
     * Filled by addFeatureFlags in onCreate and sorted in place by buildFeatureList, so features
     * must be added before the report is built.
     */
    private val features = ArrayList<String>()

    /**
     * Sorts the labels by natural String order, which is case-sensitive, and ends each one with a
     * break. For example, Bookmarks and Archive give "Archive<br/>Bookmarks<br/>". An empty list
     * gives an empty string.
     */
    private fun buildFeatureList(): String {
        features.sort()
        val sb = StringBuilder()
        for (feature in features) {
            sb.append(feature).append("<br/>")
        }
        return sb.toString()
    }

    /**
     * Applies Replace.`in` to the authenticate URL resource, then blanks its CUSTOMER, CATALOG and
     * EXTRAS placeholders through the URLHelper builder.
     */
    private fun buildAuthenticateUrl(): String {
        val configurationUrl = Replace.`in`(appResources.getString(R.string.url_authenticate))

        return URLHelper
                .createBuilder(configurationUrl)
                .replace("CUSTOMER", "")
                .replace("CATALOG", "")
                .replace("EXTRAS", "")
                .build()
                .toString()
    }

    /**
     * Uses the resource entry name as the bold label and the string's value below it. For example,
     * R.string.app_name gives the entry name app_name, which becomes "app name" before
     * StringHelper.capitalize, with the app's name on the next line.
     */
    private fun buildInfoRow(labelId: Int): String {
        val label = appResources.getResourceEntryName(labelId)

        return "<br/><b>" + StringHelper.capitalize(label.replace("_".toRegex(), " ")) + ":</b><br/>" + appResources.getString(labelId) + "<br/>"
    }

    /**
     * Lists every template package stored in the database as customer/name, version and URL, each
     * on its own line, with a blank line after each package.
     */
    private fun buildTemplatePackagesHtml(): String {
        val templatePackages = DatabaseHelper.getInstance().getTemplatePackages()
        val templatePackagesHtml = StringBuilder()
        for (tp in templatePackages) {
            templatePackagesHtml
                    .append(tp.customer)
                    .append("/")
                    .append(tp.name)
                    .append("<br/>")
                    .append(tp.version)
                    .append("<br/>")
                    .append(tp.url)
                    .append("<br/>")
                    .append("<br/>")
        }
        return templatePackagesHtml.toString()
    }

    /**
     * Joins the class information of each registered tracker, each followed by a break tag. With
     * no trackers it returns an empty string.
     */
    private fun buildTrackerInfo(): String {
        var trackerInfo = ""
        for (tracker in TrackingUtilities.getTrackers()) {
            trackerInfo += tracker.trackerClassInformation + "</br>"
        }
        return trackerInfo
    }

    /**
     * Returns without doing anything if the external files directory is unavailable. Otherwise it
     * attaches current.log and previous.log, but only the ones that exist and are readable, as
     * FileProvider content URIs. The authority is the package name plus ".fileprovider", which
     * must match a provider the app declares. If neither file qualifies, the chooser still opens
     * with an empty stream list.
     */
    private fun sendLogFiles() {
        val logDir = Application.getAppContext().getExternalFilesDir(null) ?: return

        val logCurrent = File(logDir.absolutePath + "/current.log")
        val logPrevious = File(logDir.absolutePath + "/previous.log")

        val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(appResources.getString(R.string.log_email)))
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appResources.getString(R.string.app_name) + " logs")

        val fileUris = ArrayList<Uri>()

        if (logCurrent.exists() && logCurrent.canRead()) {
            fileUris.add(FileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".fileprovider", logCurrent))
        }

        if (logPrevious.exists() && logPrevious.canRead()) {
            fileUris.add(FileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".fileprovider", logPrevious))
        }

        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris)

        startActivity(Intent.createChooser(sendIntent, "Send log files..."))
    }

    /**
     * Removes any dialog already shown under the same tag before showing a new one, so repeated
     * logo taps do not stack dialogs. The transaction is added to the back stack.
     */
    private fun showEasterEgg(activity: VersionActivity) {
        val fm = activity.fragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag("dialog_velrotor")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)

        val easterEggDialog = EasterEggDialog()
        easterEggDialog.show(ft, "dialog_velrotor")
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_version)

        // The mail button sends the HTML report, so it only carries data after the debug view has
        // been shown.
        findViewById<Button>(R.id.send_debug_mail_button).setOnClickListener(SecretEmailOnClickListener())

        findViewById<TextView>(R.id.package_name).text = packageName

        // Fills the version format with the version name, the version code and a fixed build tag.
        findViewById<TextView>(R.id.version_info).text = appResources.getFormattedString(R.string.version_format,
                Application.getVersionName(),
                Application.getVersionCode(),
                "2.22.01.15_northwind")

        findViewById<TextView>(R.id.user_id).text = User.getUserId()

        findViewById<ImageView>(R.id.logo).setOnClickListener { showEasterEgg(this) }

        // This one listener drives both the tap counter and the swipe detection.
        findViewById<LinearLayout>(R.id.gesture_area).setOnTouchListener(touchListener)

        // Falls back to the default_configuration resource when no configuration preference is
        // stored.
        configuration = ReaderPreferenceUtilities.getString("configuration", Application.getAppContext().getString(R.string.default_configuration))

        addFeatureFlags()

        // If debug info will be shown, this action must be performed after features are added
        debugShowInfo = ActivityUtility.getBoolean(intent, savedInstanceState, "com.velrotor.reader.debug_show_info", false)
        if (debugShowInfo) {
            showDebugInfo()
        }

        clickCount = 0
    }

    /**
     * Adds one label for each enabled resource flag, plus two labels that are always present. It
     * runs once per onCreate on a fresh list, so labels are not duplicated.
     */
    private fun addFeatureFlags() {
        if (appResources.getBoolean(R.bool.archive)) {
            features.add("Archive")
        }

        if (appResources.isMobileEdition()) {
            features.add("Mobile Edition")
        }

        if (appResources.getBoolean(R.bool.archive_search)) {
            features.add("Archive search")
        }

        features.add("Pictures in article view")

        if (appResources.getBoolean(R.bool.sharing)) {
            features.add("Email and Social Sharing")
        }

        features.add("Picture galleries in the article view")

        if (appResources.getBoolean(R.bool.horizontal_page_overview)) {
            features.add("Horizontal Page Overview")
        }

        if (appResources.getBoolean(R.bool.bookmarks)) {
            features.add("Bookmarks")
        }

        if (appResources.getBoolean(R.bool.clickable_ads)) {
            features.add("Clickable Ads")
        }

        if (appResources.getBoolean(R.bool.auto_delete)) {
            features.add("Auto delete")
        }

        if (appResources.getBoolean(R.bool.automatic_download)) {
            features.add("Automatic download")
        }

        // Newsticker replaces Live feed only when live_feed is also on. With live_feed off,
        // neither label is added.
        if (appResources.getBoolean(R.bool.live_feed)) {
            if (appResources.getBoolean(R.bool.newsticker)) {
                features.add("Newsticker")
            } else {
                features.add("Live feed")
            }
        }

        if (appResources.getBoolean(R.bool.push_notifications)) {
            features.add("Push Notifications")
        }

        if (appResources.getBoolean(R.bool.rate_app)) {
            features.add("Rate this app")
        }

        // A ClassNotFoundException from the provider lookup means the SDK is not in the build, so
        // its label is left out.
        try {
            AdProviderFactory.getCxenseProvider()
            features.add("Cxense SDK integration")
        } catch (e: ClassNotFoundException) {
        }

        try {
            AdProviderFactory.getAdtechProvider()
            features.add("Adtech SDK integration")
        } catch (e: ClassNotFoundException) {
        }

        // Region Picker is listed when any kiosk menu item has a "regions" key. firstOrNull stops
        // at the first match.
        val menuJson = AppConfig.getInstance().getMenuConfig().getMenuItems("kiosk")

        val showRegionPickerButton =
                menuJson.firstOrNull { it.has("regions") }

        if (showRegionPickerButton != null) {
            features.add("Region Picker")
        }
    }

    /**
     * Turns on debug mode through DebugPrefsUtil and sets the flag so it is saved. It then swaps
     * the version container for the debug container and builds the report. The gesture path and
     * the restored-state path both end here.
     */
    private fun showDebugInfo() {
        DebugPrefsUtil.setDebugModeEnabled(true)
        debugShowInfo = true

        findViewById<FrameLayout>(R.id.debug_info_container).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.version_container).visibility = View.GONE

        val deepLink = "http://test.demo.example/clh/index.php?prefix=" + Application.getVR().getResourceString(R.string.deep_link_prefix) + "&packageId=" + Application.getAppContext().packageName

        val html = StringBuilder()
                .append("<!DOCTYPE HTML>")
                .append("<html>")
                .append("<body>")
                .append(buildInfoRow(R.string.app_name))
                .append("<br/><b>Push notification registration id:</b><br/>").append(CloudMessagingUtilities.getRegistrationId())
                .append("<br/><br/><b>Features:</b><br/>").append(buildFeatureList())
                .append("<br/><br/><b>Tracker classes:</b><br/>").append(buildTrackerInfo())

        // A Firebase project without a project id gets no row in the report.
        val firebaseProjectId = FirebaseApp.getInstance().options.projectId
        if (firebaseProjectId != null) {
            html.append("<br/><b>FirebaseProject ID:</b><br/>").append(firebaseProjectId + " <br/>")
        }

        html.append("<br/><b>Generic version tag:</b><br/>").append("2.22.01.15_northwind")
                .append("<br/><br/><b>Generic branch:</b><br/>").append("northwind_classic_generic").append("<br/>")
                .append("<br/><b>Configuration:</b><br/>").append(configuration)
                .append("<br/><b>Deep link examples:</b><br/>").append("<a href=\"" + deepLink + "\">Open deep-linking test page</a>")
                .append("<br/><br/><b>Ads URL:</b><br/>").append(AdUtility.getAdsUrl())
                .append("<br/><br/><b>Available URL:</b><br/>").append(getString(R.string.url_available))
                .append("<br/><br/><b>Authenticate URL:</b><br/>").append(URLHelper.formatUrl(buildAuthenticateUrl()))
                .append("<br/><br/><b>Template packages:</b><br/>").append(buildTemplatePackagesHtml())
                .append("<br/><b>App config JSON:</b><br/>").append(Html.toHtml(SpannedString(AppConfig.getInstance().toJsonString(2))))
                .append("</body>")
                .append("</html>")

        // Kept in a field so the mail listener can send the same report.
        htmlContent = html.toString()

        // show html in webview
        WebView.setWebContentsDebuggingEnabled(true)
        findViewById<WebView>(R.id.debug_web_view).settings.setAllowFileAccess(true)
        findViewById<WebView>(R.id.debug_web_view).settings.setAllowContentAccess(true)

        findViewById<WebView>(R.id.debug_web_view).setBackgroundColor(Color.TRANSPARENT)
        // Every link tapped in the report opens in WebActivity. Returning true stops the WebView
        // from leaving the report page.
        findViewById<WebView>(R.id.debug_web_view).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                WebActivity.start(this@VersionActivity, url)
                return true
            }
        }
        // Loads the report from memory with a null base URL, using the configured HTML MIME type
        // and UTF-8.
        findViewById<WebView>(R.id.debug_web_view).loadDataWithBaseURL(null, htmlContent, appResources.getString(R.string.html_mime_type), "UTF-8", null)
    }

    private enum class Direction {
        Up, Down, Left, Right
    }

    /**
     * Grows by one entry for each recognised fling and is cleared only when the full sequence
     * matches.
     */
    private val directions = ArrayList<Direction>()

    private inner class MyGestureDetector : GestureDetector.SimpleOnGestureListener() {
        // A fling counts as horizontal when |velocityX| is greater than |velocityY|, and it needs
        // a speed above 150 along that axis. For example, x going from 300 to 100 with velocityX
        // -400 and velocityY 100 records Left. Only a Right fling, which is the last step of the
        // sequence, triggers the check. Errors are logged and the fling is still reported as
        // handled.
        override fun onFling(
                firstEvent: MotionEvent,
                lastEvent: MotionEvent,
                velocityX: Float,
                velocityY: Float
        ): Boolean {
            try {
                if (abs(velocityX) > abs(velocityY)) {
                    if (firstEvent.x - lastEvent.x > 0 && abs(velocityX) > 150) {
                        directions.add(Direction.Left)
                    } else if (lastEvent.x - firstEvent.x > 0 && abs(velocityX) > 150) {
                        directions.add(Direction.Right)
                        checkSwipeSequence()
                    }
                } else if (firstEvent.y - lastEvent.y > 0 && abs(velocityY) > 150) {
                    directions.add(Direction.Up)
                } else if (lastEvent.y - firstEvent.y > 0 && abs(velocityY) > 150) {
                    directions.add(Direction.Down)
                }
            } catch (e: Exception) {
                Logging.error(e, MyGestureDetector::class.java)
            }

            return true
        }

        // Returning true for the down event is what lets the detector go on to report flings and
        // confirmed taps.
        override fun onDown(e: MotionEvent) = true

        // Shows the running count on each tap. The third tap resets the count and opens the log
        // sender.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            clickCount++
            Toast.makeText(this@VersionActivity, "$clickCount click(s)", Toast.LENGTH_SHORT).show()
            if (clickCount >= 3) {
                clickCount = 0
                sendLogFiles()
            }
            return true
        }

        // The last eight swipes Up, Up, Down, Down, Left, Right, Left, Right reveal the debug info
        private fun checkSwipeSequence() {
            // The size check makes sure there are eight entries, so every index is valid. Only the
            // last eight are compared; with size 10, indices 2 to 9 are checked.
            if (directions.size > 7) {
                if (directions[directions.size - 8] == Direction.Up
                        && directions[directions.size - 7] == Direction.Up
                        && directions[directions.size - 6] == Direction.Down
                        && directions[directions.size - 5] == Direction.Down
                        && directions[directions.size - 4] == Direction.Left
                        && directions[directions.size - 3] == Direction.Right
                        && directions[directions.size - 2] == Direction.Left
                        && directions[directions.size - 1] == Direction.Right) {
                    // Clearing first means later flings have to enter the whole sequence again.
                    directions.clear()
                    showDebugInfo()
                }
            }
        }
    }

    /**
     * Sends the report as rich text converted by Html.fromHtml. If no app can take the chooser
     * intent, a toast is shown instead of crashing.
     */
    private inner class SecretEmailOnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = getString(R.string.html_mime_type)
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug data from " + appResources.getString(R.string.app_name))
            sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlContent))
            try {
                this@VersionActivity.startActivity(
                        Intent.createChooser(sendIntent, "Send mail..."))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this@VersionActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
            }

        }
    }

    companion object {}


    /**
     * Uses the same key that onCreate reads through ActivityUtility.getBoolean.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("com.velrotor.reader.debug_show_info", debugShowInfo)

    }

    /**
     * Injects this activity's dependencies from the component held by GenericComponentWrapper for
     * the application.
     */
    override fun injectDaggerComponent() {
        GenericComponentWrapper.getComponent(application).inject(this)
    }
}
