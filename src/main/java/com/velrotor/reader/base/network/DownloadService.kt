package com.velrotor.reader.base.network

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.legacy.content.WakefulBroadcastReceiver
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * Runs the queued issue downloads (DownloadManager.start) when the app is started for one in the
 * background, such as by the auto-download receiver; releases the receiver's wake lock.
 */
class DownloadService : Service() {

    @JvmField
    var authenticateManager: AuthenticateManager? = null

    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getComponent(application).injectDownloadService(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // DownloadManager.start() runs before the wake lock is released, so anything it does
        // synchronously happens while the device is kept awake.
        DownloadManager().start()
        // Releases the wake lock that the receiver took. A null intent carries no wake lock, so
        // there is nothing to release.
        intent?.let { WakefulBroadcastReceiver.completeWakefulIntent(it) }
        // stopSelf(startId) stops the service only if no later start arrived meanwhile.
        // START_NOT_STICKY keeps a killed service from being restarted without an intent.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
