package com.velrotor.reader.audio.universe.queue

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/** "My audio": the player's play queue in order; a tapped item plays the queue from there. */
class AudioQueueViewModel(
    private val appResources: AppResources,
    private val audioPreferences: AudioPreferences,
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val audioPlayerManager: AudioPlayerManager,
) : BaseViewModel<Any>() {

    /**
     * Read from the player on every call. Nothing is cached here.
     */
    fun getQueue(): List<AudioItem> = audioPlayerHelper.getQueue()

    /** The current item pauses or resumes; another one plays, with the items after it queued. */
    fun onItemClick(position: Int) {
        val queue = getQueue()
        // Rows are compared by id, so the current item matches even when the tapped row holds a
        // different object.
        if (queue.getOrNull(position)?.id == audioPlayerHelper.getCurrentAudioItem()?.id) {
            audioPlayerHelper.togglePlayPause()
        } else {
            // The whole queue is handed over with the start position.
            audioPlayerHelper.playQueue(queue, position)
        }
    }
}
