/*
 * Provides the ExoPlayer pieces for audio as Dagger singletons: one database provider, an
 * unbounded cache under the app's files folder, a data source factory over ExoPlayer's HTTP
 * source, and a download manager. The cache and the download manager receive the same database
 * provider, and the download manager also receives that cache, so downloads are written into it.
 */
package com.velrotor.reader.base.di

import android.app.Application
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.UserPreferences
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.Executors
import javax.inject.Singleton

/**
 * The audio player's cache, download manager and data sources (ExoPlayer).
 */
@Module
class CoreAudioModule {

    @Provides
    @Singleton
    fun provideAudioDatabaseProvider(application: Application): DatabaseProvider =
        StandaloneDatabaseProvider(application)

    @Provides
    @Singleton
    fun provideAudioCache(appResources: AppResources, databaseProvider: DatabaseProvider): Cache =
        SimpleCache(File(com.velrotor.reader.Application.getAppContext().filesDir, "audio"), NoOpCacheEvictor(), databaseProvider)

    /**
     * newBuilder().build() gives a separate client that shares the base client's connection pool
     * and dispatcher.
     */
    @Provides
    @Singleton
    fun getAudioHttpClient(okHttpClient: OkHttpClient, userPreferences: UserPreferences): OkHttpClient =
        okHttpClient.newBuilder().build()

    /**
     * No served ExoPlayer OkHttp extension matches 2.19.1, so the audio data source is ExoPlayer's
     * own HTTP source.
     */
    @Provides
    @Singleton
    fun provideDefaultDataSourceFactory(application: Application, okHttpClient: OkHttpClient): DefaultDataSourceFactory =
        DefaultDataSourceFactory(application, DefaultHttpDataSource.Factory())

    /**
     * The fixed pool of two threads is the executor DownloadManager uses to run its download
     * tasks.
     */
    @Provides
    @Singleton
    fun provideAudioDownloadManager(
        application: Application,
        databaseProvider: DatabaseProvider,
        cache: Cache,
        dataSourceFactory: DefaultDataSourceFactory
    ): DownloadManager = DownloadManager(application, databaseProvider, cache, dataSourceFactory, Executors.newFixedThreadPool(2))
}
