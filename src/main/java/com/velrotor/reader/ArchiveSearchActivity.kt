/*
 * Runs an archive search off the main thread and lists its hits. search launches fetch on the IO
 * dispatcher; fetch fills the TITLES and QUERY placeholders of the url_archive_search URL, reads
 * the JSON "results", and pairs each SearchResult with the issue's provisional. Back on the main
 * thread the hits list and resultSet are replaced and HitAdapter is refreshed. A tapped row hands
 * its hit and the whole result set to ArchiveSearchAdapterAuthenticate, and onActivityResult picks
 * up a successful login. GetDatesFromTitles separately asks url_available for a date range.
 */
package com.velrotor.reader

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.moshi.Moshi
import com.velrotor.reader.adapters.ArchiveSearchAdapterAuthenticate
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.SearchResult
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.model.content.search.SearchResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Searches the archive of the kiosk's titles (string url_archive_search) and lists the hits. A
 * hit is authenticated, downloaded if needed and opened at its page with the results; a refusal
 * opens the login screen, whose result (9001) opens it after all.
 */
class ArchiveSearchActivity : BaseActivity() {

    /** The results of one search, handed on to the spread viewer. */
    data class ResultSet(override val query: String, override val results: List<SearchResult>) : SearchResultSet

    /**
     * Pairs the search hit with its issue, since a row shows the issue's title and a click needs
     * both.
     */
    private class Hit(val result: SearchResult, val provisional: ProvisionalItem)

    /**
     * Replaced on the main thread after every search and read by HitAdapter.
     */
    private val hits = mutableListOf<Hit>()
    /**
     * Null until the first search finishes; a row can only be tapped after that, which is why the
     * click uses !!.
     */
    private var resultSet: ResultSet? = null

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getComponent(application).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archive_search)
        val input = ActivityCompat.requireViewById<EditText>(this@ArchiveSearchActivity, R.id.archive_search_input)
        ActivityCompat.requireViewById<Button>(this@ArchiveSearchActivity, R.id.archive_search_button).setOnClickListener { search(input.text.toString()) }
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        input.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search(input.text.toString()) }
        }
        ActivityCompat.requireViewById<RecyclerView>(this@ArchiveSearchActivity, R.id.archive_search_results).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = HitAdapter()
        }
    }

    /** The titles searched: the drawer item's, else the start kiosk's. */
    private fun titles(): List<String> {
        val config = appConfig.navDrawerConfig
        // When neither the drawer item nor the first configured item has a "titles" array, the
        // list is empty.
        val array = config.getItemById(navDrawerItem)?.optJSONArray("titles") ?: config.getItemAt(0)?.optJSONArray("titles")
        // The !! cannot fail: a null array gives an empty range.
        return (0 until (array?.length() ?: 0)).map { array!!.getString(it) }
    }

    fun search(query: String) {
        // A blank query returns before the spinner is shown.
        if (query.isBlank()) return
        setSpinnerState(true)
        lifecycleScope.launch {
            // runCatching inside the IO block turns any network or parsing exception into a failed
            // result instead of a crash.
            val found = withContext(Dispatchers.IO) { runCatching { fetch(query.trim()) } }
            hits.clear()
            // A failure leaves the list empty, so the empty view shows and the error dialog
            // follows.
            found.getOrNull()?.let { hits.addAll(it) }
            // Built from the trimmed query even when nothing was found; "  tax " gives "tax".
            resultSet = ResultSet(query.trim(), hits.map { it.result })
            ActivityCompat.requireViewById<RecyclerView>(this@ArchiveSearchActivity, R.id.archive_search_results).adapter?.notifyDataSetChanged()
            ActivityCompat.requireViewById<View>(this@ArchiveSearchActivity, R.id.archive_search_empty).visibility = if (hits.isEmpty()) View.VISIBLE else View.GONE
            setSpinnerState(false)
            found.exceptionOrNull()?.let { showErrorDialog(R.string.login_error_network) }
        }
    }

    private fun fetch(query: String): List<Hit> {
        // Each title is URI-encoded before the comma join, so a comma inside a title is escaped;
        // ["a b","c"] gives "a%20b,c".
        val url = URLHelper.createBuilder(Replace.`in`(appResources.getString(R.string.url_archive_search)))
            .replace("TITLES", titles().joinToString(",") { Uri.encode(it) })
            .replace("QUERY", Uri.encode(query))
            .build()
        // use closes the response; a missing body throws, and search reports that failure.
        val body = URLHelper.request(url).use { it.body()!!.string() }
        // Each entry needs customer, catalog, pageNumber and provisional; articleRef and text fall
        // back to "" when absent.
        val results = JSONObject(body).getJSONArray("results")
        val adapter = Moshi.Builder().build().adapter(ProvisionalItem::class.java)
        return (0 until results.length()).map {
            val hit = results.getJSONObject(it)
            Hit(
                SearchResult(hit.getString("customer"), hit.getInt("catalog"), hit.getInt("pageNumber"),
                    hit.optString("articleRef"), hit.optString("text")),
                adapter.fromJson(hit.getJSONObject("provisional").toString())!!
            )
        }
    }

    /** Opens the issue at the page (or the article) with the search results. */
    fun openProvisional(provisional: ProvisionalItem, articleRef: String?, page: Int, searchResultSet: SearchResultSet?) {
        OpenOrStartDownloadArchiveSearchTask.openOrStartDownloadArchiveSearch(this, provisional, articleRef, page, searchResultSet)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            // A login result without a provisional ends here.
            val provisional = data.getSerializableExtra("loginbuy.provisional_key") as ProvisionalItem? ?: return
            setSpinnerState(true)
            // The page defaults to 1 when the result carries none, and the result set may be null.
            openProvisional(
                provisional, data.getStringExtra("refid"),
                data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1),
                data.getSerializableExtra("com.velrotor.reader.search_result_set") as SearchResultSet?
            )
        }
    }

    private inner class HitAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = hits.size

        /**
         * The platform two-line layout needs no holder fields; rows are found by id when bound.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val hit = hits[position]
            ViewCompat.requireViewById<TextView>(holder.itemView, android.R.id.text1).text =
                getString(R.string.archive_search_hit, hit.provisional.title, hit.result.pageNumber)
            ViewCompat.requireViewById<TextView>(holder.itemView, android.R.id.text2).text = hit.result.text
            holder.itemView.setOnClickListener {
                // The spinner shows before authentication starts.
                setSpinnerState(true)
                ArchiveSearchAdapterAuthenticate.authenticateOrOpenLogin(this@ArchiveSearchActivity,
                    hit.result.customer, hit.result.catalog, hit.provisional, hit.result.pageNumber, resultSet!!)
            }
        }
    }

    /**
     * The first and last publication dates ("yyyy-MM-dd") of the titles' issues (string
     * url_available); empty texts when the server has none or can't be reached.
     */
    open class GetDatesFromTitles(private val titles: Array<String>?) : AsyncTask<Void, Void, Pair<String, String>>() {
        /**
         * A null titles array leaves the TITLES placeholder empty.
         */
        override fun doInBackground(vararg params: Void?): Pair<String, String> = try {
            val url = URLHelper.createBuilder(Replace.`in`(Application.getVR().getString(R.string.url_available)))
                .replace("TITLES", titles.orEmpty().joinToString(",") { Uri.encode(it) })
                .build()
            val json = JSONObject(URLHelper.request(url).use { it.body()!!.string() })
            // Both keys are required; if either is missing, getString throws and the catch returns
            // the empty pair.
            Pair(json.getString("min"), json.getString("max"))
        } catch (e: Exception) {
            Pair("", "")
        }
    }
}
