package com.velrotor.reader.base.network

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.velrotor.reader.Application
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.UserConfig
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.content.ContentServer

/** Job 31: the auto-download broadcast enqueues the newest issue of the kiosk's titles. */
@RunWith(RobolectricTestRunner::class)
class AutoDownloadReceiverTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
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
        server.registerAccount("reader", "secret", *titles)
        runBlocking { component.getAuthenticateManager().login("reader", "secret") }
        val newest = component.getContentApi().let {
            com.velrotor.reader.base.network.repository.KioskRepository(it, DatabaseHelper.Q(),
                com.velrotor.reader.base.network.repository.TeaserRepository(it, component.getAppResources(), DatabaseHelper.Q()),
                component.getAppResources())
        }.getProvisional(titles, "tomorrow", 1).blockingGet().provisionalItems.single()

        app.sendBroadcast(Intent(AutoDownloadReceiver.ACTION_AUTO_DOWNLOAD).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val deadline = System.currentTimeMillis() + 20000
        while (scheduler.getPendingJob(DownloadJobService.JOB_ID) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }

        assertNotNull(scheduler.getPendingJob(DownloadJobService.JOB_ID))
        assertNotNull(DatabaseHelper.getInstance().getCatalog(newest.customer, newest.catalog))
        assertEquals(DownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
