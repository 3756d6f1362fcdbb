/*
 * Reads the app's RSS feed with FullRSS.getParser from a local ContentServer, checks every parsed
 * item's fields, and checks that FullRSS.save writes an item's HTML to Storage under its
 * storageKey. It also feeds FullRSSParser.parse a hand-written document to pin down how fields are
 * mapped, how dates are converted and what happens when parts are missing. The companion object
 * starts the server once before all tests and stops it after them. Only the first test points the
 * app's server base URL at it.
 */
package com.velrotor.reader.base.parser

import com.velrotor.reader.Application
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.storage.Storage
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.content.ContentServer
import java.io.IOException
import java.util.TimeZone

/** The app's RSS feed read from the running stand-in, and the parser's rules on odd items. */
@RunWith(RobolectricTestRunner::class)
class FullRSSParserTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // The test never needs a fixed port, because it reads the address back through
            // baseUrl().
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun feedItemsAreReadAndStored() {
        // The server base URL setting is pointed at the local server before the parser is made,
        // because the feed is fetched from that base.
        DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication() as Application, server.baseUrl())
        val parser = FullRSS.getParser()
        val items = parser.parse()

        assertTrue(items.isNotEmpty())
        for (item in items) {
            assertTrue(item.guid.isNotEmpty() && item.title.isNotEmpty() && item.url.startsWith("http"))
            assertTrue(item.imageUrl.startsWith("http") && item.imageSize.width > 0 && item.imageSize.height > 0)
            // publicationDate must be the first ten characters of dateTime, its yyyy-MM-dd part,
            // e.g. 2024-01-16 from 2024-01-16 00:30.
            assertEquals(item.dateTime.substring(0, 10), item.publicationDate)
        }
        // save is called on the same parser after parse, so the file read back below is the one
        // written for the first item's storageKey.
        FullRSS.save(parser)
        val first = items[0]
        assertEquals(first.html, Storage.getInstance().getFile(first.storageKey).readText())
    }

    @Test
    fun itemFieldsDatesAndMissingParts() {
        // The expected dateTime below depends on the JVM default zone, so the zone is pinned here;
        // in January that zone is one hour ahead of UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"))
        val xml = """<?xml version="1.0"?>
            <rss version="2.0" xmlns:media="http://search.yahoo.com/mrss/"><channel><title>T</title>
            <item><guid>g1</guid><link>http://x/1</link><title>One</title><category>Sport</category>
              <source url="http://x">Paper</source><pubDate>Mon, 15 Jan 2024 23:30:00 +0000</pubDate>
              <media:content url="http://x/1.png" width="640" height="480"/>
              <description><![CDATA[<p>Body</p>]]></description></item>
            <item><link>http://x/2</link><title>Two</title><pubDate>not a date</pubDate></item>
            </channel></rss>"""
        val (one, two) = FullRSSParser.parse(xml.byteInputStream())

        assertEquals(listOf("g1", "http://x/1", "One", "Sport", "Paper"), listOf(one.guid, one.url, one.title, one.category, one.source))
        assertEquals(640 to 480, one.imageSize.width to one.imageSize.height)
        // 23:30 UTC is the next day in Copenhagen
        assertEquals("2024-01-16 00:30", one.dateTime)
        assertEquals("2024-01-16", one.publicationDate)
        assertEquals("<p>Body</p>", one.html)

        // no guid: the link stands for it; no image, no parsable date
        assertEquals("http://x/2", two.guid)
        assertNull(two.imageUrl)
        assertEquals(0 to 0, two.imageSize.width to two.imageSize.height)
        assertEquals("not a date", two.dateString)
        assertNull(two.dateTime)

        // A document cut off after an opening item tag makes parse throw IOException instead of
        // returning a partial list.
        assertThrows(IOException::class.java) { FullRSSParser.parse("<rss><channel><item>".byteInputStream()) }
    }
}
