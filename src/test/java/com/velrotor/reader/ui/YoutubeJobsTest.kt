/*
 * Tests YoutubeContentLoader and YoutubeDialogActivity against a ContentServer that is started
 * once on a free port and pointed at by setUp before each test.
 */
package com.velrotor.reader.ui

import android.content.Intent
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.base.utils.DebugPrefsUtil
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
import stubs.content.ContentServer
import java.time.LocalDate
import java.time.ZoneId

/** The YouTube card's videos come from the video list server, newest first; a tap opens the dialog. */
@RunWith(RobolectricTestRunner::class)
class YoutubeJobsTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun setUp() = DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), server.baseUrl())

    @Test
    fun channelVideosNewestFirst() {
        val items = YoutubeContentLoader().load("northpost")
        // Expected dates are computed in the Europe/Copenhagen zone; near midnight another zone
        // could be a day off from what the loader returns.
        val today = LocalDate.now(ZoneId.of("Europe/Copenhagen"))
        assertEquals(listOf("np-roundup", "np-derby"), items.map { it.videoId })
        // Newest first: today's video comes before the one from three days earlier.
        assertEquals(listOf(today.toString(), today.minusDays(3).toString()), items.map { it.date })
        assertEquals("Sport", items[1].category)
        // Thumbnail URLs are built on the configured server base.
        assertTrue(items[0].thumbnailUrl.startsWith(server.baseUrl()))
        assertTrue(items[0].thumbnailWidth > 0 && items[0].thumbnailHeight > 0)
    }

    @Test
    fun unreachableServerGivesNoVideos() {
        DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1")
        // When the address refuses the connection, load returns an empty list instead of throwing.
        assertEquals(0, YoutubeContentLoader().load("northpost").size)
    }

    @Test
    fun dialogNamesTheTappedVideo() {
        val intent = Intent(RuntimeEnvironment.getApplication(), YoutubeDialogActivity::class.java)
            .putExtra("YOUTUBE_VIDEO_ID_DIALOG", "np-derby")
        val activity = Robolectric.buildActivity(YoutubeDialogActivity::class.java, intent).setup().get()
        // The dialog shows whatever id arrives in YOUTUBE_VIDEO_ID_DIALOG.
        assertEquals("np-derby", activity.findViewById<TextView>(R.id.youtube_dialog_video_id)!!.text.toString())
    }
}
