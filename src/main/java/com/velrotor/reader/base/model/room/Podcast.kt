package com.velrotor.reader.base.model.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A podcast of the audio universe. feed is the "kioskId/regionId" key it was last listed under.
 */
@Entity(tableName = "podcast")
data class Podcast(
    @PrimaryKey val id: String,
    val title: String?,
    val imageUrl: String?,
    val feed: String?,
)
