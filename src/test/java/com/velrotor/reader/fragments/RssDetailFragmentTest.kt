/*
 * Shows an RssDetailFragment in a bare FragmentActivity and checks what its activeWebView loads.
 * With no active network, it loads the HTML saved in Storage under the item's storageKey, with img
 * tags removed. When nothing is stored, it loads the item's url. It also checks that
 * changeTextZoom adds to the current zoom and keeps the result between 50 and 200, and that the
 * next fragment shown starts at the kept value.
 */
package com.velrotor.reader.fragments

import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.utils.storage.Storage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An RSS detail page: stored HTML offline (images stripped), the item's URL otherwise, text zoom kept in 50..200. */
@RunWith(RobolectricTestRunner::class)
class RssDetailFragmentTest {

    /**
     * Builds an item whose url points at port 1 on localhost, with the remaining arguments null or
     * zero; each test uses its own guid, so each has its own storageKey.
     */
    private fun item(guid: String) = FullRSS(guid, "http://localhost:1/$guid", "Title $guid", "Local", "North Post",
        null, 0, 0, null, null, null, null)

    private fun show(rss: FullRSS): RssDetailFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = RssDetailFragment.newInstance(rss)
        // commitNow attaches the fragment synchronously, so its view and web view exist when the
        // test reads activeWebView.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun offlineShowsStoredHtmlWithoutImages() {
        val rss = item("stored")
        Storage.getInstance().save("<p>Stored text</p><img src=\"http://localhost:1/a.png\" />".byteInputStream(), rss.storageKey)
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network info sends the fragment down the stored-HTML path.
        shadowOf(cm).setActiveNetworkInfo(null)

        val data = shadowOf(show(rss).activeWebView).lastLoadDataWithBaseURL.data
        assertTrue(data.contains("Stored text"))
        assertFalse(data.contains("<img"))
    }

    @Test
    fun uncachedItemLoadsItsUrl() {
        val rss = item("remote")
        assertEquals(rss.url, shadowOf(show(rss).activeWebView).lastLoadedUrl)
    }

    @Test
    fun textZoomIsClampedAndKeptForTheNextPage() {
        val fragment = show(item("zoom"))
        // Each call adds to the current zoom: +500 overshoots and is clamped to 200, and -500 is
        // then clamped to 50.
        fragment.changeTextZoom(500)
        assertEquals(200, fragment.activeWebView!!.settings.textZoom)
        fragment.changeTextZoom(-500)
        assertEquals(50, fragment.activeWebView!!.settings.textZoom)
        // From 50, +10 gives 60, and the newly shown fragment below starts at that value.
        fragment.changeTextZoom(10)
        assertEquals(60, show(item("next")).activeWebView!!.settings.textZoom)
    }
}
