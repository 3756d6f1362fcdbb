/*
 * Checks the kiosk podcast card, built directly through PodcastModuleViewModel or found in a brand
 * kiosk opened from the front page, and the narrated-articles tab in a bare host activity, against
 * one ContentServer for the class. Each setUp rebuilds the app components for that server. Results
 * are awaited by running the main looper, and rows are read after a forced layout.
 */
package com.velrotor.reader.audio.ui

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixvelia.wype.KioskLaunch
import com.velrotor.reader.R
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter
import com.velrotor.reader.ui.kioskcontent.KioskFragment
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewHolder
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubs.content.ContentServer

/** The kiosk's podcast card and narrated-articles tab against the content stand-in. */
@RunWith(RobolectricTestRunner::class)
class KioskAudioCardsTest {

    /** A kiosk page host, as KioskActivity is for the narrated tab. */
    class Host : AppCompatActivity(), KioskFragment.OnScrolledListener {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme goes in before super.onCreate, so views inflated with this host, including
            // the card's layout, resolve Material Components attributes.
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
            super.onCreate(savedInstanceState)
        }

        override fun scrollContent(position: Int, scrollY: Int, offset: Int) {}
    }

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // One server serves every test of the class, and each setUp points the app at it anew.
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var core: CoreComponent

    @Before
    fun setUp() {
        // Order matters: the address is saved before the components are dropped, so getComponent
        // builds a CoreComponent that uses this server.
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        KioskLaunch.resetComponents()
        core = CoreComponentWrapper.getComponent(app)
    }

    /**
     * Stops whatever a test started playing, so that playback does not carry into the next test.
     */
    @After
    fun tearDown() = core.getAudioPlayerHelper().stop()

    /**
     * Polls for up to 5 seconds, running queued main-looper work every 10 ms. The condition is
     * checked once more at the end, so a timeout fails the test here rather than in a later
     * assertion.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun rows(list: RecyclerView): List<View> {
        // An exact 1080×4000 measure and layout makes the list bind and attach rows. Only rows
        // that fit in 4000 px come back, in screen order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)!!.text.toString()

    private fun card(kioskId: String, regionId: String): PodcastModuleViewHolder {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // Inflated with no parent, so the card is attached to no window. setupPodcastModule fills
        // it later, which is why callers wait on its adapter.
        val holder = PodcastModuleViewHolder(LayoutInflater.from(host).inflate(R.layout.kiosk_podcast_module_card, null))
        PodcastModuleViewModel(core.getAppResources(), core.getPodcastDaoHelper(), core.getAudioRepository(),
            core.getAudioPlayerHelper(), core.getAudioPlayerManager(), core.getNavigator())
            .setupPodcastModule(regionId, kioskId, null, holder)
        return holder
    }

    @Test
    fun podcastCardListsTheNewestEpisodesWithPlayStateAndHidesWhenEmpty() {
        val holder = card("northpost", "1")
        idleUntil { holder.recyclerView!!.adapter!!.itemCount == 5 }
        assertEquals(View.VISIBLE, holder.contentLayout!!.visibility)
        val episodes = rows(holder.recyclerView!!)
        // Newest first over both podcasts of the feed: today's two, then Morning Brief's older ones.
        assertEquals(listOf("Morning Brief", "Valley Talk", "Morning Brief", "Morning Brief", "Morning Brief"), episodes.map { text(it, R.id.X4) })
        assertEquals(listOf("9 min", "30 min"), episodes.take(2).map { text(it, R.id.W4) })

        // Tapping the second row's G0 view must make item 2000 current and move the player out of
        // Idle.
        episodes[1].findViewById<View>(R.id.G0)!!.performClick()
        idleUntil { core.getAudioPlayerHelper().getCurrentAudioItem()?.id == "2000" }
        assertTrue(core.getAudioPlayerHelper().getState() != AudioPlayerState.Idle)

        // For a kiosk id with no podcasts, the card hides its content layout and its adapter stays
        // empty.
        val empty = card("nowhere", "1")
        idleUntil { empty.contentLayout!!.visibility == View.GONE }
        assertEquals(0, empty.recyclerView!!.adapter!!.itemCount)
    }

    /** The podcast card on the Recent tab of the brand kiosk that a tap on the customer's cover opens. */
    private fun brandKioskCard(customer: String): PodcastModuleViewHolder {
        val kiosk = KioskLaunch.brandKioskOf(customer)
        var card: RecyclerView.ViewHolder? = null
        KioskLaunch.settle(15000) {
            val list = kiosk.findViewById<RecyclerView>(R.id.list_recycler_view)
            // This is the first adapter position of the podcast-module type, or null while the
            // list is missing, empty or has none yet.
            val at = (0 until (list?.adapter?.itemCount ?: 0)).firstOrNull { list!!.adapter!!.getItemViewType(it) == KioskContentAdapter.PODCAST_MODULE }
            // Scrolling there gets that position laid out. findViewHolderForAdapterPosition
            // returns null until a layout pass binds it, so the loop polls again.
            at?.let { list!!.scrollToPosition(it) }
            card = at?.let { list!!.findViewHolderForAdapterPosition(it) }
            card != null
        }
        // If no card appeared within 15 seconds, card is null and this cast fails the test.
        return card as PodcastModuleViewHolder
    }

    // The brand kiosk's card lists the tapped magazine's newest episodes; a magazine
    // without podcasts shows no card.
    @Test
    fun brandKioskPodcastCardShowsTheTappedMagazinesEpisodes() {
        val card = brandKioskCard("valleytimes")
        KioskLaunch.settle(10000) { card.recyclerView!!.adapter?.itemCount == 3 }
        assertTrue(card.titleView!!.isShown)
        assertEquals(setOf("Valley Talk"), rows(card.recyclerView!!).map { text(it, R.id.X4) }.toSet())

        val none = brandKioskCard("freesheet")
        // A settle with a false condition always runs the full 3 seconds, so a late load would
        // have shown the title before it is checked.
        KioskLaunch.settle(3000) { false }
        assertFalse(none.titleView!!.isShown)
    }

    @Test
    fun narratedTabListsNumberTitleAndTimeAndPlayAllQueuesInOrder() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val tab = KioskNarratedArticleFragment.newInstance("northpost", 1, 0)
        // commitNow creates the fragment's view before findViewById runs; a plain commit would
        // leave the list null here.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.RecyclerView_GridArticles)!!
        idleUntil { (list.adapter?.itemCount ?: 0) > 1 }
        val articles = rows(list)
        assertEquals("1.", text(articles[0], R.id.Z))
        assertEquals("00:01", text(articles[0], R.id.c0))
        // the paid issue's article covers show: they are its front page images
        idleUntil { articles[0].findViewById<ImageView>(R.id.Y)!!.drawable != null }
        assertEquals(View.VISIBLE, articles[0].findViewById<View>(R.id.a0)!!.visibility)
        assertEquals(View.GONE, articles[1].findViewById<View>(R.id.a0)!!.visibility)

        articles[0].findViewById<View>(R.id.a0)!!.performClick()
        val player = core.getAudioPlayerHelper()
        // Clicking the first row's a0 must queue every item in the list, not only the one clicked,
        // and a queue size equal to the adapter count shows that.
        idleUntil { player.getQueue().size == list.adapter!!.itemCount }
        val first = player.getQueue()[0].id
        // The queue starts at the list's first row, and playback begins on that first item.
        assertEquals(text(articles[0], R.id.V2), player.getQueue()[0].title)
        assertTrue(player.getState().let { it == AudioPlayerState.Buffering(first) || it == AudioPlayerState.Playing(first) })

        articles[0].findViewById<View>(R.id.T2)!!.performClick()
        idleUntil { player.getState() == AudioPlayerState.Pause(first) }

        // A row reused for an article with neither number nor cover shows neither.
        NarratedArticleItem(NarratedArticle("Untitled", -1, null, null, 1, null, null, null, "m"), core.getAppResources(), tab)
            .bind(list.getChildViewHolder(articles[0]) as NarratedArticlesGridAdapter.NarratedArticleViewHolder, Glide.with(host))
        assertEquals("", text(articles[0], R.id.Z))
        assertNull(articles[0].findViewById<ImageView>(R.id.Y)!!.drawable)
        // The tab's view made anew, as when the kiosk pager scrolls it away and back, lists the articles again.
        host.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        host.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        // The view is looked up again, because the earlier list belonged to the destroyed view.
        idleUntil { (host.findViewById<RecyclerView>(R.id.RecyclerView_GridArticles)!!.adapter?.itemCount ?: 0) > 1 }
    }
}
