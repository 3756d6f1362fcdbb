/*
 * Drives IxveliaRegisterPushTitle against ContentServer. Adding a title re-sends the joined title
 * list to the server's push registration for the device id stored in preferences. Only the five
 * newest titles are kept, and titles stored sixty days ago or earlier are left out of the joined
 * list. setUp points the app at the server, stores "device-1" as the registration id and clears
 * the title store, so each test starts with no titles.
 */
package com.velrotor.reader.base.custom.autopush

import android.content.Context
import com.velrotor.reader.base.utils.DebugPrefsUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.content.ContentServer
import java.util.concurrent.TimeUnit

/** The brand's push titles register with the server: at most five, each kept 60 days. */
@RunWith(RobolectricTestRunner::class)
class PushTitlesTest {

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
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        // commit() writes synchronously, so the id is in place before any title is registered.
        app.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE).edit().putString("registration_id", "device-1").commit()
        IxveliaRegisterPushTitle.preferences.edit().clear().commit()
    }

    @Test
    fun sixthTitleReplacesTheOldestInTheRegistration() {
        for (i in 1..6) {
            IxveliaRegisterPushTitle.addTitle("mag$i/1")
            // The 2 ms pause gives each title a later timestamp than the one before, so "oldest"
            // has only one answer.
            Thread.sleep(2)
        }
        // The server records the titles as one comma-joined string, so it is split and compared as
        // a set, ignoring order.
        assertEquals(setOf("mag2/1", "mag3/1", "mag4/1", "mag5/1", "mag6/1"),
            server.pushRegistration("device-1")["titles"]!!.split(",").toSet())
    }

    @Test
    fun titlesExpireAfterSixtyDays() {
        val now = System.currentTimeMillis()
        // "old/1" is exactly sixty days old and is dropped. "new/1" is fifty-nine days old and is
        // kept.
        val stored = mapOf("old/1" to now - TimeUnit.DAYS.toMillis(60), "new/1" to now - TimeUnit.DAYS.toMillis(59))
        IxveliaRegisterPushTitle.preferences.edit()
            .putString("push_notification_titles_hash_map", IxveliaRegisterPushTitle.mapAdapter.toJson(stored)).commit()
        assertEquals("new/1", IxveliaRegisterPushTitle.getJoinedTitles())
    }
}
