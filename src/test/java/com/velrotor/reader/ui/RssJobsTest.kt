/*
 * Robolectric tests that drive the RSS screens and bookmarks against a local ContentServer, which
 * is started once per class on a free port. Before each test, setUp points the debug server URL at
 * that server and builds the authenticate manager on it. Expected tabs, counts and guids are read
 * from FullRSS.getParser() rather than written as literals. After building an activity, each test
 * polls the main looper through waitUntil until the asynchronous loads have settled. The offline
 * test replaces the shared server with a new one, so any test after it gets the new port through
 * setUp.
 */
package com.velrotor.reader.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixvelia.wype.ui.kiosk.brand.IxveliaBrandKioskActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData.PartialContent
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.adapters.RssPagerAdapter
import com.velrotor.reader.fragments.RssDetailFragment
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder
import com.velrotor.reader.ui.kioskcontent.RssListAdapter
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.content.ContentServer
import java.net.URL

/**
 * RSS and bookmarks against the content stand-in's feed (/rss/northpost/1.xml):
 * tabs per category, the detail pager, offline items, the kiosk list card, gated RSS; bookmarks
 * saved from the article screen and listed from the drawer.
 */
@RunWith(RobolectricTestRunner::class)
class RssJobsTest {

    /**
     * One server is shared by every test in the class; because it is lateinit, startServer must
     * run before anything reads it.
     */
    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // Port 0 asks for any free port, and baseUrl() then reports the port that was actually
            // bound.
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * This is a getter, so it fetches the application again on every use instead of keeping the
     * first one.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The address is read from the companion field on every run, so after
        // offlineOnlyStoredItemsShow swaps the server, later tests get its new port.
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        // The APIs keep the address they were first built with; build them on the stand-in's.
        GenericComponentWrapper.getComponent(app).getAuthenticateManager()
    }

    /**
     * Polls for up to 10 s, idling the main looper every 20 ms so that callbacks posted by
     * background loads can run. The condition is checked once more after the loop, so a condition
     * that turns true right at the deadline still passes; one that never does fails with "timed
     * out".
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    /**
     * Expected values come from this list, so the assertions follow whatever the served feed
     * holds.
     */
    private fun feed(): List<FullRSS> = FullRSS.getParser().items

    /**
     * setup() takes the activity through create, start and resume. The progress bar turning GONE
     * marks the end of loading whether it ended in content or in the empty view, which
     * unreachableFeedShowsTheEmptyView relies on.
     */
    private fun openRss(): RssActivity {
        val activity = Robolectric.buildActivity(RssActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.rss_progress_bar)!!.visibility == View.GONE }
        return activity
    }

    private fun setOffline() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, ConnectivityManager reports to the app that no network is
        // connected.
        shadowOf(cm).setActiveNetworkInfo(null)
    }

    @Test
    fun rssScreenShowsOneTabPerCategoryWithItsCardsAndACardOpensTheDetail() {
        val items = feed()
        val activity = openRss()
        val pager = activity.findViewById<ViewPager>(R.id.rss_view_pager)!!
        val adapter = pager.adapter!!
        // distinct() keeps first-seen order, so feed categories [A, B, A, C] must give the tab
        // titles A, B, C in exactly that order.
        val categories = items.map { it.category }.distinct()
        assertEquals(categories, (0 until adapter.count).map { adapter.getPageTitle(it).toString() })

        // Idling lets the pager create and attach its fragments before registered fragment 0 is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = (adapter as RssFragmentAdapter).getRegisteredFragment(0)!!.view as RecyclerView
        assertEquals(items.count { it.category == categories[0] }, list.adapter!!.itemCount)
        // The card's image is as high as the feed's image size gives for its width.
        val image = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.U3)!!
        val size = items.first { it.category == categories[0] }.imageSize
        // The arithmetic is integer: a card 300 wide with an imageSize of 600x400 expects a height
        // of 300*400/600 = 200, and the division truncates any remainder.
        assertEquals(image.width * size.height / size.width, image.height)

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FrameLayout>(R.id.W3)!!.performClick()
        // The card starts the detail screen for a result, and the intent carries the guid of the
        // first item in the first category.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RssDetailActivity::class.java.name, started.intent.component!!.className)
        assertEquals(items.first { it.category == categories[0] }.guid, started.intent.getStringExtra("extra_rss_guid"))
    }

    @Test
    fun detailOpensAtTheItemPagesOnAndZoomsAllPages() {
        val viewed = mutableListOf<String?>()
        // The tracker keeps only the labels of RSS/View events, so viewed.size counts article
        // views alone.
        TrackingUtilities.addTracker(object : AbstractTracker() {
            override fun trackEvent(category: String, action: String, label: String?) { if (category == "RSS" && action == "View") viewed += label }
        })
        // ArrayList is Serializable, which lets putExtra accept the whole list as one extra; a
        // plain List type would not match that overload.
        val items = ArrayList(feed())
        val intent = Intent(app, RssDetailActivity::class.java)
            .putExtra("extra_rss_guid", items[1].guid).putExtra("extra_rss_list", items)
        val activity = Robolectric.buildActivity(RssDetailActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.V3)!!
        // The guid of items[1] must open the pager at page 1.
        assertEquals(1, pager.currentItem)
        // Each open counts one view of the article it opens on.
        assertEquals(1, viewed.size)
        pager.currentItem = 2
        // The idle lets the pager build the fragment for page 2 before that page is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)

        activity.findViewById<View>(R.id.O3)!!.performClick()
        val page = (pager.adapter as com.velrotor.reader.adapters.RssPagerAdapter).getRegisteredFragment(2) as RssDetailFragment
        // textZoom is a WebSettings percentage; page 2 is not the page that was open at first, yet
        // after the click it is expected at 110.
        assertEquals(110, page.activeWebView!!.settings.textZoom)

        // A guid that matches no item opens at page 0, and it still counts exactly one view.
        val unknown = Intent(app, RssDetailActivity::class.java).putExtra("extra_rss_guid", "none").putExtra("extra_rss_list", items)
        // Clearing the list makes the next count cover only the second activity.
        viewed.clear()
        assertEquals(0, Robolectric.buildActivity(RssDetailActivity::class.java, unknown).setup().get()
            .findViewById<ViewPager>(R.id.V3)!!.currentItem)
        assertEquals(1, viewed.size)
    }

    @Test
    fun offlineOnlyStoredItemsShow() {
        val items = feed()
        openRss()
        // The first open stores every item under its storageKey; the test waits for all of them
        // before removing any.
        waitUntil { items.all { Storage.getInstance().exists(it.storageKey) } }
        // Only the first two items are left stored, which is why the offline screen is expected to
        // show 2.
        items.drop(2).forEach { Storage.getInstance().delete(it.storageKey) }
        setOffline()
        // Offline the feed's address no longer answers: the screen shows the feed stored last time.
        server.stop()
        // Reassigning the companion field means stopServer stops this new server, and later tests'
        // setUp uses its address.
        server = ContentServer.start(0)

        val adapter = openRss().findViewById<ViewPager>(R.id.rss_view_pager)!!.adapter!!
        shadowOf(Looper.getMainLooper()).idle()
        // Item counts are summed over every tab; a tab with no registered fragment or view counts
        // as 0.
        val shown = (0 until adapter.count).sumOf {
            ((adapter as RssFragmentAdapter).getRegisteredFragment(it)?.view as RecyclerView?)?.adapter?.itemCount ?: 0
        }
        assertEquals(2, shown)
    }

    @Test
    fun unreachableFeedShowsTheEmptyView() {
        // Port 1 is expected to refuse the connection, so the feed load fails.
        DebugPrefsUtil.setServerBaseUrl(app, "http://localhost:1")
        val activity = openRss()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rss_empty_view)!!.visibility)
    }

    @Test
    fun kioskListCardShowsAtMost20ItemsAndMoreOpensTheRssScreen() {
        val base = feed().first()
        // Thirty made-up items, all in category "Front", share the first feed item's url.
        val items = (1..30).map { FullRSS("g$it", base.url, "T$it", "Front", "S", null, 0, 0, null, null, null, null) }
        val activity = openRss()
        val adapter = RssListAdapter(activity, null, items, true, null)
        // 21 is 20 cards plus one more row; that last row, at position 20, is the one clicked
        // below.
        assertEquals(21, adapter.itemCount)
        val parent = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)) is RssCardViewHolder)
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(20)).itemView.findViewById<View>(R.id.s0)!!.performClick()
        assertEquals(RssActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedValidationShowsTheLoginDialogAndSignInOpensTheItemOnTheKiosk() {
        // The brand kiosk of a title (the start item shows RSS), once its RSS card is there.
        val kiosk = Robolectric.buildActivity(IxveliaBrandKioskActivity::class.java, Intent(app, IxveliaBrandKioskActivity::class.java)
            .putExtra(IxveliaBrandKioskActivity.TITLES, arrayOf("northpost/1"))).setup().get()
        // Waits until the kiosk's content list holds at least one row of type RSS or
        // RSS_CATEGORY_LIST.
        waitUntil {
            kiosk.supportFragmentManager.fragments.filterIsInstance<KioskContentFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.list_recycler_view)
                ?.adapter?.let { a -> (0 until a.itemCount).any { a.getItemViewType(it) in listOf(KioskContentAdapter.RSS, KioskContentAdapter.RSS_CATEGORY_LIST) } } == true
        }
        // Items of another read of the feed, as the login screen hands back a parcelled copy.
        val items = feed()
        val helper = RssCardHelper<RssCardViewHolder>(kiosk)
        val listener = helper.RssClickListener(kiosk, items[0], items, RssCardViewHolder(
            kiosk.layoutInflater.inflate(R.layout.c2, null)))
        val manager = GenericComponentWrapper.getComponent(app).getAuthenticateManager()
        // No account exists yet, so validation is refused and a dialog titled rss_login_title is
        // expected.
        OpenRssCardValidateUser.validateUserRssCard(manager, listener, kiosk)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == app.getString(R.string.rss_login_title) } == true }
        // The negative button starts the login screen for a result, with request code 9001.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val login = shadowOf(kiosk).nextStartedActivityForResult
        assertEquals(9001, login.requestCode)

        // The account is registered only now, after the refusal, so the login below succeeds.
        server.registerAccount("rss", "secret", "northpost/1")
        val screen = Robolectric.buildActivity(LoginBuyActivity::class.java, login.intent).setup().get()
        screen.findViewById<EditText>(R.id.username_input)!!.setText("rss")
        screen.findViewById<EditText>(R.id.password_input)!!.setText("secret")
        screen.findViewById<View>(R.id.login_button)!!.performClick()
        waitUntil { screen.isFinishing }
        // The login screen's result is handed back to the kiosk by hand; the kiosk then opens the
        // detail for items[0]. Items are compared by guid because this list is a separate read
        // from the one the kiosk holds.
        shadowOf(kiosk).receiveResult(login.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        val detail = shadowOf(kiosk).nextStartedActivityForResult
        assertEquals(RssDetailActivity::class.java.name, detail.intent.component!!.className)
        assertEquals(items[0].guid, detail.intent.getStringExtra("extra_rss_guid"))
    }

    @Test
    fun paidIssuesArticlePageLoadsWithItsTokenForAReaderWithAccess() {
        server.registerAccount("reader", "secret", "northpost/1")
        // login is a suspend call, and runBlocking waits for it to finish before the detail screen
        // is built.
        runBlocking { GenericComponentWrapper.getComponent(app).getAuthenticateManager().login("reader", "secret") }
        val items = ArrayList(feed())
        Storage.getInstance().delete(items[0].storageKey) // not stored: the page loads the item's link
        val intent = Intent(app, RssDetailActivity::class.java).putExtra("extra_rss_guid", items[0].guid).putExtra("extra_rss_list", items)
        val pager = Robolectric.buildActivity(RssDetailActivity::class.java, intent).setup().get().findViewById<ViewPager>(R.id.V3)!!
        val page = shadowOf(((pager.adapter as RssPagerAdapter).getRegisteredFragment(0) as RssDetailFragment).activeWebView)
        // Once the web view has loaded a URL, the test fetches that same URL directly; the body
        // must contain the item's title, so the URL has to carry the reader's access.
        waitUntil { page.lastLoadedUrl != null }
        assertTrue(URL(page.lastLoadedUrl).readText().contains(items[0].title))
    }

    @Test
    fun articleMenuSavesTheArticleAndTheDrawerRowListsItAndCountsTheSelection() {
        val db = DatabaseHelper.getInstance()
        // The catalog and its article are written straight into the database, so the article
        // screen has an article to open.
        db.storeCatalog(Catalog(0, "north", 5, 1, "North", "2024-03-01", "1 March 2024", PartialContent.Full, 1, 1, 1, 100, 150, false, 0))
        db.storeArticles("north", 5, listOf(Article("north", 5, "a1", 1, "Front", "Saved title", null, "A. Writer", null, "<p>Body</p>", emptyList())), null)
        // The article screen's menu, as the action bar shows it: a tap saves the article.
        val article = Robolectric.buildActivity(DynamicArticleActivity::class.java, Intent(app, DynamicArticleActivity::class.java)
            .putExtra(DynamicArticleActivity.EXTRA_CUSTOMER, "north").putExtra(DynamicArticleActivity.EXTRA_CATALOG_ID, 5)
            .putExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF, "a1")).setup().get()
        // A PopupMenu is used only to obtain a real Menu for the activity to fill.
        val menu = PopupMenu(article, article.findViewById(R.id.pager)).menu
        article.onCreateOptionsMenu(menu)
        article.onOptionsItemSelected(menu.findItem(R.id.menu_bookmark))
        // onPrepareOptionsMenu refreshes the item's checked state after the first tap.
        article.onPrepareOptionsMenu(menu)
        assertTrue(menu.findItem(R.id.menu_bookmark).isChecked)

        // The drawer's bookmarks row opens the saved articles.
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        library.findViewById<View>(R.id.nav_drawer_item_bookmarks).performClick()
        // BookmarksActivity is built from the exact intent that the drawer row started.
        val activity = Robolectric.buildActivity(BookmarksActivity::class.java, shadowOf(library).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.bookmarks_list)!!
        // The wait covers both the count and the laid-out holder, since the row is read right
        // after.
        waitUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Saved title", row.findViewById<TextView>(R.id.bookmark_title)!!.text.toString())
        assertEquals("1 March 2024", row.findViewById<TextView>(R.id.bookmark_date)!!.text.toString())
        // Tapping a row selects it, and the counter then reads "1 selected".
        row.performClick()
        assertEquals("1 selected", activity.findViewById<TextView>(R.id.selected_count)!!.text.toString())

        // A second tap removes it.
        article.onOptionsItemSelected(menu.findItem(R.id.menu_bookmark))
        // onPrepareOptionsMenu is not called again, so the second selection alone must leave the
        // item unchecked.
        assertFalse(menu.findItem(R.id.menu_bookmark).isChecked)
    }
}
