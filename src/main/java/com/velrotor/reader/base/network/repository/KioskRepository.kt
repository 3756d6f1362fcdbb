package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.exception.HttpException
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.TitlesKt
import com.velrotor.reader.base.network.api.ContentApi
import io.reactivex.Single
import retrofit2.Call

/** The kiosk's issues and titles from the content server; each Single runs its request when subscribed. */
class KioskRepository(
    private val contentApi: ContentApi,
    private val databaseHelper: DatabaseHelper,
    private val teaserRepository: TeaserRepository,
    private val appResources: AppResources
) {

    /** Issues of the titles published before date ("tomorrow" or yyyy-MM-dd), newest first; count <= 0 = all. */
    fun getProvisionals(titles: Array<String>?, date: String, count: Int): Single<ProvisionalKt> =
        contentApi.getProvisionals(join(titles), date, if (count > 0) count else null).single()

    fun getProvisional(titles: Array<String>?, date: String, count: Int): Single<ProvisionalKt> =
        getProvisionals(titles, date, count)

    /** Every issue of the titles, newest first. */
    fun getProvisionals(titles: Array<String>?): Single<ProvisionalKt> =
        contentApi.getProvisionals(join(titles), null, null).single()

    /** count issues before (PAST) or after (FUTURE) date, skipping page * count. */
    fun getProvisionalsInDirection(titles: Array<String>?, date: String, count: Int, direction: String, page: Int): Single<ProvisionalKt> =
        contentApi.getProvisionalsInDirection(join(titles), date, count, direction, page).single()

    /**
     * limit is sent as count. excludes is joined like titles, so a null array is still sent as an
     * empty exclude.
     */
    fun getRelatedProvisionals(
        titles: Array<String>?, excludes: Array<String>?, tags: String?, matchTags: String?, mode: String?, limit: Int
    ): Single<ProvisionalKt> =
        contentApi.getRelatedProvisionals(join(titles), join(excludes), tags, matchTags, mode, limit).single()

    /**
     * Excludes nothing and asks for at most RELATED_LIMIT (30) issues.
     */
    fun getRelatedProvisional(titles: Array<String>?, tags: String?, matchTags: String?, mode: String?): Single<ProvisionalKt> =
        getRelatedProvisionals(titles, emptyArray(), tags, matchTags, mode, RELATED_LIMIT)

    /** The title's free demo issue, or an empty list. */
    fun getDemoProvisional(title: String): Single<ProvisionalKt> = contentApi.getDemoProvisional(title).single()

    /** Each title with its latest issue, in the order asked. */
    fun fetchTitles(titles: List<String>): Single<TitlesKt> = contentApi.getTitles(titles.joinToString(",")).single()

    fun getTitles(titles: List<String>): Single<TitlesKt> = fetchTitles(titles)

    /**
     * A null array becomes "". Retrofit leaves out only null query values, so the parameter is
     * still sent, with no value.
     */
    private fun join(titles: Array<String>?): String = titles?.joinToString(",") ?: ""

    companion object {
        const val RELATED_LIMIT = 30
    }
}

/** Runs the call on subscription; an answer outside 2xx fails with HttpException. */
internal fun <T> Call<T>.single(): Single<T> = Single.fromCallable {
    // A Retrofit Call can run only once. Cloning gives each subscription a fresh call, so the
    // Single can be resubscribed or retried.
    val response = clone().execute()
    val body = response.body()
    // A 2xx answer with no body fails too, since a Single cannot emit null.
    if (!response.isSuccessful || body == null) {
        // The server's error body is preferred as the message. string() consumes that body.
        throw HttpException(response.code(), response.errorBody()?.string() ?: response.message())
    }
    body
}
