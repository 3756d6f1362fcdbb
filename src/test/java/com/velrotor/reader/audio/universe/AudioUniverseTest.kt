/*
 * Drives the audio universe screens with Robolectric against one ContentServer for the class.
 * Tests go from a kiosk's navigation drawer to the podcast list and one podcast's episodes, go by
 * intent extras straight to a podcast, and go through the queue screen. Activities are started by
 * hand from each recorded intent, since Robolectric does not follow startActivity, and results are
 * awaited by running the main looper. Each test rebuilds the app components against the server
 * first and stops the player afterwards.
 */
package com.velrotor.reader.audio.universe

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixvelia.wype.KioskLaunch
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.ui.KioskActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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

/** The audio universe island (drawer row, one podcast, the queue) against the content stand-in. */
@RunWith(RobolectricTestRunner::class)
class AudioUniverseTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var core: CoreComponent

    @Before
    fun setUp() {
        // The address must be saved before the components are dropped, so the rebuilt
        // CoreComponent reads this server's address.
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        KioskLaunch.resetComponents()
        core = CoreComponentWrapper.getComponent(app)
    }

    @After
    fun tearDown() = core.getAudioPlayerHelper().stop()

    /**
     * Polls for up to 5 seconds, running the main looper every 10 ms. A timeout fails with the
     * player's state and queue length in the message.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("player ${core.getAudioPlayerHelper().getState()} with ${core.getAudioPlayerHelper().getQueue().size} queued", condition())
    }

    /** Lays the list out and returns its rows. */
    private fun rows(activity: Activity, listId: Int): List<View> {
        val list = activity.find<RecyclerView>(listId)
        // An exact 1080×4000 measure and layout binds the rows; rows beyond 4000 px are not
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Both find forms assert the view exists, so a missing id fails where it is looked up.
     */
    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    /** Buffering turns to playing as soon as the stand-in's stream is ready. */
    private fun isPlaying(id: String) = core.getAudioPlayerHelper().getState().let {
        it == AudioPlayerState.Buffering(id) || it == AudioPlayerState.Playing(id)
    }

    private fun text(row: View, id: Int) = row.find<TextView>(id).text.toString()

    /**
     * Builds the activity named by the intent's component and runs it to resumed; an intent
     * without a component throws here.
     */
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun drawerOpensTheUniverseWithTheFeedsPodcastsAndAPodcastPlaysItsEpisodes() {
        // The drawer row of a kiosk screen, as BaseActivity wires it.
        val kiosk = start(Intent(app, KioskActivity::class.java).putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, "nav_drawer_item_titles"))
        // The toolbar's drawer button (its only image button) slides the drawer open (its frames stepped here).
        kiosk.find<Toolbar>(R.id.toolbar_actionbar).children.first { it is ImageButton }.performClick()
        // The drawer layout is found as the parent of the drawer's content view.
        val drawer = kiosk.find<View>(R.id.nav_drawer).parent as DrawerLayout
        KioskLaunch.settle(2000) { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        kiosk.find<View>(R.id.nav_drawer_item_audio_universe).performClick()
        // The intent may be recorded only after queued work runs, so the test polls with peek,
        // which leaves it for nextStartedActivity to take.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val universe = start(shadowOf(app).nextStartedActivity)
        assertEquals("Audio", universe.find<TextView>(R.id.d0).text.toString())
        idleUntil { universe.find<RecyclerView>(R.id.audio_universe_list).adapter!!.itemCount == 2 }
        val podcasts = rows(universe, R.id.audio_universe_list)
        assertEquals(listOf("Morning Brief", "Valley Talk"), podcasts.map { text(it, android.R.id.text1) })
        assertEquals("5 episodes", text(podcasts[0], android.R.id.text2))

        podcasts[1].performClick()
        // nextStartedActivity takes the intent that the row's click recorded; unlike the drawer
        // row, no wait is needed.
        val overview = start(shadowOf(app).nextStartedActivity)
        assertTrue(overview is PodcastOverviewActivity)
        idleUntil { overview.find<TextView>(R.id.podcast_overview_title).text == "Valley Talk" }
        val episodes = rows(overview, R.id.podcast_overview_list)
        assertEquals(3, episodes.size)
        assertTrue(text(episodes[0], R.id.d0).startsWith("Valley Talk "))
        assertEquals("30 min", text(episodes[0], R.id.W4))

        episodes[0].find<View>(R.id.G0).performClick()
        idleUntil { isPlaying("2000") }
        // Drawables from one resource share a ConstantState, so comparing it tells whether b0
        // shows y without comparing instances.
        val playingIcon = app.getDrawable(R.drawable.y)!!.constantState
        // The playing row is marked either by showing i1 or by b0 taking the y icon, and the
        // second row must show neither.
        idleUntil { episodes[0].find<View>(R.id.i1).visibility == View.VISIBLE || episodes[0].find<ImageView>(R.id.b0).drawable.constantState == playingIcon }
        assertEquals(View.GONE, episodes[1].find<View>(R.id.i1).visibility)
        assertTrue(episodes[1].find<ImageView>(R.id.b0).drawable.constantState != playingIcon)
    }

    @Test
    fun aBlankPodcastFileNameOpensTheUniverseAndASetOneOpensThatPodcast() {
        // Loads northpost's podcasts once through the repository, blocking, before the screen
        // opens.
        runBlocking { core.getAudioRepository().getPodcasts("northpost", "1").first() }
        // A blank file name counts as unset, so the universe list appears with both podcasts.
        val intent = Intent(app, AudioUniverseActivity::class.java).putExtra("podcast_filename_key", " ")
        val universe = start(intent)
        idleUntil { universe.find<RecyclerView>(R.id.audio_universe_list).adapter?.itemCount == 2 }

        // putExtra changes and returns the same intent, so this second start carries both keys.
        // The activity then shows one podcast's overview and hides the list.
        val podcast = start(intent.putExtra("podcast_filename_key", "1").putExtra("podcast_directory_key", "northpost"))
        assertEquals(View.GONE, podcast.find<View>(R.id.audio_universe_list).visibility)
        idleUntil { podcast.find<TextView>(R.id.podcast_overview_title).text == "Morning Brief" }
        assertEquals(5, rows(podcast, R.id.podcast_overview_list).size)
    }

    @Test
    fun queueShowsThePlayStateAndATapPlaysOrPausesThatItem() {
        // This is the first podcast of northpost, taken from the flow's first emission.
        val podcast = runBlocking { core.getAudioRepository().getPodcasts("northpost", "1").first()[0] }
        val items = podcast.episodes.take(2).map { it.toAudioItem(podcast.podcast.title) }
        val player = core.getAudioPlayerHelper()
        // Both episodes are queued before the queue screen opens, so the screen has two rows to
        // show.
        player.playQueue(items, 0, false)
        val queue = start(Intent(app, AudioQueueActivity::class.java))
        idleUntil { rows(queue, R.id.audio_queue_list).size == 2 }
        val rows = rows(queue, R.id.audio_queue_list)
        assertEquals(listOf("Paused", "Morning Brief"), rows.map { text(it, android.R.id.text2) })

        // Checked before the looper runs on, as the stand-in's short stream soon ends.
        rows[1].performClick()
        // A tap on another row starts buffering that item and keeps the queue's order.
        assertEquals(AudioPlayerState.Buffering(items[1].id), player.getState())
        assertEquals(items.map { it.id }, player.getQueue().map { it.id })
        // A second tap on the row that is now current pauses it.
        rows[1].performClick()
        assertEquals(AudioPlayerState.Pause(items[1].id), player.getState())
    }
}
