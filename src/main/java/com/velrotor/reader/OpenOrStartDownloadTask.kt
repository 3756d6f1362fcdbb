/*
 * Opens a catalog, or an article in it, and downloads it first when it is not stored yet. The work
 * runs in a coroutine tied to the calling activity's lifecycle. openOrStartDownload loads the
 * catalog on the IO dispatcher and picks one of four paths: open it, resume or start a download,
 * or suggest auto download. It turns that choice into an integer code, and a when block acts on
 * the code. prepareDownload and startDownload authenticate, download and return those codes, and
 * handleAuthFail reacts to code -1. The shared job field means a new call does nothing while an
 * earlier run is still active.
 */
package com.velrotor.reader

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Holds only companion members, so callers use it without making an instance.
 */
class OpenOrStartDownloadTask {
    companion object {

        /**
         * The last launched run. The guard in openOrStartDownload reads it, and handleAuthFail
         * clears it before it calls back into the flow.
         */
        var job: Job? = null

        /**
         * Finds out what the catalog needs, then acts on the result code. Toasts, spinner changes
         * and the suggestion dialog switch to the Main dispatcher, because the rest of the work
         * runs on IO.
         */
        fun openOrStartDownload(
            baseActivity: BaseActivity,
            provisional: ProvisionalItem,
            articleRef: String?,
            reorderArticleToFront: Boolean,
            startingPage: Int,
            retryAuthenticateIfAuthenticationFailed: Boolean
        ) {
            // A second tap while a run is in progress is dropped, not queued.
            if(job?.isActive == true) { return }
            // launchWhenCreated runs the body only while the lifecycle is at least CREATED, and
            // suspends it otherwise.
            job = baseActivity.lifecycleScope.launchWhenCreated {
                withContext(Dispatchers.IO) {
                    val database = DatabaseHelper.getDatabaseHelper()
                    val catalog = database.getCatalog(provisional.customer, provisional.catalog)

                    // Example paths: a stored catalog that has the article gives 0 with no network
                    // work. A stored catalog without it goes to prepareDownload. An unknown
                    // catalog gives 2 when the activity wants to suggest auto download, and
                    // otherwise gives startDownload's 1, -1 or -3.
                    val result = if (catalog != null) {
                        if (catalog.hasArticle(articleRef)) { 0 } else {
                            prepareDownload(
                                provisional,
                                retryAuthenticateIfAuthenticationFailed,
                                baseActivity.authenticateManager
                            )
                        }
                    } else {
                        if (baseActivity.shouldShowAutoDownloadSuggestion()) {
                            2
                        } else {
                            startDownload(
                                provisional,
                                baseActivity.shouldDownloadSpreadFiles(provisional, articleRef),
                                retryAuthenticateIfAuthenticationFailed,
                                baseActivity.authenticateManager
                            )
                        }
                    }

                    // 0/1: catalog can be opened, 2: suggest auto download,
                    // -1: authentication failed, -3: download failed
                    when (result) {
                        -1 -> handleAuthFail(
                            retryAuthenticateIfAuthenticationFailed,
                            baseActivity,
                            provisional,
                            startingPage,
                            articleRef,
                            reorderArticleToFront
                        )
                        // Code 1 means a download or resume call has just returned true, so the
                        // catalog is opened right after it.
                        0, 1 -> openCatalogOrArticle(
                            database,
                            provisional,
                            articleRef,
                            baseActivity,
                            reorderArticleToFront,
                            startingPage
                        )
                        -3 -> withContext(Dispatchers.Main) {
                            // Code -3 comes from a failed download or a failed resume, and the
                            // user gets a short failure message.
                            Toast.makeText(
                                baseActivity,
                                ResourcesUtilities.getString(R.string.download_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                            // The spinner is turned off on every failure path, so the screen does
                            // not stay busy.
                            baseActivity.setSpinnerState(false)
                        }
                        // The suggestion gets all the original arguments so that the flow can be
                        // started again from it.
                        2 -> withContext(Dispatchers.Main) {
                            baseActivity.showAutoDownloadSuggestion(
                                provisional,
                                articleRef,
                                reorderArticleToFront,
                                startingPage,
                                retryAuthenticateIfAuthenticationFailed
                            )
                        }

                        -2 -> withContext(Dispatchers.Main) {
                            Toast.makeText(
                                baseActivity,
                                R.string.download_error,
                                Toast.LENGTH_SHORT
                            ).show()
                            baseActivity.setSpinnerState(false)
                        }

                        else -> withContext(Dispatchers.Main) {
                            Toast.makeText(
                                baseActivity,
                                ResourcesUtilities.getString(R.string.download_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                            baseActivity.setSpinnerState(false)
                        }
                    }
                }
            }
        }

        /**
         * Without the retry flag, it goes straight to the login/buy screen with an empty message.
         * With it, it authenticates again and then restarts the whole flow with the flag set to
         * false.
         */
        private suspend fun handleAuthFail(
            retryAuthenticateIfAuthenticationFailed: Boolean,
            baseActivity: BaseActivity,
            provisional: ProvisionalItem,
            startingPage: Int,
            articleRef: String?,
            reorderArticleToFront: Boolean
        ) {
            // Here the user can only fix the failure by logging in or buying.
            if (!retryAuthenticateIfAuthenticationFailed) {
                baseActivity.startLoginBuyActivity(provisional, startingPage, articleRef, "")
                setSpinnerAsync(baseActivity)
                return
            }

            try {
                baseActivity.authenticateManager.authenticate(
                    provisional.customer,
                    provisional.catalog,
                    "",
                    retryAuthenticateIfAuthenticationFailed
                )
                // The retry passes false, so a second authentication failure goes to the login/buy
                // screen instead of retrying again. It runs from inside this job, so the job is let
                // go first, else the guard in openOrStartDownload drops the retry.
                job = null
                baseActivity.openOrStartDownload(
                    provisional,
                    articleRef,
                    reorderArticleToFront,
                    startingPage,
                    false
                )
            } catch (e: Exception) {
                // The message from an AuthenticationException is passed on to the login/buy
                // screen. Any other exception passes an empty string.
                baseActivity.startLoginBuyActivity(
                    provisional,
                    startingPage,
                    articleRef,
                    if (e is AuthenticationException) e.message else ""
                )
                setSpinnerAsync(baseActivity)
            }
        }

        /**
         * Reads the catalog from the database again, because a download that has just finished may
         * have created it. If it is still null, nothing opens, but the spinner is still cleared.
         */
        private suspend fun openCatalogOrArticle(
            databaseHelper: DatabaseHelper,
            provisional: ProvisionalItem,
            articleRef: String?,
            baseActivity: BaseActivity,
            reorderArticleToFront: Boolean,
            startingPage: Int
        ) {
            val catalog = databaseHelper.getCatalog(
                provisional.customer,
                provisional.catalog
            )

            catalog?.let {
                // There are three cases. A null articleRef opens the spread view, an empty one
                // opens the article list, and a non-empty one opens that single article.
                if (articleRef != null) {
                    // An articleRef has been provided, we start the article activity
                    if (articleRef.isNotEmpty()) {
                        // Start dynamic article activity
                        Logging.log(this, "Opening article from $catalog with ref $articleRef")

                        val intent = Intent(baseActivity, DynamicArticleActivity::class.java)
                        // REORDER_TO_FRONT brings a running instance of the article activity to
                        // the front instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

                        intent.putExtra("extra_customer", it.customer)
                        intent.putExtra("extra_catalog_id", it.id)
                        intent.putExtra("extra_type", 1)
                        intent.putExtra("extra_article_ref", articleRef)
                        intent.putExtra("extra_reorder_article_to_front", reorderArticleToFront)
                        intent.putExtra("tagging_source", "Frontpage")

                        baseActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)

                    } else {
                        // Start articles activity
                        val intent = Intent(baseActivity, ArticlesActivity::class.java)

                        intent.putExtra("extra_customer", it.customer)
                        intent.putExtra("extra_catalog_id", it.id)

                        // Both article screens report back under the same request code.
                        baseActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                    }
                } else {
                    // No articleRef has been provided, so we just start the catalog activity
                    SpreadActivity.start(
                        baseActivity, it, provisional,
                        startingPage,
                        KioskActivity.RC_VIEW_SPREAD
                    )
                    // On tablets the calling activity is finished once the spread view has been
                    // started.
                    if (SystemUtil.isTablet()) {
                        baseActivity.finish()
                    }
                }
            }
            // Runs for every case, including a missing catalog.
            setSpinnerAsync(baseActivity)
        }

        /**
         * If an earlier download exists and did not succeed, it resumes that download without
         * authenticating, giving 1 on success and -3 on failure. With no earlier download, or a
         * successful one, it runs a full startDownload that includes spread files.
         */
        private suspend fun prepareDownload(
            provisional: ProvisionalItem,
            retryAuthenticateIfAuthenticationFailed: Boolean,
            authenticateManager: AuthenticateManager
        ): Int {
            val downloadManager = DownloadManager()
            val downloadInfo = downloadManager.getDownloadInfo(
                provisional.customer,
                provisional.catalog
            )
            // Example: a stored download whose status is anything other than STATUS_SUCCESS is
            // resumed, while a null downloadInfo starts a fresh download.
            return if (downloadInfo != null && downloadInfo.statusCode != DownloadInfo.STATUS_SUCCESS) {
                if (downloadManager.resumeDownload(provisional)) {
                    1
                } else {
                    -3
                }
            } else {
                startDownload(
                    provisional,
                    true,
                    retryAuthenticateIfAuthenticationFailed,
                    authenticateManager
                )
            }
        }

        /**
         * Authenticates before it downloads. It returns -1 when authentication throws, -3 when
         * download returns false, and 1 when download returns true.
         */
        private suspend fun startDownload(
            provisional: ProvisionalItem,
            shouldDownloadSpreadFiles: Boolean,
            retryAuthenticateIfAuthenticationFailed: Boolean,
            authenticateManager: AuthenticateManager
        ): Int {
            val downloadManager = DownloadManager()
            // The extra parameter is sent only when the retry flag is false, as on the second
            // attempt started by handleAuthFail.
            val parameters = if (retryAuthenticateIfAuthenticationFailed) {
                ""
            } else {
                "&forcenew=true"
            }
            try {
                authenticateManager.authenticate(
                    provisional.customer,
                    provisional.catalog,
                    parameters
                )
            } catch (ex: Exception) {
                // Every exception counts as an authentication failure, and openOrStartDownload
                // passes code -1 to handleAuthFail.
                return -1
            }
            return if (!downloadManager.download(
                    provisional,
                    false,
                    shouldDownloadSpreadFiles
                )
            ) {
                -3
            } else {
                1
            }
        }

        /**
         * Switches to Main because its callers run inside the IO context, and only Main may touch
         * the spinner view.
         */
        private suspend fun setSpinnerAsync(baseActivity: BaseActivity) {
            withContext(Dispatchers.Main) {
                baseActivity.setSpinnerState(false)
            }
        }
    }
}
