/*
 * Drives the app's DownloadManager against ContentServer. setUp builds a KioskRepository and an
 * AuthenticateManager on a Retrofit pointed at the server. A free issue is authenticated first,
 * then downloaded into DatabaseHelper with its catalog, pages, articles and template manifest, and
 * deleteCatalog removes the catalog and its download info. A paid issue downloaded without a token
 * fails and stores nothing. An issue enqueued with its pages left for later can be paused and then
 * resumed to a full download. Status codes are read back through getDownloadInfo.
 */
package com.velrotor.reader.base.network

import com.velrotor.reader.Application
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.templatepackage.TemplateManifest
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.DebugPrefsUtil
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import stubs.content.ContentServer

/** Issue downloads against the running content server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private lateinit var kiosk: KioskRepository
    private lateinit var authenticateManager: AuthenticateManager

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication() as Application
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        val appResources = AppResources(app, Application.getVR())
        val retrofit = Retrofit.Builder()
            .baseUrl(appResources.getString(R.string.server_base_url) + "/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
        val content = retrofit.create(ContentApi::class.java)
        kiosk = KioskRepository(content, DatabaseHelper.getInstance(), TeaserRepository(content, appResources, DatabaseHelper.getInstance()), appResources)
        authenticateManager = AuthenticateManager(retrofit.create(AuthenticateApi::class.java), kiosk, Navigator(RuntimeEnvironment.getApplication()),
            UserPreferences.getInstance(), appResources)
    }

    /**
     * runBlocking is needed because authenticate suspends.
     */
    @Test
    fun freeIssueIsDownloadedIntoTheDatabaseAndFoundAgain() = runBlocking {
        val issue = kiosk.getProvisionals(arrayOf("freesheet/1"), "tomorrow", 1).blockingGet().provisionalItems.single()
        // Authenticating first stores the token the download needs. The paid-issue test skips this
        // step and fails.
        authenticateManager.authenticate(issue.customer, issue.catalog)
        val downloads = DownloadManager()

        // download returns true once the issue is fetched and stored.
        assertTrue(downloads.download(issue, false, true))

        // single() requires exactly one Full catalog in the database, namely this issue.
        val stored = DatabaseHelper.getInstance().queryCatalogs(null, "published DESC", "partialcontent = 'Full'").single()
        assertEquals(issue.customer to issue.catalog, stored.customer to stored.catalogId)
        assertEquals(issue.publicationDate, stored.date)
        // The stored catalog has pages and no missing supports, and the helper also reports it as
        // downloaded.
        assertTrue(stored.hasPages() && stored.missingSupports.isEmpty())
        assertTrue(DatabaseHelper.getInstance().isCatalogDownloaded(stored, null))
        // The recorded status code is 200.
        assertEquals(200, downloads.getDownloadInfo(issue.customer, issue.catalog).statusCode)
        val topStory = DatabaseHelper.getInstance().getTopStoryArticle(stored)!!
        // The top story is one of the catalog's own articles.
        assertTrue(stored.hasArticle(topStory.refId))
        // The template manifest loaded for this customer and folder id names the same customer, so
        // the template package was stored as well.
        assertEquals(issue.customer, TemplateManifest.load(issue.customer, issue.folderId.toString()).customer)

        // Deleting removes both the catalog row and its download info.
        assertTrue(downloads.deleteCatalog(stored))
        assertNull(DatabaseHelper.getInstance().getCatalog(issue.customer, issue.catalog))
        assertNull(downloads.getDownloadInfo(issue.customer, issue.catalog))
    }

    @Test
    fun paidIssueWithoutTokenIsRefusedAndNotStored() {
        val paid = kiosk.getProvisionals(arrayOf("northpost/1"), "tomorrow", 1).blockingGet().provisionalItems.single()
        val downloads = DownloadManager()

        // Without a token, download returns false.
        assertFalse(downloads.download(paid, false, true))

        // The failure is recorded as STATUS_FAILED, and no catalog row is left behind.
        assertEquals(DownloadInfo.STATUS_FAILED, downloads.getDownloadInfo(paid.customer, paid.catalog).statusCode)
        assertNull(DatabaseHelper.getInstance().getCatalog(paid.customer, paid.catalog))
    }

    @Test
    fun pausedDownloadStopsAndResumesToFull() = runBlocking {
        val issue = kiosk.getProvisionals(arrayOf("freesheet/1"), "tomorrow", 1).blockingGet().provisionalItems.single()
        authenticateManager.authenticate(issue.customer, issue.catalog)
        val downloads = DownloadManager()
        // enqueued: data and cover now, pages left for later
        assertTrue(downloads.enqueue(issue, true, true))
        // enqueue already stored the catalog row, though it is not yet marked downloaded.
        val catalog = DatabaseHelper.getInstance().getCatalog(issue.customer, issue.catalog)!!
        assertFalse(catalog.isDownloaded)

        // pauseDownload returns true, and the status code is then 192.
        assertTrue(downloads.pauseDownload(catalog))
        assertEquals(192, downloads.getDownloadInfo(issue.customer, issue.catalog).statusCode)
        // The checks right after this call do not wait, so the pages are already complete when
        // resumeDownload returns.
        assertTrue(downloads.resumeDownload(catalog))

        assertTrue(DatabaseHelper.getInstance().getCatalog(issue.customer, issue.catalog)!!.isDownloaded)
        assertEquals(200, downloads.getDownloadInfo(issue.customer, issue.catalog).statusCode)
    }
}
