/*
 * Runs an automatic download of a provisional item on a background coroutine. It authenticates for
 * the item's customer and catalog, then enqueues the item with a new DownloadManager. Only if
 * enqueue returns true does it download the catalogs the item may replace and start
 * DownloadService under a wake lock. The download job is scheduled whatever enqueue returns, but
 * an exception in any earlier step skips it, because the whole sequence shares one try block that
 * only logs the failure.
 */
package com.velrotor.reader.base.network

import android.content.Context
import android.content.Intent
import androidx.legacy.content.WakefulBroadcastReceiver
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AutoDownloadReceiverKtKt {
    companion object {
        fun startDownload(
            authenticateManager: AuthenticateManager,
            provisionalItem: ProvisionalItem,
            context: Context,
        ) {
            // GlobalScope is tied to no lifecycle, so the work outlives the caller and nothing
            // here cancels it.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // Runs before enqueueing; if it throws, nothing is downloaded and no job is
                    // scheduled.
                    authenticateManager.authenticate(provisionalItem.customer,provisionalItem.catalog)
                    Logging.log(this, "Starting auto download of provisional $provisionalItem")

                    // enqueue the provisional for download
                    val downloadManager = DownloadManager()
                    val downloaded = downloadManager.enqueue(provisionalItem, true, true)
                    if (downloaded && provisionalItem.canThisReplaceAnExistingCatalog) {
                        replaceExistingCatalogs(provisionalItem, downloadManager)
                    }
                    if (downloaded) {
                        val serviceIntent = Intent(context, DownloadService::class.java)
                        WakefulBroadcastReceiver.startWakefulService(context, serviceIntent)
                    }
                    // always enqueue the job
                    DownloadJobService.enqueueJob(context)
                } catch (e: Exception) {
                    Logging.log(this, "Auto download failed $e")
                }
            }
        }


        private fun replaceExistingCatalogs(item: ProvisionalItem, downloadManager: DownloadManager) {
            // A null replaceList skips replacement; each entry's first and second components are
            // used as customer and catalog number, and pairs with no stored catalog are skipped
            // silently.
            item.replaceList?.forEach { (customer, catalogNumber) ->
                val catalog = DatabaseHelper.getInstance().getCatalog(customer, catalogNumber)
                catalog?.let {
                    downloadManager.download(catalog)
                }
            }
        }
    }
}
