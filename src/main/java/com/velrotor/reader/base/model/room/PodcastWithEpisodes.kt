/*
 * Room loads a podcast row together with every episode whose podcastId equals its id.
 */
package com.velrotor.reader.base.model.room

import androidx.room.Embedded
import androidx.room.Relation

data class PodcastWithEpisodes(
    @Embedded val podcast: Podcast,
    @Relation(parentColumn = "id", entityColumn = "podcastId") val episodes: List<PodcastEpisode>,
) {
    fun toBasicPodcast(): Podcast = podcast
}
