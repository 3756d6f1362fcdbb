/*
 * Runs login through StandardLoginFragmentViewModel, built with the app's own AuthenticateManager,
 * resources and user preferences from the core component. The ContentServer is started once for
 * the class, and each test registers the accounts it needs. signIn returns null on success and an
 * error message otherwise, and a success shows up as a logged-in user in the user preferences.
 * setUp points the server base URL at the server and logs out before each test, so no login
 * carries over. The last test binds BuyAdapter to a RecyclerView and checks that it makes one
 * button per SkuDetails item.
 */
package com.velrotor.reader.login

import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.ui.buy.adapter.BuyAdapter
import com.velrotor.reader.ui.buy.adapter.BuyItemClickCallback
import com.velrotor.reader.ui.buy.data.BuyItem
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
import org.robolectric.shadows.ShadowLooper
import stubs.content.ContentServer

/** Login's rules through the view model and the app's own AuthenticateManager, and the buy list. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private lateinit var viewModel: StandardLoginFragmentViewModel
    /**
     * A getter, so each use looks the component up again for the current application.
     */
    private val core get() = CoreComponentWrapper.getComponent(RuntimeEnvironment.getApplication() as Application)

    @Before
    fun setUp() {
        DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), server.baseUrl())
        core.getUserPreferences().logout()
        // The factory builds the view model directly from the core component's dependencies, so
        // every test gets a fresh one.
        viewModel = StandardLoginFragmentViewModel_Factory.newInstance(core.getAuthenticateManager(), core.getAppResources(), core.getUserPreferences())
    }

    @Test
    fun registeredAccountLogsIn() = runBlocking {
        // This account is registered with a title as the third argument, unlike the accounts in
        // the tests below.
        server.registerAccount("reader", "secret", "northpost/1")
        assertNull(viewModel.signIn("reader", "secret"))
        assertTrue(core.getUserPreferences().isLoggedIn())
        assertEquals("reader", core.getUserPreferences().getUsername())
    }

    @Test
    fun emptyFieldsAndWrongCredentialsAreRefused() = runBlocking {
        server.registerAccount("reader", "secret")
        // A password of a single space counts as empty, so signIn answers with the
        // login_error_empty_fields text.
        assertEquals(core.getAppResources().getString(R.string.login_error_empty_fields), viewModel.signIn("reader", " "))
        assertEquals("Wrong user name or password", viewModel.signIn("reader", "guess"))
        assertFalse(core.getUserPreferences().isLoggedIn())
    }

    @Test
    fun loginFromRssNeedsASubscription() = runBlocking {
        server.registerAccount("nosub", "secret")
        // With alternativeInput set to rss, signIn also requires a subscription; nosub has none,
        // so it gets the no-subscription message even with the right password.
        viewModel.alternativeInput = "rss"
        assertEquals("Your account has no subscription", viewModel.signIn("nosub", "secret"))
    }

    @Test
    fun buyListHasOneButtonPerProduct() {
        val clicked = mutableListOf<String>()
        // The click callback records each clicked item's sku.
        val adapter = BuyAdapter(core.getAppResources(), object : BuyItemClickCallback {
            override fun onItemClick(item: BuyItem) { clicked.add(item.skuDetails.sku) }
        })
        val list = RecyclerView(RuntimeEnvironment.getApplication()).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            this.adapter = adapter
        }
        val parent = FrameLayout(RuntimeEnvironment.getApplication()).apply { addView(list) }
        adapter.submitList(listOf("a" to "Day pass", "b" to "Month").map {
            // Each SkuDetails is built from its JSON form, where productId becomes the sku; the
            // button text joins description and price, e.g. Day pass 10 kr.
            BuyItem(SkuDetails("""{"productId":"${it.first}","type":"inapp","price":"10 kr","description":"${it.second}"}"""))
        })
        // Idling the main looper lets the submitted list reach the adapter before layout.
        ShadowLooper.idleMainLooper()
        // Measuring and laying out the parent by hand makes the RecyclerView create its child
        // views, because nothing attaches it to a window.
        parent.measure(800, 1600); parent.layout(0, 0, 800, 1600)
        assertEquals(2, list.childCount)
        val first = list.getChildAt(0) as Button
        assertEquals("Day pass 10 kr", first.text.toString())
        first.performClick()
        assertEquals(listOf("a"), clicked)
    }
}
