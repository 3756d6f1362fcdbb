package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.network.api.ContentApi
import io.reactivex.Single

/** Teasers of an issue: fetched from the content server and kept in the database with their version. */
class TeaserRepository(
    private val contentApi: ContentApi,
    private val appResources: AppResources,
    private val databaseHelper: DatabaseHelper
) {

    /** The stored teasers of the issue, or, when none are stored, the server's, which are then stored. */
    fun getTeasers(customer: String, catalog: Int): Single<List<Teaser>> = Single.defer {
        if (databaseHelper.getTeaserVersion(customer, catalog) > 0) {
            Single.just(databaseHelper.getTeasers(customer, catalog))
        } else {
            contentApi.getTeaserVersion(customer, catalog).single().flatMap { version ->
                fetchAndStore(customer, catalog, version["version"] ?: 0)
            }
        }
    }

    /**
     * Teaser version check: asks the server for the version and, when it is newer than
     * currentVersion, fetches and stores the new teasers. Returns the server's version.
     */
    fun updateTeasersIfNewer(customer: String, catalog: Int, currentVersion: Int): Single<Int> =
        contentApi.getTeaserVersion(customer, catalog).single().flatMap { reply ->
            val version = reply["version"] ?: 0
            if (version > currentVersion) fetchAndStore(customer, catalog, version).map { version } else Single.just(version)
        }

    private fun fetchAndStore(customer: String, catalog: Int, version: Int): Single<List<Teaser>> =
        contentApi.getTeasers(customer, catalog).single().doOnSuccess { teasers ->
            databaseHelper.saveTeasers(customer, catalog, version, teasers)
        }
}

/** The teasers whose section is the given one, in their order. */
fun getTeasersForSection(teasers: List<Teaser>, section: String?): List<Teaser> =
    teasers.filter { it.section == section }
