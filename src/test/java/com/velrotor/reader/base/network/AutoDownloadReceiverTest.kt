/*
 * Starts ContentServer on a rewritten copy of the sample titles, in which every title except the
 * free one lists the free title under "replaces". The one test logs in an account holding the
 * kiosk's titles, downloads the free issue, sends the auto-download broadcast, and checks that the
 * newest issue is stored, a DownloadJobService job is pending and DownloadService was started. It
 * then runs that service against a port with no listener so the pages fail, restores the server
 * URL and runs the job, which must bring the download to success. settle polls with a deadline
 * because this work finishes on other threads.
 */
package com.velrotor.reader.base.network

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.velrotor.reader.Application
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.UserConfig
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.content.ContentServer
import java.io.File
import java.nio.file.Files

/**
 * The auto-download broadcast enqueues the newest issue of the kiosk's titles, downloads
 * the stored issue it replaces again, and the download job finishes a download that failed.
 */
@RunWith(RobolectricTestRunner::class)
class AutoDownloadReceiverTest {

    companion object {
        private lateinit var server: ContentServer
        private lateinit var freeTitle: String

        /** The stand-in on the sample titles, each but the free one replacing the free one's same-day issue. */
        @BeforeClass @JvmStatic
        fun startServer() {
            // The path is resolved against the working directory of the test run.
            val titles = JSONArray(File("stubs/data/titles.json").readText())
            // Takes the first title with "free" set to true. first throws if no title has it.
            val free = (0 until titles.length()).map { titles.getJSONObject(it) }.first { it.optBoolean("free") }
            // Builds the customer/folderId key, in the same form as keys such as "northpost/1".
            freeTitle = "${free["customer"]}/${free["folderId"]}"
            for (i in 0 until titles.length()) {
                // The identity check works because getJSONObject returns the same object that free
                // refers to, so only the free title is left unchanged.
                if (titles[i] !== free) titles.getJSONObject(i).put("replaces", JSONArray().put(freeTitle))
            }
            val dir = Files.createTempDirectory("data").toFile()
            File(dir, "titles.json").writeText(titles.toString())
            // The server reads titles.json from the temp directory, so it serves the rewritten
            // list.
            server = ContentServer.start(0, dir)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun broadcastEnqueuesTheNewestIssueAndStartsTheDownloads() {
        val app = RuntimeEnvironment.getApplication() as Application
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        val component = CoreComponentWrapper.getComponent(app)
        // the kiosk the user last saw is the current one
        UserConfig.load(AppConfig.getInstance().navDrawerConfig.getItemAt(0).optString("id"))
        val titles = UserConfig.getTitles()
        // The account is registered with every title of the current kiosk, so the login below
        // covers their paid issues.
        server.registerAccount("reader", "secret", *titles)
        runBlocking { component.getAuthenticateManager().login("reader", "secret") }
        val kiosk = component.getContentApi().let {
            com.velrotor.reader.base.network.repository.KioskRepository(it, DatabaseHelper.getInstance(),
                com.velrotor.reader.base.network.repository.TeaserRepository(it, component.getAppResources(), DatabaseHelper.getInstance()),
                component.getAppResources())
        }
        // Takes the single newest issue across the kiosk's titles as of "tomorrow".
        val newest = kiosk.getProvisional(titles, "tomorrow", 1).blockingGet().provisionalItems.single()
        // The free issue it replaces is stored without its pages (an article was read).
        val free = kiosk.getProvisionals(arrayOf(freeTitle), "tomorrow", 1).blockingGet().provisionalItems.single()
        // The newest issue's replace list names exactly the free issue.
        assertEquals(free.catalog, newest.replaceList!!.single().catalog)
        val downloads = DownloadManager()
        // Downloads the free issue before the broadcast, so there is a stored issue for the newest
        // one to replace.
        downloads.download(free, false, false)

        app.sendBroadcast(Intent(AutoDownloadReceiver.ACTION_AUTO_DOWNLOAD).setPackage(app.packageName))
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle()
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The receiver's work continues off the main thread, so the test polls until the job is
        // pending.
        settle { scheduler.getPendingJob(DownloadJobService.JOB_ID) != null }
        assertNotNull(DatabaseHelper.getInstance().getCatalog(newest.customer, newest.catalog))
        // replaceExistingCatalogs downloaded the stored issue again, whole
        assertTrue(DatabaseHelper.getInstance().isCatalogDownloaded(DatabaseHelper.getInstance().getCatalog(free.customer, free.catalog)!!, null))
        // The intent the receiver started DownloadService with. It is reused below to start the
        // service by hand.
        val service = shadowOf(app).nextStartedService
        assertEquals(DownloadService::class.java.name, service.component!!.className)

        // The service runs while the network is gone: the pages fail. The job, run once it is
        // back, finishes them.
        DebugPrefsUtil.setServerBaseUrl(app, "http://localhost:1")
        // startCommand calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(DownloadService::class.java, service).create().startCommand(0, 1)
        // The test waits both for the failed status and for the DownloadManager-named thread to
        // end, so no download from this run is still going when the URL is restored.
        settle { downloads.getDownloadInfo(newest.customer, newest.catalog).statusCode == DownloadInfo.STATUS_FAILED
            && Thread.getAllStackTraces().keys.none { it.name == DownloadManager::class.java.simpleName } }
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        // The job is started directly with null parameters and must complete the failed pages.
        Robolectric.buildService(DownloadJobService::class.java).create().get().onStartJob(null)
        settle { downloads.getDownloadInfo(newest.customer, newest.catalog).statusCode == DownloadInfo.STATUS_SUCCESS }
        assertTrue(DatabaseHelper.getInstance().isCatalogDownloaded(DatabaseHelper.getInstance().getCatalog(newest.customer, newest.catalog)!!, null))
    }

    private fun settle(done: () -> Boolean) {
        // Polls every 50 ms for up to 20 seconds without idling the looper, since the work runs on
        // background threads.
        val deadline = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertTrue(done())
    }
}
