/*
 * Robolectric tests of the kiosk screens and card helpers against a ContentServer started once per
 * class. Before each test, a fresh YoutubeOverviewActivity is built as the host for helpers that
 * need an activity or its kioskRepository. Brand-kiosk tests open IxveliaBrandKioskActivity
 * through brandKioskFirstTab, and cards() then scrolls each row of one view type into place and
 * returns its bound holder. idle polls the main looper but never asserts, so each test checks its
 * own outcome after waiting.
 */
package com.velrotor.reader.ui.kioskcontent

import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.ixvelia.wype.KioskLaunch
import com.ixvelia.wype.ui.kiosk.brand.IxveliaBrandKioskActivity
import com.squareup.moshi.Moshi
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.ui.ArticleTeaserCardHelper
import com.velrotor.reader.ui.CoverImageCardHelper
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.YoutubeDialogActivity
import com.velrotor.reader.ui.YoutubeOverviewActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/**
 * On screen: the brand kiosk's tabs and the kiosk cards, bound on a reader screen as
 * the kiosk adapter binds them.
 */
@RunWith(RobolectricTestRunner::class)
class KioskCardsScreenTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * Rebuilt in setUp, so no state carries from one test to the next.
     */
    private lateinit var activity: YoutubeOverviewActivity

    @Before
    fun setUp() {
        DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), server.baseUrl())
        // The URL is set before the activity is built, so the loads it starts go to this server.
        activity = Robolectric.buildActivity(YoutubeOverviewActivity::class.java).setup().get()
    }

    /**
     * The FrameLayout parent gives the layout params to resolve against; attachToRoot false leaves
     * the view detached.
     */
    private fun inflate(layout: Int): View = LayoutInflater.from(activity).inflate(layout, FrameLayout(activity), false)

    /**
     * Polls for up to 10 s, running main-looper tasks every 20 ms, and returns silently on
     * timeout.
     */
    private fun idle(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun brandKioskShowsTheTappedMagazinesRecentAndArchiveTabs() {
        val kiosk = KioskLaunch.brandKioskOf("valleytimes")
        val pager = kiosk.findViewById<ViewPager>(R.id.kiosk_view_pager)!!
        var recent: KioskContentFragment? = null
        // The first KioskContentFragment is captured into recent as soon as the fragment manager
        // holds it.
        idle { kiosk.supportFragmentManager.fragments.filterIsInstance<KioskContentFragment>().firstOrNull()?.also { recent = it } != null }
        // The brand kiosk runs on the start kiosk's config: the magazine's recent issue with the
        // narrated tab after it, then its archive.
        val titles = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
        assertEquals(listOf("Recent", "Listen", "Archive"), titles)
        // The recent tab's provisional must belong to the tapped magazine's customer.
        assertEquals("valleytimes", recent!!.provisional.customer)
        // the magazine's branding header; the first card and the first narrated article with its
        // play-all button start below the header
        val header = kiosk.findViewById<ImageView>(R.id.header_image)!!
        val cards = recent!!.view!!.findViewById<RecyclerView>(R.id.list_recycler_view)!!
        val narrated = kiosk.findViewById<RecyclerView>(R.id.RecyclerView_GridArticles)!!
        // The header image, the first card and the first narrated row must all be laid out before
        // their positions are compared.
        idle { header.drawable != null && cards.childCount > 0 && narrated.childCount > 0 }
        assertNotNull(header.drawable)
        // The top of every checked view must sit at or below the bottom of the header container.
        val below = KioskJobsTest.bottom(kiosk.findViewById(R.id.header_container))
        assertTrue(KioskJobsTest.top(cards.getChildAt(0)) >= below)
        assertTrue(KioskJobsTest.top(narrated.getChildAt(0).findViewById(R.id.a0)) >= below)
    }

    /** The brand kiosk of North Post, built as a title cover opens it, and its first tab's card list. */
    private fun brandKioskFirstTab(): Pair<IxveliaBrandKioskActivity, RecyclerView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), IxveliaBrandKioskActivity::class.java)
            .putExtra(IxveliaBrandKioskActivity.TITLES, arrayOf("northpost/1"))
        val kiosk = Robolectric.buildActivity(IxveliaBrandKioskActivity::class.java, intent).setup().get()
        var list: RecyclerView? = null
        idle {
            // The list is looked up again on each poll, and the loop stops once an adapter is set.
            list = kiosk.supportFragmentManager.fragments.filterIsInstance<KioskContentFragment>().firstOrNull()
                ?.view?.findViewById(R.id.list_recycler_view)
            list?.adapter != null
        }
        return Pair(kiosk, list!!)
    }

    /** The bound holders of the list's cards of the type, scrolled into view one by one. */
    private fun cards(list: RecyclerView, type: Int): List<RecyclerView.ViewHolder> {
        // If no row of the type appears before the timeout, the result is empty, and callers'
        // single() then fails.
        idle { (0 until list.adapter!!.itemCount).any { list.adapter!!.getItemViewType(it) == type } }
        return (0 until list.adapter!!.itemCount).filter { list.adapter!!.getItemViewType(it) == type }.map { index ->
            // to the list's top, so that a hidden (empty) card is laid out too
            when (val layout = list.layoutManager) {
                is LinearLayoutManager -> layout.scrollToPositionWithOffset(index, 0)
                is StaggeredGridLayoutManager -> layout.scrollToPositionWithOffset(index, 0)
            }
            var holder: RecyclerView.ViewHolder? = null
            // Waits until the scroll has attached a holder at that position.
            idle { list.findViewHolderForAdapterPosition(index)?.also { holder = it } != null }
            holder!!
        }
    }

    @Test
    fun appendixCardShowsItsTitlesCoversAndOpensATappedIssue() {
        val (kiosk, list) = brandKioskFirstTab()
        // single() requires exactly one appendix card in the tab.
        val card = cards(list, KioskContentAdapter.APPENDIX).single() as AppendixCardViewHolder
        // The inner list is expected to lay out exactly two covers.
        idle { card.recyclerView.childCount == 2 }
        assertEquals("Weekend and free issues", card!!.headerText!!.text.toString())
        val covers = (0 until 2).map { card!!.recyclerView.getChildAt(it) }
        val names = covers.map { it.findViewById<TextView>(R.id.appendix_text).text.toString() }
        // Compared as sets, because the order of the covers is not fixed by the test.
        assertEquals(setOf("North Post Weekend", "Free Sheet"), names.toSet())
        // the paid title's cover shows too: front page images need no token
        idle { covers.all { it.findViewById<ImageView>(R.id.front_page_image).drawable != null } }
        covers.forEach { assertTrue(it.findViewById<ImageView>(R.id.front_page_image).drawable != null) }

        // the free title downloads without an account and opens in the reader
        val free = kiosk.kioskRepository.getProvisionals(arrayOf("freesheet/1"), "tomorrow", 1).blockingGet().provisionalItems[0]
        covers[names.indexOf("Free Sheet")].findViewById<View>(R.id.front_page_image).performClick()
        var started: Intent? = null
        // Started intents are drained until a SpreadActivity appears; any intent started before it
        // is consumed and skipped.
        idle { shadowOf(kiosk).nextStartedActivity?.also { started = it }?.component?.className == SpreadActivity::class.java.name }
        assertEquals(SpreadActivity::class.java.name, started!!.component!!.className)
        // The catalog passed to the reader must be the free title's catalog.
        assertEquals(free.catalog, (started!!.getSerializableExtra(SpreadActivity.EXTRA_CATALOG) as Catalog).id)
    }

    @Test
    fun adCardAsksForAnAdAndStaysHiddenWithoutOne() {
        val (_, list) = brandKioskFirstTab()
        val ad = cards(list, KioskContentAdapter.AD).single() as AdCardViewHolder
        // When no ad is served, the card stays GONE.
        assertEquals(View.GONE, ad.card.visibility)
    }

    // The kiosk shows each video in the tab of the issue of its date: today's in the Today tab.
    @Test
    fun videoCardsShowInTheTabOfTheirDateAndATapOpensTheDialog() {
        val kiosk = Robolectric.buildActivity(KioskActivity::class.java, Intent(RuntimeEnvironment.getApplication(), KioskActivity::class.java)
            .putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, "nav_drawer_item_start")).setup().get()
        val pager = kiosk.findViewById<ViewPager>(R.id.kiosk_view_pager)!!
        // More than two tabs must exist before the Today tab is searched for.
        idle { pager.adapter != null && pager.adapter!!.count > 2 }
        val today = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it).toString() == "Today" }
        pager.currentItem = today
        var list: RecyclerView? = null
        idle {
            // instantiateItem returns the fragment the pager already holds for that position.
            list = (pager.adapter!!.instantiateItem(pager, today) as Fragment).view?.findViewById(R.id.list_recycler_view)
            list?.adapter != null
        }
        val videos = cards(list!!, KioskContentAdapter.YOUTUBE).map { it as VideoCardViewHolder }
        // Only np-roundup, dated today, lands in this tab; np-derby is three days older.
        assertEquals(listOf("Weekly round-up"), videos.map { it.title.text.toString() })
        videos[0].card.performClick()
        val started = shadowOf(kiosk).nextStartedActivity
        assertEquals(YoutubeDialogActivity::class.java.name, started.component!!.className)
        assertEquals("np-roundup", started.getStringExtra("YOUTUBE_VIDEO_ID_DIALOG"))
    }

    @Test
    fun webCardLoadsItsPageAndOpensAllowedLinksOnly() {
        val (kiosk, list) = brandKioskFirstTab()
        val web = cards(list, KioskContentAdapter.WEB_VIEW).single() as WebCardViewHolder
        // The page with the magazine's code appended is served (the card's URL keeps the shipped server address).
        val page = URL(shadowOf(web.webView).lastLoadedUrl.replace("http://localhost:8080", server.baseUrl())).openConnection() as HttpURLConnection
        assertEquals(200, page.responseCode)
        // Its tab link and a drawer deep link open those rows' screens from the brand kiosk, whose drawer is locked.
        val card = WebViewCardHelper(kiosk)
        // gototab=2 is expected to start a screen whose drawer extra ends with
        // nav_drawer_item_regions.
        card.shouldOverrideUrl("vlinternal://localhost/?gototab=2", false)
        assertTrue(shadowOf(kiosk).nextStartedActivity.getStringExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID).endsWith("nav_drawer_item_regions"))
        card.shouldOverrideUrl("wype://localhost/control/goto/nav_drawer_item_library", false)
        assertEquals(LibraryActivity::class.java.name, shadowOf(kiosk).nextStartedActivity.component!!.className)

        val helper = WebViewCardHelper(activity)
        // Another host starts nothing, even when "localhost" appears in its query, so the match is
        // on the host and not on a substring.
        helper.shouldOverrideUrl("https://elsewhere.example/page", false)
        assertNull(shadowOf(activity).nextStartedActivity)
        helper.shouldOverrideUrl("https://elsewhere.example/?from=localhost", false)
        assertNull(shadowOf(activity).nextStartedActivity)
        // A link to the server's own address opens in WebActivity.
        helper.shouldOverrideUrl(server.baseUrl() + "/content/ads.json", false)
        assertEquals(WebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // An in-app page link and a mail link are matched by the host they lead to.
        helper.shouldOverrideUrl("vlinternal://page?url=http%3A%2F%2Flocalhost%3A8080%2Fcontent%2Fhelp.html&title=Harbour%20help", false)
        assertEquals(WebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Its decoded url points to another host, so nothing starts.
        helper.shouldOverrideUrl("vlinternal://localhost/?url=https%3A%2F%2Felsewhere.example%2F", false)
        assertNull(shadowOf(activity).nextStartedActivity)
        // A mail link to localhost is handed off as ACTION_SENDTO.
        helper.shouldOverrideUrl("mailto:desk@localhost", false)
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
    }

    // A magazine without a short code (North Post) gets the web card's address as configured.
    @Test
    fun webCardOfAMagazineWithoutCodeLoadsTheConfiguredAddress() {
        val (_, list) = brandKioskFirstTab()
        val web = cards(list, KioskContentAdapter.WEB_VIEW).single() as WebCardViewHolder
        // brand= stays empty, and the address is compared verbatim, without the server base
        // swapped in.
        assertEquals("http://localhost:8080/content/webcard.html?brand=", shadowOf(web.webView).lastLoadedUrl)
    }

    // A recycled card or row shows its new item only: no late author, image or listener of the last.
    @Test
    fun reboundCardsShowTheirNewItemOnly() {
        val issue = activity.kioskRepository.getProvisionals(arrayOf("northpost/1"), "tomorrow", 1).blockingGet().provisionalItems[0]
        val teasers = Moshi.Builder().build().adapter(Teaser::class.java)
        // bylined has an author and the issue's cover image; plain has no author and an empty
        // imageUrl.
        val bylined = teasers.fromJson("""{"title":"Story","date":"2026-01-02","published":"2026-01-02","author":"North Post desk","imageUrl":"${issue.coverImageUrl}"}""")!!
        val plain = teasers.fromJson("""{"title":"Briefs","date":"2026-01-02","published":"2026-01-02","imageUrl":""}""")!!
        // Binds run image work on the AsyncTask pool; recording completedTaskCount first lets idle
        // wait until tasks from these binds finish and none is still running.
        val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        val done = pool.completedTaskCount
        val teaser = TeaserCardViewHolder(inflate(R.layout.teaser_card_article_image_side))
        ArticleTeaserCardHelper(activity, issue).bind(bylined, teaser)
        ArticleTeaserCardHelper(activity, issue).bind(plain, teaser)
        idle { pool.completedTaskCount > done && pool.activeCount == 0 }
        // Delivers any late result from the first bind; it must not bring back the first item's
        // author.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, teaser.author.visibility)

        val cover = CoverImageCardViewHolder(inflate(R.layout.top_story_cover_square))
        CoverImageCardHelper(activity, issue).bind(bylined, cover)
        CoverImageCardHelper(activity, issue).bind(plain, cover)
        // After the rebind, an empty imageUrl leaves the cover image GONE.
        assertEquals(View.GONE, cover.imageView.visibility)

        val section = CategoryListCardViewHolder(inflate(R.layout.kiosk_category_list_card))
        // Binding twice must not stack decorations: exactly one is expected.
        repeat(2) { CategoryListCardHelper(activity, issue, listOf("Front"), listOf(plain)).bind(0, section, false, null) }
        assertEquals(1, section.list.itemDecorationCount)

        // The bare provisional has only a customer, a catalog and a title.
        val bare = Moshi.Builder().build().adapter(ProvisionalItem::class.java).fromJson("""{"customer":"freesheet","catalog":7,"title":"Free Sheet"}""")!!
        val rows = AppendixCardHelper(activity, listOf(issue, bare)).AppendixAdapter()
        val row = rows.onCreateViewHolder(FrameLayout(activity), 0)
        rows.onBindViewHolder(row, 0)
        rows.onBindViewHolder(row, 1)
        // Rebound to the bare item, the row has an empty title and keeps no click listener from
        // the first item.
        assertEquals("", row.titleView.text.toString())
        assertFalse(row.frontPageImage.hasOnClickListeners())
    }

    @Test
    fun replacePromptsNegativeButtonHidesTheSpinner() {
        val spinner = activity.findViewById<View>(R.id.progress_spinner)
        idle { spinner.visibility == View.GONE }
        val issue = activity.kioskRepository.getProvisionals(arrayOf("northpost/1"), "tomorrow", 1).blockingGet().provisionalItems[0]
        // With this flag set, the cover click asks before replacing, and that question is the
        // dialog waited for below.
        issue.canThisReplaceAnExistingCatalog = true
        FrontPageCardHelper.CoverClickListener(activity, issue, null).onClick(null)
        idle { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Declining the dialog must hide the spinner again.
        assertEquals(View.GONE, spinner.visibility)
    }

    @Test
    fun demoCardOpensTheDemoAndRemovesItself() {
        val demo = activity.kioskRepository.getDemoProvisional("northpost/1").blockingGet().provisionalItems[0]
        val holder = DemoCardViewHolder(inflate(R.layout.demo_issue_card))
        var removed = false
        DemoCardHelper(activity).bind(holder, { removed = true }, demo)
        holder.openButton.performClick()
        // Opening the demo records in preferences that the demo catalog was downloaded.
        assertTrue(ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false))
        // Advancing the main looper's clock by a second lets the delayed removal callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(removed)
    }

    // Until a grid's issues come, its demo card stands first, before the loading card.
    @Test
    fun gridWithoutIssuesShowsItsDemoCard() {
        val demo = activity.kioskRepository.getDemoProvisional("northpost/1").blockingGet().provisionalItems[0]
        val grid = KioskGridAdapter(activity, arrayListOf(), demo, false, true)
        // With an empty issue list, the demo card comes first and the loading card second.
        assertEquals(listOf(KioskGridAdapter.DEMO_CARD_VIEW, KioskGridAdapter.LOADING_CONTENT), (0 until grid.itemCount).map { grid.getItemViewType(it) })
    }
}
