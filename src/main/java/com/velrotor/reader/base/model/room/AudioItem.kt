package com.velrotor.reader.base.model.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Anything the player plays: a podcast episode or a narrated article, under the id of its source
 * (episode id or media id), with the url it streams from. duration and progress, the last played position, are in ms; queuePosition is its place in the play
 * queue, -1 when it is not queued.
 */
@Entity(tableName = "audio_item")
data class AudioItem(
    @PrimaryKey val id: String,
    val title: String?,
    val subtitle: String?,
    val url: String,
    val imageUrl: String?,
    val duration: Long,
    val progress: Long = 0,
    val queuePosition: Int = -1,
)
