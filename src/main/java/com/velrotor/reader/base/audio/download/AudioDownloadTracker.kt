package com.velrotor.reader.base.audio.download

import android.net.Uri
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.velrotor.reader.base.model.room.AudioItem

/**
 * Audio downloads into the player's cache, under the item's id; a downloaded item then plays
 * offline. Called on the main thread.
 */
class AudioDownloadTracker(private val downloadManager: DownloadManager) {

    fun download(item: AudioItem) {
        // The item id is the download id. Adding the same id again updates that download instead
        // of adding a second one.
        downloadManager.addDownload(DownloadRequest.Builder(item.id, Uri.parse(item.url)).build())
    }
}
