/*
 * Declares the SQL for podcasts and their episodes: reads by feed, by id or in full, an episode
 * list per podcast, replace-inserts, unlinking a feed, and episode progress updates.
 * PodcastDao_Impl implements it, and PodcastDaoHelper combines these calls.
 */
package com.velrotor.reader.base.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode

@Dao
interface PodcastDao {
    /**
     * Sorted by title; SQLite puts NULL titles before all others.
     */
    @Query("SELECT * FROM podcast WHERE feed = :feed ORDER BY title")
    fun getPodcastsForFeed(feed: String): List<Podcast>

    @Query("SELECT * FROM podcast ORDER BY title")
    fun getAllPodcasts(): List<Podcast>

    @Query("SELECT * FROM podcast WHERE id = :id")
    fun getPodcast(id: String): Podcast?

    @Query("SELECT COUNT(*) FROM podcast")
    fun getPodcastCount(): Int

    /**
     * Newest first: publishedAt holds ms, so a larger number means a later date.
     */
    @Query("SELECT * FROM podcast_episode WHERE podcastId = :podcastId ORDER BY publishedAt DESC")
    fun getEpisodes(podcastId: String): List<PodcastEpisode>

    @Query("SELECT * FROM podcast_episode WHERE id = :id")
    fun getEpisode(id: String): PodcastEpisode?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPodcasts(podcasts: List<Podcast>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEpisodes(episodes: List<PodcastEpisode>)

    /**
     * The feed's podcasts stay stored, with feed set to NULL. savePodcasts runs this before
     * reinserting the feed's current podcasts, so podcasts dropped from the feed leave it.
     */
    @Query("UPDATE podcast SET feed = NULL WHERE feed = :feed")
    fun clearFeed(feed: String)

    @Query("UPDATE podcast_episode SET progress = :progress WHERE id = :id")
    fun updateEpisodeProgress(id: String, progress: Int)
}
