package com.velrotor.reader.base.authenticate

import android.net.Uri
import androidx.core.util.Consumer
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.exception.HttpException
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.Replace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Grants access to issues and checks the signed-in user against the content server. Refusals
 * arrive as AuthenticationException with the server's message.
 */
class AuthenticateManager(
    private val authenticateApi: AuthenticateApi,
    private val kioskRepository: KioskRepository,
    private val navigator: Navigator,
    private val userPreferences: UserPreferences,
    private val appResources: AppResources
) {

    /**
     * Asks for access to the issue; extras are appended to the request ("&forcenew=true" for a
     * new grant). When refused and retry is set, a stored login is renewed and the request made
     * once more with forcenew.
     */
    suspend fun authenticate(customer: String, catalog: Int, extras: String = "", retry: Boolean = true) {
        // Only AuthenticationException leads to a retry; IOException and HttpException reach the
        // caller.
        try {
            // Customer is URI-encoded. EXTRAS gets extras, then the session; for example
            // "&forcenew=true" with session "abc" gives "&forcenew=true&session=abc".
            val url = URLHelper.createBuilder(Replace.`in`(appResources.getString(R.string.url_authenticate)))
                .replace("CUSTOMER", Uri.encode(customer))
                .replace("CATALOG", catalog.toString())
                .replace("EXTRAS", extras + sessionParameter())
                .build()
            val reply = execute(authenticateApi.authenticate(url))
            // The key is "customer/catalog", for example "news/42", the same form getToken reads.
            // A reply without "token" throws JSONException.
            tokens["$customer/$catalog"] = reply.getString("token")
        } catch (e: AuthenticationException) {
            val username = userPreferences.getUsername()
            val password = userPreferences.getPassword()
            // The retry passes retry false, so a second refusal is thrown instead of looping.
            // Without both stored credentials, the first refusal is thrown.
            if (!retry || username == null || password == null) throw e
            // A refused login throws from inside the catch and reaches the caller.
            login(username, password)
            // The retry sends only forcenew; the caller's extras are not repeated.
            authenticate(customer, catalog, "&forcenew=true", false)
        }
    }

    /**
     * An issue file's URL (string url_issue_files), such as an article page, with the token of its
     * issue, asked for first as for the issue's other files; any other URL, or one of an issue the
     * reader has no access to, as it is.
     */
    suspend fun withToken(url: String): String {
        // The prefix ends where CUSTOMER starts, so the rest of the path begins customer/catalog;
        // prefix + "news/42/page1.jpg" gives customer "news", catalog 42.
        val prefix = appResources.getString(R.string.url_issue_files).substringBefore("CUSTOMER")
        val parts = url.removePrefix(prefix).split('/')
        val catalog = parts.getOrNull(1)?.toIntOrNull()
        // removePrefix leaves a URL without the prefix whole, so startsWith is still needed. A
        // second segment that isn't a number also returns the URL unchanged.
        if (!url.startsWith(prefix) || catalog == null) return url
        // Refusals and network errors return the URL without a token; any other exception reaches
        // the caller.
        try {
            authenticate(parts[0], catalog)
        } catch (e: AuthenticationException) {
            return url
        } catch (e: IOException) {
            return url
        }
        // Adds "&" when the URL already has a query, else "?".
        return url + (if ('?' in url) "&" else "?") + "token=" + Uri.encode(getToken(parts[0], catalog))
    }

    /** withToken for Java callers: then gets the URL in the scope. */
    fun withToken(url: String, scope: CoroutineScope, then: Consumer<String>) {
        // then isn't called when the scope is cancelled first or withToken throws.
        scope.launch { then.accept(withToken(url)) }
    }

    /**
     * Signs in; only an account the server knows is accepted, and its session and owned titles
     * (book_list, magasin_list, which the brand's front page reads) are kept.
     */
    suspend fun login(username: String, password: String) {
        // execute throws on a refusal before anything is stored, so a failed login leaves the
        // stored credentials and session as they were.
        val reply = execute(authenticateApi.login(username, password))
        userPreferences.setCredentials(username, password)
        // getString throws when "session" is missing; optString stores "" for a missing list.
        userPreferences.putString(KEY_SESSION, reply.getString("session"))
        userPreferences.putString("book_list", reply.optString("book_list"))
        userPreferences.putString("magasin_list", reply.optString("magasin_list"))
        userPreferences.setLoggedIn(true)
    }

    /** Checks that the signed-in user's session is live; without a login the message is empty. */
    suspend fun validate(source: String?) {
        execute(authenticateApi.validate(userPreferences.getString(KEY_SESSION) ?: "", source))
    }

    /** As validate, and the account must hold a subscription. */
    suspend fun validateUser(source: String?) {
        execute(authenticateApi.validateUser(userPreferences.getString(KEY_SESSION) ?: "", source))
    }

    /**
     * Empty without a stored session, so EXTRAS then carries only the extras.
     */
    private fun sessionParameter(): String =
        userPreferences.getString(KEY_SESSION)?.let { "&session=" + Uri.encode(it) } ?: ""

    /** Runs the call off the main thread; 401 and 403 become AuthenticationException. */
    private suspend fun execute(call: Call<ResponseBody>): JSONObject = withContext(Dispatchers.IO) {
        val response = call.execute()
        // On failure the error body is read, so the server's message reaches the exception. Text
        // that isn't a JSON object gives an empty object.
        val text = (if (response.isSuccessful) response.body() else response.errorBody())?.string() ?: ""
        val json = if (text.startsWith("{")) JSONObject(text) else JSONObject()
        when {
            response.isSuccessful -> json
            // With no "message" field this is "", the case the exception's doc treats as a request
            // for login. Other codes fall back to the HTTP reason phrase.
            response.code() == 401 || response.code() == 403 -> throw AuthenticationException(json.optString("message"))
            else -> throw HttpException(response.code(), json.optString("message", response.message()))
        }
    }

    companion object {
        const val KEY_SESSION = "session"
        /**
         * Kept in the companion object, so tokens are shared by every instance and held only in
         * memory until the process ends. The map is concurrent because coroutines may authenticate
         * at the same time.
         */
        private val tokens = ConcurrentHashMap<String, String>()

        /** The access token the last authenticate got for the issue, for its file requests; null for none. */
        @JvmStatic
        fun getToken(customer: String, catalog: Int): String? = tokens["$customer/$catalog"]
    }
}
