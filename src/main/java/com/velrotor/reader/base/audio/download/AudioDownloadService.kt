package com.velrotor.reader.base.audio.download

import android.app.Notification
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * ExoPlayer's download service over the app's audio DownloadManager; it runs the audio downloads
 * while the app is in the background. It shows no notification of its own.
 */
class AudioDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID_NONE) {

    /** A field without getter: getDownloadManager() below is DownloadService's. */
    @JvmField
    var downloadManager: DownloadManager? = null

    lateinit var audioPlayerHelper: AudioPlayerHelper
    lateinit var audioRepository: AudioRepository

    override fun onCreate() {
        // Injected first: DownloadService.onCreate asks for the download manager.
        CoreComponentWrapper.getComponent(application).injectAudioDownloadService(this)
        super.onCreate()
    }

    /**
     * Throws NullPointerException when injection left downloadManager null.
     */
    override fun getDownloadManager(): DownloadManager = downloadManager!!

    /**
     * With no Scheduler, nothing restarts the service once download requirements are met.
     */
    override fun getScheduler(): Scheduler? = null

    /**
     * Abstract in DownloadService, so it must exist. With FOREGROUND_NOTIFICATION_ID_NONE the
     * service never goes to the foreground with this notification.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        NotificationCompat.Builder(this, "audio_downloads")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .build()
}
