package com.velrotor.reader.base.database.dao

import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.storage.Storage

/**
 * Podcasts, episodes and audio items in the Room database. Every call does database work, so it
 * runs off the main thread.
 */
class PodcastDaoHelper(
    private val database: VelrotorDatabase,
    private val audioPreferences: AudioPreferences,
    private val storage: Storage,
    private val cache: Cache,
) {
    /**
     * Read on each use; the database hands back the same DAO instance every time.
     */
    private val podcastDao get() = database.podcastDao()
    private val audioItemDao get() = database.audioItemDao()

    fun getPodcastCount(): Int = podcastDao.getPodcastCount()

    /**
     * Runs one extra episode query per podcast.
     */
    fun getAllPodcasts(): List<PodcastWithEpisodes> = podcastDao.getAllPodcasts().map(::withEpisodes)

    /** Podcasts listed under the feed key "kioskId/regionId". */
    fun getPodcastsForFeed(feed: String): List<PodcastWithEpisodes> = podcastDao.getPodcastsForFeed(feed).map(::withEpisodes)

    /** Podcasts that have at least one episode. */
    fun getPodcastsWithEpisodes(): List<PodcastWithEpisodes> = getAllPodcasts().filter { it.episodes.isNotEmpty() }

    /**
     * Null when no podcast has the id.
     */
    fun getPodcastWithEpisodes(id: String): PodcastWithEpisodes? = podcastDao.getPodcast(id)?.let(::withEpisodes)

    fun getAudioItem(id: String): AudioItem? = audioItemDao.getAudioItem(id)

    /**
     * Stores a feed's podcasts with their episodes; podcasts no longer in it leave the feed. The
     * played share of an episode stored before is kept, since the server does not know it.
     */
    fun savePodcasts(feed: String, podcasts: List<PodcastWithEpisodes>) {
        // One transaction, so a reader never sees the feed cleared but not yet refilled, and a
        // failure leaves the earlier state.
        database.runInTransaction {
            // Clearing first drops podcasts missing from the new list out of the feed. Those in
            // the list get the feed back when inserted.
            podcastDao.clearFeed(feed)
            podcastDao.insertPodcasts(podcasts.map { it.podcast.copy(feed = feed) })
            // Stored progress is read before REPLACE overwrites the row. An episode not stored yet
            // keeps its own progress.
            podcastDao.insertEpisodes(podcasts.flatMap { it.episodes }.map { episode ->
                podcastDao.getEpisode(episode.id)?.let { episode.copy(progress = it.progress) } ?: episode
            })
        }
    }

    /** Replaces the play queue with the items, in their order; progress stored before is kept. */
    fun saveQueue(items: List<AudioItem>) {
        database.runInTransaction {
            // Items left out of the new list stay stored with their progress but get position -1.
            audioItemDao.clearQueue()
            // The position is the list index, so the third item gets 2. With duplicate ids the
            // later entry replaces the earlier row.
            audioItemDao.insert(items.mapIndexed { index, item ->
                item.copy(progress = audioItemDao.getAudioItem(item.id)?.progress ?: item.progress, queuePosition = index)
            })
        }
    }

    fun getQueue(): List<AudioItem> = audioItemDao.getQueue()

    private fun withEpisodes(podcast: Podcast) = PodcastWithEpisodes(podcast, podcastDao.getEpisodes(podcast.id))
}
