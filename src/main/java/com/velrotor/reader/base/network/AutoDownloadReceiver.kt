/*
 * On the auto-download broadcast, the receiver injects its repository and authentication manager.
 * It then asks the repository for one provisional issue of the user's titles on a worker thread.
 * If an item comes back, the download is started for it. goAsync() keeps the broadcast open until
 * that thread calls finish().
 */
package com.velrotor.reader.base.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig

/**
 * Receives the auto-download broadcast and downloads the newest issue of the current kiosk's
 * titles in the background (AutoDownloadReceiverKtKt.startDownload).
 */
class AutoDownloadReceiver : BroadcastReceiver() {

    @JvmField
    var kioskRepository: KioskRepository? = null

    @JvmField
    var authenticateManager: AuthenticateManager? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Injection runs on every broadcast because the system creates a new receiver instance for
        // each one.
        CoreComponentWrapper.getComponent(context.applicationContext as android.app.Application).injectAutoDownloadReceiver(this)
        // If injection left either field null, the receiver returns without doing any work.
        val repository = kioskRepository ?: return
        val manager = authenticateManager ?: return
        // Without goAsync the broadcast would end when onReceive returns, before the thread
        // finishes.
        val pending = goAsync()
        Thread {
            try {
                // blockingGet waits on this worker thread. Only the first provisional item is
                // used, and an empty or null list means nothing is downloaded.
                val newest = repository.getProvisional(UserConfig.getTitles(), "tomorrow", 1).blockingGet()
                    .provisionalItems?.firstOrNull()
                if (newest != null) {
                    AutoDownloadReceiverKtKt.startDownload(manager, newest, context.applicationContext)
                }
            } catch (e: Exception) {
                Logging.log(this, "Auto download could not find an issue $e")
            } finally {
                // Runs in finally, so the broadcast is released even when the lookup throws.
                pending.finish()
            }
        }.start()
    }

    companion object {
        const val ACTION_AUTO_DOWNLOAD = "com.velrotor.reader.action.AUTO_DOWNLOAD"
    }
}
