/*
 * Robolectric tests for PodcastKioskItem rows built by PodcastModuleListAdapter. The first binds
 * an item and checks the text in the W4 view after bind and after updateProgress, then taps the
 * row and reads what the KioskPodcastCardCallback received. The second starts real playback
 * through the app's audio player helper and checks the play icon of rows bound to another episode
 * or to a destroyed screen.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixvelia.wype.KioskLaunch
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.util.Date
import java.util.concurrent.TimeUnit

/** An episode row of the podcast card: its length, the time left once played, and what a tap plays. */
@RunWith(RobolectricTestRunner::class)
class PodcastKioskItemTest {

    /** A screen with the lifecycle events of the app's screens. */
    class Screen : RxAppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // Set before super.onCreate so the theme is in place before any view is inflated;
            // Material Components widgets fail to inflate under other themes.
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun rowShowsLengthThenTimeLeftAndATapPlaysTheEpisode() {
        val app = RuntimeEnvironment.getApplication()
        KioskLaunch.resetComponents()
        val played = mutableListOf<AudioItem>()
        // A length of 540 in TimeUnit.SECONDS is nine minutes, the 9 min expected after bind; id
        // 1000 is what the tap must report.
        val episode = PodcastEpisode("1000", "1", "Monday", "North Post", "http://localhost/a.wav", null, null, 540, TimeUnit.SECONDS, Date(0))
        val callback = object : KioskPodcastCardCallback {
            override fun onPlayClick(audioItem: AudioItem) { played += audioItem }
        }
        val item = PodcastKioskItem(episode, Podcast("1", "Morning Brief", null, null), AppResources(app, Application.getVR()),
            CoreComponentWrapper.getComponent(app).getAudioPlayerHelper(), callback)
        // The parent is built on the application context, so this row belongs to no screen.
        val holder = PodcastModuleListAdapter().onCreateViewHolder(FrameLayout(app), 0)
        item.bind(holder)
        // The !! fails the test at once if the inflated layout has no W4 view.
        val time = holder.view.findViewById<TextView>(R.id.W4)!!
        assertEquals("Morning Brief", holder.podcastTitleView!!.text.toString())
        assertEquals("9 min", time.text.toString())

        // Progress is in played milliseconds: 540 s minus 180 s leaves 360 s, shown as 6 min left.
        item.updateProgress(holder, 180_000)
        assertEquals("6 min left", time.text.toString())
        // 540 s minus 530 s leaves 10 s, shown in seconds rather than as 0 min.
        item.updateProgress(holder, 530_000)
        assertEquals("10 sec left", time.text.toString())

        holder.container!!.performClick()
        // The AudioItem carries the episode id and, as its subtitle, the podcast title.
        assertEquals(listOf("1000" to "Morning Brief"), played.map { it.id to it.subtitle })

        // A length given in milliseconds, and a length not known (0) before playback starts.
        val helper = CoreComponentWrapper.getComponent(app).getAudioPlayerHelper()
        // 540 000 taken as milliseconds gives the same 9 min as 540 seconds, so the unit is
        // applied rather than the number being read as seconds.
        PodcastKioskItem(episode.copy(duration = 540_000, durationUnit = TimeUnit.MILLISECONDS), null, AppResources(app, Application.getVR()), helper, callback).bind(holder)
        assertEquals("9 min", time.text.toString())
        // A length of 0 with nothing played is expected to read 0 sec, without the word left.
        PodcastKioskItem(episode.copy(duration = 0), null, AppResources(app, Application.getVR()), helper, callback).updateProgress(holder, 0)
        assertEquals("0 sec", time.text.toString())
    }

    @Test
    fun aRowShowsThePlayerStateOnlyForItsEpisodeAndOnlyWhileItsScreenLives() {
        val app = RuntimeEnvironment.getApplication()
        KioskLaunch.resetComponents()
        val player = CoreComponentWrapper.getComponent(app).getAudioPlayerHelper()
        // An address that takes the request and never answers: its episode stays buffering.
        val silent = ServerSocket(0)
        val episode = PodcastEpisode("1000", "1", "Monday", null, "http://localhost:${silent.localPort}/a.wav", null, null, 540, TimeUnit.SECONDS, Date(0))
        val callback = object : KioskPodcastCardCallback {
            override fun onPlayClick(audioItem: AudioItem) {}
        }
        // Items differ only in episode id, so each row's state depends on which episode it is
        // bound to.
        fun item(id: String) = PodcastKioskItem(episode.copy(id = id), null, AppResources(app, Application.getVR()), player, callback)
        val reused = PodcastModuleListAdapter().onCreateViewHolder(FrameLayout(app), 0)
        item("1000").bind(reused)
        // The same holder is rebound from 1000 to 1001, so playing 1000 must leave it as it is.
        item("1001").bind(reused)
        // setup() takes the screen through create, start and resume; its row is bound while it
        // lives, and the screen is destroyed before playback starts.
        val screen = Robolectric.buildActivity(Screen::class.java).setup()
        val closed = PodcastModuleListAdapter().onCreateViewHolder(FrameLayout(screen.get()), 0)
        item("1000").bind(closed)
        screen.pause().stop().destroy()

        player.playQueue(listOf(episode.toAudioItem(null)))
        // About one second: 50 rounds of 20 ms, idling the main looper each time so callbacks
        // posted to it get to run.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(View.VISIBLE, reused.playIcon!!.visibility)
        assertEquals(View.VISIBLE, closed.playIcon!!.visibility)
        // Stops playback and frees the port so neither outlives the test.
        player.stop()
        silent.close()
    }
}
