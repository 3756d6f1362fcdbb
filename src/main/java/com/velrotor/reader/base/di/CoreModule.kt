/*
 * Declares how the component builds shared app-level objects. Several are constructed from the
 * Application, and others come from their classes' static accessors. The Room database is built
 * with Room.databaseBuilder. Every binding except provideAppConfig is marked @Singleton, so the
 * component calls each of those methods at most once per component and reuses the result.
 */
package com.velrotor.reader.base.di

import android.app.Application
import androidx.room.Room
import com.squareup.moshi.Moshi
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.base.utils.storage.Storage
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The app-wide objects: resources, preferences, the two databases, storage and the navigator.
 */
@Module
class CoreModule {

    @Provides
    @Singleton
    fun provideVolatileResources(application: Application): VolatileResources = VolatileResources(application)

    /**
     * Depends on the VolatileResources binding above, so the component must create
     * VolatileResources before it can build AppResources.
     */
    @Provides
    @Singleton
    fun provideAppResources(application: Application, volatileResources: VolatileResources): AppResources =
        AppResources(application, volatileResources)

    @Provides
    @Singleton
    fun provideAudioPreferences(application: Application): AudioPreferences = AudioPreferences(application)

    @Provides
    @Singleton
    fun provideDatabaseHelper(): DatabaseHelper = DatabaseHelper.getDatabaseHelper()

    @Provides
    @Singleton
    fun provideRoomDatabase(application: Application): VelrotorDatabase =
        Room.databaseBuilder(application, VelrotorDatabase::class.java, VelrotorDatabase.NAME).build()

    @Provides
    @Singleton
    fun provideStorage(): Storage = Storage.getInstance()

    /**
     * A single mutable Moshi.Builder is shared. CoreNetworkModule calls build() on it, so anything
     * added to this builder before that call shows up in the Retrofit converter.
     */
    @Provides
    @Singleton
    fun provideMoshiBuilder(): Moshi.Builder = Moshi.Builder()

    @Provides
    @Singleton
    fun provideAppPref(): AppPrefs = AppPrefs.getInstance()

    @Provides
    @Singleton
    fun provideNavigator(application: Application): Navigator = Navigator(application)

    /**
     * Not scoped, so AppConfig.getInstance() runs again on every injection of AppConfig.
     */
    @Provides
    fun provideAppConfig(): AppConfig = AppConfig.getInstance()

    @Provides
    @Singleton
    fun provideUserPreferences(): UserPreferences = UserPreferences.getInstance()
}
