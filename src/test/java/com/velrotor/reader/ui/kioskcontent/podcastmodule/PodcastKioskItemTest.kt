package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.widget.FrameLayout
import android.widget.TextView
import com.ixvelia.wype.KioskLaunch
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.TimeUnit

/** An episode row of the podcast card: its length, the time left once played, and what a tap plays. */
@RunWith(RobolectricTestRunner::class)
class PodcastKioskItemTest {

    @Test
    fun rowShowsLengthThenTimeLeftAndATapPlaysTheEpisode() {
        val app = RuntimeEnvironment.getApplication()
        KioskLaunch.resetComponents()
        val played = mutableListOf<AudioItem>()
        val episode = PodcastEpisode("1000", "1", "Monday", "North Post", "http://localhost/a.wav", null, null, 540, TimeUnit.SECONDS, Date(0))
        val item = PodcastKioskItem(episode, Podcast("1", "Morning Brief", null, null), AppResources(app, Application.getVR()),
            CoreComponentWrapper.getComponent(app).getAudioPlayerHelper(),
            object : KioskPodcastCardCallback {
                override fun onPlayClick(audioItem: AudioItem) { played += audioItem }
            })
        val holder = PodcastModuleListAdapter().onCreateViewHolder(FrameLayout(app), 0)
        item.bind(holder)
        val time = holder.view.findViewById<TextView>(R.id.W4)!!
        assertEquals("Morning Brief", holder.podcastTitleView!!.text.toString())
        assertEquals("9 min", time.text.toString())

        item.updateProgress(holder, 180_000)
        assertEquals("6 min left", time.text.toString())
        item.updateProgress(holder, 530_000)
        assertEquals("10 sec left", time.text.toString())

        holder.container!!.performClick()
        assertEquals(listOf("1000" to "Morning Brief"), played.map { it.id to it.subtitle })
    }
}
