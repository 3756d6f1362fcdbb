package com.velrotor.reader.base.model.room

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * One episode of a podcast. progress is the played share in percent; it is kept on this device
 * and survives a refresh of the episode list.
 */
@Entity(tableName = "podcast_episode", indices = [Index("podcastId")])
data class PodcastEpisode(
    @PrimaryKey val id: String,
    val podcastId: String,
    val title: String?,
    val author: String?,
    val url: String,
    val imageUrl: String?,
    val imageSignature: String?,
    val duration: Long,
    val durationUnit: TimeUnit,
    val publishedAt: Date,
    val progress: Int = 0,
) {
    /** Publication time in ms, the sort key of the newest-first lists. */
    val date: Long
        get() = publishedAt.time

    /**
     * toMillis turns duration into ms, so 90 in SECONDS gives 90000. The podcast title becomes the
     * subtitle. progress and queuePosition take AudioItem's defaults, 0 and -1, and the episode's
     * percent progress is not carried over.
     */
    fun toAudioItem(podcastTitle: String?) =
        AudioItem(id, title, podcastTitle, url, imageUrl, durationUnit.toMillis(duration))
}
