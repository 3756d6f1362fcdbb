/*
 * Checks whether a newer teaser version exists for one provisional issue and, if the repository
 * confirms it, refreshes the stored catalog. updateTeasers compares the stored teaser version with
 * provisional.contentVersion, waits two seconds, then asks TeaserRepository for the newer version
 * and passes the emitted value to applyTeaserVersion. The Single emits 0 for no change, or a value
 * with bit 2 set once teaser data was updated.
 */
package com.velrotor.reader.model.network

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.utils.ArticleDataHolder
import com.velrotor.reader.base.utils.Logging

import io.reactivex.Single

open class UpdateTeasersAndCatalogTask(
    private val provisional: ProvisionalItem,
    private val teaserRepository: TeaserRepository
) {

    companion object {
        /**
         * Milliseconds the calling thread sleeps before teasers are requested.
         */
        private const val OFFSET_TIME_FOR_TEASER_UPDATE_DATA_TO_APPEAR = 2000L
    }

    /**
     * Fetched on first use, so constructing the task does not touch the database.
     */
    private val databaseHelper by lazy {
        DatabaseHelper.getInstance()
    }

    fun updateTeasers(): Single<Int> {
        var teaserDataUpdated = 0
        val customer = provisional.customer
        val catalog = provisional.catalog

        val currentTeaserVersion = databaseHelper.getTeaserVersion(customer, catalog)
        // A stored version of 0 ends early with 0, before any network request.
        if (currentTeaserVersion == 0) {
            return Single.just(teaserDataUpdated)
        }

        val networkTeaserVersion = provisional.contentVersion
        // Only a strictly higher announced version goes on: stored 5 with a contentVersion of 5 or
        // null returns 0.
        if (networkTeaserVersion == null || networkTeaserVersion <= currentTeaserVersion) {
            return Single.just(teaserDataUpdated)
        }

        Logging.debug(this, "UpdateTeasersTask, catalog=$catalog")
        return try {
            // The sleep runs on the calling thread when updateTeasers is called, not on
            // subscription, and the try only catches errors thrown while building the Single, not
            // errors the Single emits later.
            Thread.sleep(OFFSET_TIME_FOR_TEASER_UPDATE_DATA_TO_APPEAR)
            teaserRepository.updateTeasersIfNewer(customer, catalog, currentTeaserVersion).map { newTeaserVersion ->
                teaserDataUpdated = applyTeaserVersion(
                    currentTeaserVersion,
                    customer,
                    catalog,
                    teaserDataUpdated,
                    newTeaserVersion
                )
                teaserDataUpdated
            }
        } catch (e: Exception) {
            Logging.error(e, javaClass)
            Single.error(e)
        }
    }

    private fun applyTeaserVersion(
        currentTeaserVersion: Int,
        customer: String,
        catalog: Int,
        teaserDataUpdated: Int,
        newTeaserVersion: Int
    ): Int {
        var result = teaserDataUpdated

        // Example: stored 5 and an emitted 7 set bit 2, so 2 is returned; an emitted 5 leaves 0.
        if (newTeaserVersion > currentTeaserVersion) {
            val catalogData = databaseHelper.getCatalog(customer, catalog)
            // Catalogs without full content are not refreshed, but the flag is still set.
            if (catalogData != null && catalogData.partialContent == AbstractCatalogData.PartialContent.Full) {
                // Only logs; the catalog is refreshed either way.
                if (provisional.spreadVersion > catalogData.getSpreadVersion()) {
                    logBlankPagesRemoved(catalogData)
                }
                refreshCatalog(catalogData)
            }
            Logging.debug(this@UpdateTeasersAndCatalogTask, "Teaser data updated from $currentTeaserVersion to $newTeaserVersion")
            // Mark that teaser data was updated
            result = result or 2
        } else {
            Logging.debug(this@UpdateTeasersAndCatalogTask, "No new teasers, version=$currentTeaserVersion")
        }
        return result
    }

    private fun logBlankPagesRemoved(catalogData: Catalog) {
        val blankPagesRemoved = catalogData.hasPages() && catalogData.isDownloaded()
        if (blankPagesRemoved) {
            Logging.debug(this, "Some blank pages removed")
        }
    }

    /**
     * Writes the catalog back to the database, starts its download, then clears ArticleDataHolder.
     */
    private fun refreshCatalog(catalogData: Catalog) {
        DatabaseHelper.getInstance().updateCatalog(catalogData)
        DownloadManager().download(catalogData)
        ArticleDataHolder.getInstance().clear()
    }

}
