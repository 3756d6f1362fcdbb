/*
 * Robolectric tests follow an issue from a kiosk cover tap to the reader, and check what the open
 * task starts in its other outcomes: login, failure, the article list and section thumbs. One
 * ContentServer, held in the companion object, serves every test. Before each test, the debug
 * server URL is pointed at it, any running OpenOrStartDownloadTask job is cancelled, and a
 * SettingsActivity is built as the host for calls that need an activity. The open task and
 * downloads finish off the main thread, so idleUntil repeatedly idles the main looper and sleeps
 * until a condition holds or 20 seconds pass. Several tests store an issue with DownloadManager
 * first and then inspect its catalog through DatabaseHelper.
 */
package com.velrotor.reader.ui.kioskcontent

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixvelia.wype.ui.kiosk.brand.IxveliaBrandKioskActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.OpenOrStartDownloadTask
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.GridActivity
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.PagesOverviewActivity
import com.velrotor.reader.ui.SettingsActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.content.ContentServer
import java.io.File
import java.nio.file.Files

/**
 * Opening an issue by a kiosk cover tap (CoverClickListener → BaseActivity.open →
 * OpenOrStartDownloadTask), its update and replace prompts, and the open task's other outcomes,
 * the reader, the article list, the section thumbs.
 */
@RunWith(RobolectricTestRunner::class)
class OpenIssueJobsTest {

    companion object {
        /**
         * lateinit var because one test replaces it with a server on the same port and puts the
         * shared one back.
         */
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Used wherever the repository or open() needs an activity.
     */
    private lateinit var host: SettingsActivity

    @Before
    fun setUp() {
        // Each test starts from the shared server's URL, even after an earlier test set an
        // unreachable one.
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        // Cancelling a job left over from an earlier test makes startedBy's wait for the job's end
        // refer only to this test's work.
        OpenOrStartDownloadTask.job?.cancel()
        host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun idleUntil(condition: () -> Boolean) {
        // The loop ends after 20 seconds without failing; the following !! or assertion is what
        // fails on a timeout.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            // idle() runs queued main-thread tasks, and the 20 ms sleep lets background threads
            // progress between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * single() throws unless the repository returns exactly one item.
     */
    private fun demoIssue(): ProvisionalItem = host.kioskRepository.getDemoProvisional("northpost/1").blockingGet().provisionalItems.single()

    private fun <T : Activity> start(intent: Intent, type: Class<T>): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * The !! makes this throw when the issue has not been stored.
     */
    private fun stored(issue: ProvisionalItem): Catalog = DatabaseHelper.getInstance().getCatalog(issue.customer, issue.catalog)!!

    /** What the activity starts next, once the open task has run. */
    private fun startedBy(activity: Activity): ShadowActivity.IntentForResult {
        var started: ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult removes the recorded intent, so it is captured in the same
        // poll that finds it.
        idleUntil { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        // A null job counts as finished. Waiting for the job avoids racing its remaining work in
        // the next step.
        idleUntil { OpenOrStartDownloadTask.job?.isActive != true }
        return started!!
    }

    /** The grid a title kiosk cover opens, for one title, and its first (newest) cover. */
    private fun newestCover(title: String): Pair<GridActivity, FrontPageCardViewHolder> {
        val grid = start(Intent(app, GridActivity::class.java).putExtra(GridActivity.EXTRA_TITLES, arrayOf(title)), GridActivity::class.java)
        val list = grid.findViewById<RecyclerView>(R.id.kiosk_recycler_view)
        var cover: FrontPageCardViewHolder? = null
        // Each poll scans the laid-out children for the first FrontPageCardViewHolder; cover stays
        // null until one is bound.
        idleUntil { (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<FrontPageCardViewHolder>().firstOrNull()?.also { cover = it } != null }
        return grid to cover!!
    }

    /** The dialog the tap shows, answered with its positive button. */
    private fun confirmPrompt() {
        // Waits until the latest alert dialog is showing, then clicks its positive button.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun coverTapDownloadsTheIssueAndOpensItOnItsFirstPageThenOpensItFromTheDatabase() {
        // The grid a title kiosk cover opens, for the free title: its newest issue comes first.
        val (grid, cover) = newestCover("freesheet/1")
        // Taken from the repository to compare with the catalog the tap opens.
        val newest = grid.kioskRepository.getProvisionals(arrayOf("freesheet/1"), "tomorrow", 1).blockingGet().provisionalItems.single()

        cover.card.performClick()
        val first = startedBy(grid).intent
        assertEquals(SpreadActivity::class.java.name, first.component!!.className)
        val catalog = first.getSerializableExtra(SpreadActivity.EXTRA_CATALOG) as Catalog
        assertEquals(newest.customer to newest.catalog, catalog.customer to catalog.catalogId)
        val reader = start(first, SpreadActivity::class.java)
        // A fresh download opens on page 1.
        assertEquals(1, reader.currentPage)
        // The page view tagged 1 must hold a drawable, so its image was loaded.
        val page = reader.findViewById<ViewPager>(R.id.pager).findViewWithTag<ImageView>(1)
        assertNotNull(page.drawable)

        // stored now: the next tap opens it without any server
        DebugPrefsUtil.setServerBaseUrl(app, "http://localhost:1")
        // The same holder is clicked again; the grid is still alive because the reader was started
        // separately.
        cover.card.performClick()
        val again = startedBy(grid)
        assertEquals(SpreadActivity::class.java.name, again.intent.component!!.className)
        assertEquals(1003, again.requestCode)
    }

    @Test
    fun coverTapOffersTheNewerSpreadOfAStoredIssueAndTheIssueThatReplacesIt() {
        // The issue is stored before the server changes, so it is the stored copy that gets the
        // update offer.
        val issue = host.kioskRepository.getProvisionals(arrayOf("freesheet/1"), "tomorrow", 1).blockingGet().provisionalItems.single()
        DownloadManager().download(issue, false, true)
        // Then the server names a newer spread for today's free issue, and a second free title
        // whose same-day issue replaces it.
        val titles = JSONArray(File("stubs/data/titles.json").readText())
        // The first title object whose "free" flag is true is the one changed.
        val free = (0 until titles.length()).map { titles.getJSONObject(it) }.first { it.optBoolean("free") }
        // The check after the update expects the stored spread version to be 2.
        free.put("spreadVersions", JSONObject().put("0", 2))
        // A copy made through toString, so changing it leaves free untouched. It gets folderId 2
        // and a firstCatalog 100000 higher, and lists the stored issue's customer/folderId under
        // "replaces".
        titles.put(JSONObject(free.toString()).put("folderId", 2).put("firstCatalog", free.getInt("firstCatalog") + 100000)
            .put("replaces", JSONArray().put("${issue.customer}/${issue.folderId}")))
        // The temporary directory holds the changed titles.json that the restarted server reads.
        val dir = Files.createTempDirectory("data").toFile()
        File(dir, "titles.json").writeText(titles.toString())
        // the same address, as the app's APIs keep it
        val port = server.port()
        server.stop()
        // Restarted on the same port with the changed data.
        server = ContentServer.start(port, dir)
        try {
            val (grid, cover) = newestCover("${issue.customer}/${issue.folderId}")
            cover.card.performClick()
            // Answers the update prompt for the stored issue.
            confirmPrompt()
            assertEquals(SpreadActivity::class.java.name, startedBy(grid).intent.component!!.className)
            assertEquals(2, stored(issue).spreadVersion)

            // The replacing title's id uses the folderId 2 given to the copy.
            val (replacing, replacingCover) = newestCover("${issue.customer}/2")
            replacingCover.card.performClick()
            confirmPrompt()
            assertEquals(SpreadActivity::class.java.name, startedBy(replacing).intent.component!!.className)
            // Accepting the replacement removes the replaced issue's catalog from the database.
            assertNull(DatabaseHelper.getInstance().getCatalog(issue.customer, issue.catalog))
        } finally {
            server.stop()
            // The shared server comes back on the same port with its default data, so later tests
            // and stopServer use it.
            server = ContentServer.start(port)
        }
    }

    @Test
    fun articlesButtonOpensTheListAndAnArticleOpensTheArticleScreen() {
        // A stored issue of the free title, on the first tab of its brand kiosk.
        val issue = host.kioskRepository.getProvisionals(arrayOf("freesheet/1"), "tomorrow", 1).blockingGet().provisionalItems.single()
        DownloadManager().download(issue, false, true)
        // A brand kiosk with the one stored title.
        val kiosk = start(Intent(app, IxveliaBrandKioskActivity::class.java).putExtra(IxveliaBrandKioskActivity.TITLES, arrayOf("freesheet/1")), IxveliaBrandKioskActivity::class.java)
        var card: FrontPageCardViewHolder? = null
        idleUntil {
            // Each poll looks in the first KioskContentFragment's list for a bound
            // FrontPageCardViewHolder.
            val cards = kiosk.supportFragmentManager.fragments.filterIsInstance<KioskContentFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.list_recycler_view)
            cards != null && (0 until cards.childCount).map { cards.getChildViewHolder(cards.getChildAt(it)) }.filterIsInstance<FrontPageCardViewHolder>().firstOrNull()?.also { card = it } != null
        }
        card!!.articlesButton.performClick()
        val intent = startedBy(kiosk).intent
        assertEquals(ArticlesActivity::class.java.name, intent.component!!.className)
        val articles = start(intent, ArticlesActivity::class.java)
        val list = articles.findViewById<GridView>(R.id.catalog_list)
        // Clicks position 0 with a null view.
        list.performItemClick(null, 0, 0)

        val opened = shadowOf(articles).nextStartedActivity
        // An empty query over the stored catalog; its first result is expected to be the article
        // the list opens.
        val first = DatabaseHelper.getInstance().searchArticles("", stored(issue))[0]
        assertEquals(first.refId, opened.getStringExtra("extra_article_ref"))
        val article = start(opened, DynamicArticleActivity::class.java)
        // The title view is searched anywhere inside the article pager.
        assertEquals(first.title, article.findViewById<ViewPager>(R.id.pager).findViewById<TextView>(R.id.article_title).text.toString())
    }

    // The mobile edition (is_mobile_edition) shows the front page card without sections, so the
    // sections card is bound here as the kiosk's content adapter binds it in the other edition.
    @Test
    fun sectionThumbOpensTheReaderAtItsPage() {
        val issue = demoIssue()
        DownloadManager().download(issue, false, true)
        // SectionsAdapter is an inner class, so it is created through a helper built on the host
        // and the issue.
        val adapter = SectionsCardHelper(host, issue).SectionsAdapter(issue.frontPages)
        // A FrameLayout serves as parent, with view type 0.
        val holder = adapter.onCreateViewHolder(FrameLayout(host), 0)
        adapter.onBindViewHolder(holder, 0)
        holder.image.performClick()
        var started: Intent? = null
        idleUntil { shadowOf(host).nextStartedActivity?.also { started = it } != null }

        // the first section is hidden (show_first_section_front_page): the thumb is the second's
        val page = issue.frontPages[1].pageNumber
        // The started intent is opened as a reader to read its current page.
        assertEquals(page, start(started!!, SpreadActivity::class.java).currentPage)
    }

    @Test
    fun paidIssueIsRefusedAndLeadsToTheLoginScreen() {
        val paid = host.kioskRepository.getProvisionals(arrayOf("northpost/1"), "tomorrow", 1).blockingGet().provisionalItems.single()
        // Opens the paid northpost issue directly through the host's open().
        host.open(paid, null, false, 0)
        // peekNextStartedActivityForResult leaves the intent in place for the next line to take.
        idleUntil { shadowOf(host).peekNextStartedActivityForResult() != null }
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(LoginBuyActivity::class.java.name, started.intent.component!!.className)
        assertEquals(9001, started.requestCode)
        // A refused issue leaves nothing stored.
        assertNull(DatabaseHelper.getInstance().getCatalog(paid.customer, paid.catalog))
    }

    @Test
    fun failedDownloadShowsDownloadFailed() {
        val issue = demoIssue()
        DownloadManager().enqueue(issue, true, true) // data stored, pages still to come
        // With the data stored but the pages still to download, an unreachable URL makes the page
        // download fail.
        DebugPrefsUtil.setServerBaseUrl(app, "http://localhost:1")
        host.open(issue, null, false, 0)
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun overviewResultMovesTheReaderAndACancelKeepsItsPage() {
        val issue = demoIssue()
        DownloadManager().download(issue, false, true)
        // The reader starts on page 1; the overview result later moves it to the last page.
        val reader = start(SpreadActivity.createIntent(host, stored(issue), issue, 1), SpreadActivity::class.java)
        val pages = stored(issue).pageCount

        shadowOf(reader).clickMenuItem(R.id.menu_pages)
        val overview = shadowOf(reader).peekNextStartedActivityForResult()
        assertEquals(PagesOverviewActivity::class.java.name, overview.intent.component!!.className)

        // A cancelled result carries no page, so the reader stays where it was.
        shadowOf(reader).receiveResult(overview.intent, Activity.RESULT_CANCELED, null)
        assertEquals(1, reader.currentPage)
        // RESULT_OK with EXTRA_PAGE set to the page count moves the reader to the last page.
        shadowOf(reader).receiveResult(overview.intent, Activity.RESULT_OK, Intent().putExtra(SpreadActivity.EXTRA_PAGE, pages))
        assertEquals(pages, reader.currentPage)
    }
}
