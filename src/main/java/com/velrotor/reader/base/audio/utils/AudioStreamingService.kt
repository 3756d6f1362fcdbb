/*
 * Runs as an unbound Android service while the player is active. onCreate injects the fields from
 * the app's core component, subscribes to the player state and calls stopSelf once the state is
 * Idle. The subscription is held in stateDisposable and disposed in onDestroy, and
 * START_NOT_STICKY keeps the system from restarting the service after killing it.
 */
package com.velrotor.reader.base.audio.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator
import io.reactivex.disposables.Disposable

/** Keeps the app running while audio plays; it stops itself when the player goes idle. */
class AudioStreamingService : Service() {

    lateinit var audioPlayerHelper: AudioPlayerHelper
    lateinit var navigator: Navigator
    lateinit var audioRepository: AudioRepository

    private var stateDisposable: Disposable? = null

    override fun onCreate() {
        super.onCreate()
        // Injection has to come before the subscribe below, because audioPlayerHelper is lateinit
        // and reading it earlier throws.
        CoreComponentWrapper.getComponent(application).injectAudioStreamingService(this)
        stateDisposable = audioPlayerHelper.observePlayerState().subscribe { state ->
            if (state == AudioPlayerHelper.AudioPlayerState.Idle) stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onDestroy() {
        stateDisposable?.dispose()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
