package com.velrotor.reader.base.audio

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import io.reactivex.Flowable
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.HttpException
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Narrated articles and podcasts from the content server's audio lists; podcasts are stored in the
 * Room database so they are there offline.
 */
class AudioRepository(
    private val databaseHelper: DatabaseHelper,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val appResources: AppResources,
    private val teaserRepository: TeaserRepository,
    private val cacheApi: CacheApi,
    private val audioPreferences: AudioPreferences,
) {

    /** Refs of the articles that have narration; empty when there are none. */
    fun getNarratedArticles(customer: String, catalog: Int): Flowable<List<String>> =
        Single.fromCallable { body(cacheApi.getNarratedArticles(customer, catalog)) }.toFlowable()

    /** The narrated articles in order; an empty list when they cannot be fetched. */
    fun getTeaserNarratedArticles(customer: String, catalog: Int): Flowable<List<NarratedArticle>> =
        Single.fromCallable { body(cacheApi.getTeaserNarratedArticles(customer, catalog)) }
            .onErrorReturn {
                Logging.error(this, "Failed to fetch narrated articles of $customer/$catalog", it)
                emptyList()
            }
            .toFlowable()

    /**
     * The podcasts of the kiosk/region feed with their episodes, fetched and stored; offline the
     * stored ones, and the fetch error when none are stored.
     */
    fun getPodcasts(kioskId: String, regionId: String): Flow<List<PodcastWithEpisodes>> = flow {
        val feed = "$kioskId/$regionId"
        try {
            podcastDaoHelper.savePodcasts(feed, parsePodcasts(body(cacheApi.getPodcasts(kioskId, regionId))))
        } catch (e: IOException) {
            if (podcastDaoHelper.getPodcastsForFeed(feed).isEmpty()) throw e
            Logging.error(this, "Showing stored podcasts of $feed", e)
        }
        emit(podcastDaoHelper.getPodcastsForFeed(feed))
    }.flowOn(Dispatchers.IO)

    suspend fun getPodcastWithEpisodes(podcastId: String): PodcastWithEpisodes? =
        withContext(Dispatchers.IO) { podcastDaoHelper.getPodcastWithEpisodes(podcastId) }

    suspend fun getAudioItem(id: String): AudioItem? = withContext(Dispatchers.IO) { podcastDaoHelper.getAudioItem(id) }

    private fun <T> body(call: Call<T>): T {
        val response = call.execute()
        if (!response.isSuccessful) throw IOException(HttpException(response))
        return response.body() ?: throw IOException("Empty answer from ${call.request().url()}")
    }

    companion object {
        /** The audio/podcasts answer: [{"podcast": {id, title}, "episodes": [...]}]; durations in s. */
        fun parsePodcasts(list: List<Map<String, Any?>>): List<PodcastWithEpisodes> = list.map { entry ->
            val podcast = entry["podcast"] as Map<*, *>
            val episodes = (entry["episodes"] as? List<*>).orEmpty().map { it as Map<*, *> }
            PodcastWithEpisodes(
                Podcast(id(podcast["id"]), podcast["title"] as String?, podcast["imageUrl"] as String?, null),
                episodes.map {
                    PodcastEpisode(
                        id(it["id"]), id(it["podcastId"]), it["title"] as String?, it["author"] as String?,
                        it["url"] as String, it["imageUrl"] as String?, it["imageSignature"] as String?,
                        (it["duration"] as Number).toLong(), TimeUnit.SECONDS,
                        Date((it["publishedAt"] as Number).toLong()), (it["progress"] as Number?)?.toInt() ?: 0,
                    )
                },
            )
        }

        /** Ids come as JSON numbers (read as doubles) or strings. */
        private fun id(value: Any?): String = if (value is Number) value.toLong().toString() else value.toString()
    }
}
