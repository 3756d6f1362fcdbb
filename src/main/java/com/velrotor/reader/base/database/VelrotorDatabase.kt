package com.velrotor.reader.base.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.velrotor.reader.base.database.dao.AudioItemDao
import com.velrotor.reader.base.database.dao.PodcastDao
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode

/**
 * The Room database of the audio feature. Built with
 * Room.databaseBuilder(context, VelrotorDatabase::class.java, NAME); VelrotorDatabase_Impl is
 * written in the style Room's processor generates, since the build runs no annotation processor.
 */
@Database(entities = [Podcast::class, PodcastEpisode::class, AudioItem::class], version = 1, exportSchema = false)
abstract class VelrotorDatabase : RoomDatabase() {
    /**
     * Each call on VelrotorDatabase_Impl returns the same DAO instance, created on first use.
     */
    abstract fun podcastDao(): PodcastDao
    abstract fun audioItemDao(): AudioItemDao

    companion object {
        /**
         * File name given to Room.databaseBuilder. A different name opens a separate, empty
         * database file.
         */
        const val NAME = "velrotor_room.db"
    }
}
