/*
 * Declares the application-wide Dagger graph, built from CoreModule with the Application supplied
 * when the component is built. Provision methods return objects from the graph to any holder of
 * the component, such as preferences, the audio player and download parts, the database helper and
 * the content API. Inject methods fill the injectable members of services, a broadcast receiver
 * and a bottom sheet that Android instantiates itself. Dagger generates DaggerCoreComponent from
 * this interface, and CoreComponentWrapper builds it at most once.
 */
package com.velrotor.reader.base.di

import android.app.Application
import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService
import com.velrotor.reader.base.audio.download.AudioDownloadService
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.audio.utils.AudioStreamingService
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.AutoDownloadReceiver
import com.velrotor.reader.base.network.DownloadJobService
import com.velrotor.reader.base.network.DownloadService
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.VolatileResources
import dagger.BindsInstance
import dagger.Component

/**
 * Every binding that the provision and inject methods need must come from CoreModule or from the
 * bound Application; Dagger reports a missing one when it generates the component.
 */
@Component(modules = [CoreModule::class])
interface CoreComponent {

    /**
     * Dagger's generated builder requires setApplication to be called before build(), and build()
     * fails if it was skipped.
     */
    @Component.Builder
    interface Builder {
        /**
         * Places the given Application in the graph as a bound instance, so CoreModule providers
         * can depend on it directly.
         */
        @BindsInstance
        fun setApplication(application: Application): Builder
        fun build(): CoreComponent
    }

    /**
     * Whether repeated calls return one shared instance or a new one depends on how CoreModule
     * provides each type, because no scope is set on this component.
     */
    fun getAppResources(): AppResources
    fun getAppPrefs(): AppPrefs
    fun getUserPreferences(): UserPreferences
    fun getAudioPreferences(): AudioPreferences
    fun getNavigator(): Navigator
    fun getAudioDownloadTracker(): AudioDownloadTracker
    fun getCache(): Cache
    fun getPodcastDaoHelper(): PodcastDaoHelper
    fun getAudioRepository(): AudioRepository
    fun getAuthenticateManager(): AuthenticateManager
    fun getContentApi(): ContentApi
    fun getVolatileResources(): VolatileResources
    fun getDatabaseHelper(): DatabaseHelper
    fun getAudioPlayerHelper(): AudioPlayerHelper
    fun getAudioPlayerManager(): AudioPlayerManager
    fun getAppConfig(): AppConfig
    
    /**
     * Members-injection entry points: Android constructs these classes rather than Dagger, so each
     * one passes itself in to receive its dependencies.
     */
    fun injectDownloadService(service: DownloadService)
    fun injectDownloadJobService(service: DownloadJobService)
    fun injectAutoDownloadReceiver(receiver: AutoDownloadReceiver)
    fun injectAudioDownloadService(service: AudioDownloadService)
    fun injectAudioDownloadQueueService(service: AudioDownloadQueueService)
    fun injectAudioStreamingService(service: AudioStreamingService)
    fun injectAudioPlayerUIBottomSheet(bottomSheet: AudioPlayerUIBottomSheet)
}
