/*
 * Declares the SQL for the play-queue table: a single-item lookup, the ordered queue, a bulk
 * replace-insert, progress updates and a queue reset. AudioItemDao_Impl implements these.
 */
package com.velrotor.reader.base.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velrotor.reader.base.model.room.AudioItem

@Dao
interface AudioItemDao {
    @Query("SELECT * FROM audio_item WHERE id = :id")
    fun getAudioItem(id: String): AudioItem?

    @Query("SELECT * FROM audio_item WHERE queuePosition >= 0 ORDER BY queuePosition")
    fun getQueue(): List<AudioItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(items: List<AudioItem>)

    @Query("UPDATE audio_item SET progress = :progress WHERE id = :id")
    fun updateProgress(id: String, progress: Long)

    /**
     * Takes every row out of the queue without deleting it, so stored progress survives; getQueue
     * skips rows with a negative position.
     */
    @Query("UPDATE audio_item SET queuePosition = -1")
    fun clearQueue()
}
