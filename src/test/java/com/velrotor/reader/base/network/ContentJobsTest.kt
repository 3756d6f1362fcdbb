/*
 * Runs KioskRepository, TeaserRepository and AuthenticateManager against ContentServer. setUp
 * points the app at the server and builds Retrofit from the server_base_url resource. The helper
 * functions then build fresh repositories and managers on that Retrofit for each call. The tests
 * cover issue lists by date and direction, storing teasers only when the server's version is
 * newer, authenticating issues with demo and subscriber accounts, and login and validation. All of
 * them write through the DatabaseHelper and UserPreferences singletons.
 */
package com.velrotor.reader.base.network

import com.velrotor.reader.Application
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.network.repository.getTeasersForSection
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.DebugPrefsUtil
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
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
import java.time.LocalDate
import java.time.ZoneId

/** The content layer's jobs against the running content server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private lateinit var retrofit: Retrofit
    private lateinit var appResources: AppResources
    /**
     * One UserPreferences instance backs every manager here, so the login state it records is read
     * directly in the tests.
     */
    private val userPreferences = UserPreferences.getInstance()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication() as Application
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl())
        appResources = AppResources(app, Application.getVR())
        retrofit = Retrofit.Builder()
            .baseUrl(appResources.getString(R.string.server_base_url) + "/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    private fun teaserRepository() = TeaserRepository(retrofit.create(ContentApi::class.java), appResources, DatabaseHelper.getInstance())

    private fun kioskRepository() =
        KioskRepository(retrofit.create(ContentApi::class.java), DatabaseHelper.getInstance(), teaserRepository(), appResources)

    private fun authenticateManager() =
        AuthenticateManager(retrofit.create(AuthenticateApi::class.java), kioskRepository(), Navigator(RuntimeEnvironment.getApplication()), userPreferences, appResources)

    /**
     * Publication dates of a result, in the order the server returned them.
     */
    private fun dates(p: ProvisionalKt) = p.provisionalItems.map { it.publicationDate }

    @Test
    fun provisionalsByDateAndDirection() {
        val repository = kioskRepository()
        val titles = arrayOf("northpost/1")
        // The reference day is ten days before today in the Europe/Copenhagen zone, so the
        // "tomorrow" query below lands at offset 10.
        val day = LocalDate.now(ZoneId.of("Europe/Copenhagen")).minusDays(10)
        fun days(vararg offsets: Long) = offsets.map { day.plusDays(it).toString() }

        // From a date, getProvisionals returns that day and earlier days, newest first. A count of
        // 3 gives day, day−1 and day−2.
        assertEquals(days(0, -1, -2), dates(repository.getProvisionals(titles, day.toString(), 3).blockingGet()))
        // FUTURE excludes the day itself. Page 0 gives the next two days, newest first (day+2,
        // day+1), and page 1 the two after that (day+4, day+3).
        assertEquals(days(2, 1), dates(repository.getProvisionalsInDirection(titles, day.toString(), 2, ApiDateDirections.FUTURE.value, 0).blockingGet()))
        assertEquals(days(4, 3), dates(repository.getProvisionalsInDirection(titles, day.toString(), 2, ApiDateDirections.FUTURE.value, 1).blockingGet()))
        // PAST also excludes the day itself and returns day−1 and day−2.
        assertEquals(days(-1, -2), dates(repository.getProvisionalsInDirection(titles, day.toString(), 2, ApiDateDirections.PAST.value, 0).blockingGet()))
        // "tomorrow" includes today's issue
        assertEquals(days(10), dates(repository.getProvisionals(titles, "tomorrow", 1).blockingGet()))
    }

    @Test
    fun teaserVersionCheckStoresOnlyNewerTeasers() {
        val db = DatabaseHelper.getInstance()
        val repository = teaserRepository()
        val issue = kioskRepository().getProvisionals(arrayOf("valleytimes/1"), "tomorrow", 1).blockingGet().provisionalItems[0]
        val (customer, catalog) = issue.customer to issue.catalog

        // The first fetch stores six teasers and records version 1.
        val teasers = repository.getTeasers(customer, catalog).blockingGet()
        assertEquals(6, teasers.size)
        assertEquals(1, db.getTeaserVersion(customer, catalog))
        // Only four of the six teasers belong to "Front", and they keep their stored order.
        assertEquals(listOf("p1a1", "p1a2", "p3a1", "p3a2"), getTeasersForSection(teasers, "Front").map { it.articleRef })

        // The server now reports version 3 for this issue.
        server.setContentVersion(customer, catalog, 3)
        // the server's version is not newer than the one held: nothing is stored
        assertEquals(3, repository.updateTeasersIfNewer(customer, catalog, 5).blockingGet())
        assertEquals(1, db.getTeaserVersion(customer, catalog))
        // With 1 passed, the server's 3 is newer, so the teasers are stored and version 3 is
        // recorded.
        assertEquals(3, repository.updateTeasersIfNewer(customer, catalog, 1).blockingGet())
        assertEquals(3, db.getTeaserVersion(customer, catalog))
    }

    @Test
    fun paidIssueRefusedUntilAnAccountHoldsIt(): Unit = runBlocking {
        val repository = kioskRepository()
        val manager = authenticateManager()
        val paid = repository.getProvisionals(arrayOf("northpost/1"), "tomorrow", 1).blockingGet().provisionalItems[0]
        // With no account logged in, the paid issue is refused with a non-empty message, and no
        // token is stored.
        val refused = assertThrows(AuthenticationException::class.java) { runBlocking { manager.authenticate(paid.customer, paid.catalog) } }
        assertFalse(refused.message.isNullOrEmpty())
        assertNull(AuthenticateManager.getToken(paid.customer, paid.catalog))

        // The demo issue authenticates and gets a token without any account.
        val demo = repository.getDemoProvisional("northpost/1").blockingGet().provisionalItems.single()
        manager.authenticate(demo.customer, demo.catalog)
        assertNotNull(AuthenticateManager.getToken(demo.customer, demo.catalog))

        server.registerAccount("vera", "pw", "valleytimes/1")
        manager.login("vera", "pw")
        // An account holding only another title is still refused the northpost issue.
        assertThrows(AuthenticationException::class.java) { runBlocking { manager.authenticate(paid.customer, paid.catalog) } }

        server.registerAccount("nora", "pw", "northpost/1")
        manager.login("nora", "pw")
        // Once logged in with an account holding northpost/1, the same issue authenticates and a
        // token is stored.
        manager.authenticate(paid.customer, paid.catalog)
        assertNotNull(AuthenticateManager.getToken(paid.customer, paid.catalog))
    }

    @Test
    fun loginAcceptsOnlyATestRegisteredAccount(): Unit = runBlocking {
        val manager = authenticateManager()
        // validate with nobody logged in throws, and the message is empty.
        val notLoggedIn = assertThrows(AuthenticationException::class.java) { runBlocking { manager.validate(null) } }
        assertEquals("", notLoggedIn.message)
        // An unregistered account is refused. Once registered, the same name with the wrong
        // password is refused too.
        assertThrows(AuthenticationException::class.java) { runBlocking { manager.login("ann", "pw") } }
        server.registerAccount("ann", "pw")
        assertThrows(AuthenticationException::class.java) { runBlocking { manager.login("ann", "wrong") } }
        // The failed logins left the user logged out.
        assertFalse(userPreferences.isLoggedIn())

        manager.login("ann", "pw")
        assertTrue(userPreferences.isLoggedIn())
        // validate now passes without throwing for the logged-in account.
        manager.validate(null)
        // an account without titles is not a subscriber
        assertThrows(AuthenticationException::class.java) { runBlocking { manager.validateUser("rss") } }
    }
}
