package com.velrotor.reader.base.audio.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * Service of the audio download queue. The present code starts it nowhere; it gets its members and
 * ends its start at once.
 */
class AudioDownloadQueueService : Service() {

    lateinit var velrotorDatabase: VelrotorDatabase
    lateinit var audioRepository: AudioRepository

    override fun onCreate() {
        super.onCreate()
        // Injected after super.onCreate, so the members are set before onStartCommand runs.
        CoreComponentWrapper.getComponent(application).injectAudioDownloadQueueService(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Stops only this start. START_NOT_STICKY keeps the system from restarting the service
        // after it is killed.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
