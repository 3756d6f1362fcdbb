/*
 * Opens a catalog picked from archive search, downloading it first when needed, or sends the user
 * to the login screen when authentication fails. The public entry point runs one coroutine at a
 * time. It looks the catalog up on the IO dispatcher and reduces the outcome to an integer code: 0
 * when the content is already available, 1 when a download was started or resumed, -1 when
 * authentication threw, and -3 when a download could not start. That code chooses between opening
 * the article or spread screen, starting login, or showing a failure toast, and each branch turns
 * the activity's spinner off on the main dispatcher.
 */
package com.velrotor.reader

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Has only companion members, so its state is shared by every caller rather than held per
 * instance.
 */
class OpenOrStartDownloadArchiveSearchTask {
        companion object {

            /**
             * Holds the last launched job and is shared across all activities that call in, so it
             * serves as a single global guard against overlapping requests.
             */
            private var job: Job? = null

            /**
             * Reads the catalog from the database again and opens it. A non-null article reference
             * opens DynamicArticleActivity for that article, and otherwise SpreadActivity opens at
             * startingPage with the search results.
             */
            private suspend fun openCatalog(
                databaseHelper: DatabaseHelper,
                provisionalItem: ProvisionalItem,
                articleRef: String?,
                baseActivity: BaseActivity,
                startingPage: Int,
                searchResultSet: SearchResultSet?
            ) {
                val catalog = databaseHelper.getCatalog(
                    provisionalItem.customer,
                    provisionalItem.catalog
                )
                catalog?.let {
                    if (articleRef != null) {
                        val intent = Intent(
                            baseActivity,
                            DynamicArticleActivity::class.java
                        )
                        intent.putExtra("extra_customer", provisionalItem.customer)
                        intent.putExtra("extra_catalog_id", provisionalItem.catalog)
                        intent.putExtra("extra_type", 1)
                        intent.putExtra("extra_article_ref", articleRef)
                        intent.putExtra(
                            "tagging_source",
                            "Archive search"
                        )
                        baseActivity.startActivity(intent)
                    } else {
                        SpreadActivity.openSpread(
                            baseActivity,
                            it,
                            startingPage,
                            searchResultSet
                        )
                    }
                    withContext(Dispatchers.Main) {
                        baseActivity.setSpinnerState(false)
                    }
                }
                // Runs even when the catalog row is missing, so a lookup that finds nothing opens
                // no screen but still stops the spinner.
                withContext(Dispatchers.Main) {
                    baseActivity.setSpinnerState(false)
                }
            }

            /**
             * Resumes an unfinished download when one is recorded, with no authentication step.
             * For example, a record in any status other than STATUS_SUCCESS gives 1 if
             * resumeDownload returns true and -3 if it returns false. With no record, or with a
             * record already marked successful, it falls back to startDownload, which
             * authenticates first and can therefore also return -1.
             */
            private suspend fun ensureDownloaded(
                provisionalItem: ProvisionalItem,
                authenticateManager: AuthenticateManager
            ): Int {
                val result: Int
                val downloadManager = DownloadManager()
                val downloadInfo = downloadManager.getDownloadInfo(provisionalItem.customer, provisionalItem.catalog)
                result = if (downloadInfo != null && downloadInfo.status != DownloadInfo.STATUS_SUCCESS) {
                    if (downloadManager.resumeDownload(provisionalItem)) {
                        1
                    } else {
                        -3
                    }
                } else {
                    startDownload(provisionalItem, authenticateManager)
                }
                return result
            }

            // Returns 1 when the download started, -3 when it could not be started and -1 when authentication failed
            private suspend fun startDownload(provisionalItem: ProvisionalItem, authenticateManager: AuthenticateManager): Int {
                val result: Int
                val downloadManager = DownloadManager()
                // Any exception thrown by authenticate becomes -1, and no download is attempted.
                try {
                    authenticateManager.authenticate(
                        provisionalItem.customer,
                        provisionalItem.catalog
                    )
                } catch (e: Exception) {
                    return -1
                }
                val startDownload = downloadManager.startDownload(provisionalItem, false, true)
                result = if (startDownload) {
                    1
                } else {
                    -3
                }
                return result
            }

            fun openOrStartDownloadArchiveSearch(activity: ArchiveSearchActivity, provisionalItem: ProvisionalItem, articleRef: String?, startingPage: Int, searchResultSet: SearchResultSet?): Unit {
                // Ignores the call while an earlier launch is still active, so repeated calls
                // cannot start overlapping downloads or open a screen twice.
                if (job?.isActive == true) {
                    return
                }
                // Launched in the activity's lifecycleScope, so the work is cancelled when that
                // activity is destroyed.
                job = activity.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        val databaseHelper = DatabaseHelper.getDatabaseHelper()
                        val catalog = databaseHelper.getCatalog(
                            provisionalItem.customer,
                            provisionalItem.catalog
                        )
                        // When a catalog row exists, the code is 0 if isAvailable accepts the
                        // article reference, and otherwise comes from ensureDownloaded. When there
                        // is no row, it comes from a fresh authenticated startDownload, which is
                        // the other path that can give -1.
                        val result: Int = catalog?.let {
                            if (it.isAvailable(articleRef)) {
                                0
                            } else {
                                ensureDownloaded(provisionalItem, activity.authenticateManager)
                            }
                        } ?: run {
                            startDownload(provisionalItem, activity.authenticateManager)
                        }
                        // A result of -3 opens nothing: it says the download failed and stops
                        // the spinner.
                        when (result) {
                            -1 -> {
                                // Carries the provisional item, starting page, search results and
                                // article reference to the login screen, which is started for a
                                // result under RC_LOGIN.
                                val intent = Intent(activity, LoginBuyActivity::class.java)
                                intent.putExtra(
                                    "loginbuy.provisional_key",
                                    provisionalItem
                                )
                                intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", startingPage)
                                intent.putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                                intent.putExtra("refid", articleRef)
                                activity.startActivityForResult(intent, BaseActivity.RC_LOGIN)
                                withContext(Dispatchers.Main) {
                                    activity.setSpinnerState(false)
                                }
                            }
                            // A started or resumed download goes straight to openCatalog, the same
                            // as content that is already available. openCatalog only reads the
                            // database and does not wait for the download to finish.
                            0, 1 -> {
                                openCatalog(
                                    databaseHelper,
                                    provisionalItem,
                                    articleRef,
                                    activity,
                                    startingPage,
                                    searchResultSet
                                )
                            }
                            -3 -> withContext(Dispatchers.Main) {
                                // Reached only for -3. The toast and the spinner change both run
                                // on the main dispatcher because this block is otherwise executing
                                // on IO.
                                Toast.makeText(
                                    activity,
                                    ResourcesUtilities.getString(R.string.download_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                                activity.setSpinnerState(false)
                            }
                        }
                    }
                }
            }
        }
    }
