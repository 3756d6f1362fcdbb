package com.velrotor.reader.base.audio.utils

import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What the screens ask of the player: play a list, play or pause one item, download an episode.
 * The queue is stored before it plays, so items resume where they were left. Called on the main
 * thread.
 */
class AudioPlayerManager(
    private val authenticateManager: AuthenticateManager,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val kioskRepository: KioskRepository,
    private val velrotorDatabase: VelrotorDatabase,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val audioPreferences: AudioPreferences,
    private val audioDownloadTracker: AudioDownloadTracker,
) {

    /** Queues the articles in the given order and plays from the first. */
    suspend fun playAll(narratedArticles: List<NarratedArticle>, source: AudioTrackingSource, dialogHelper: DialogHelper?) {
        // An empty list returns before the queue is saved, so the stored queue and current
        // playback stay as they were.
        if (narratedArticles.isEmpty()) return
        playItems(narratedArticles.map { it.toAudioItem() }, true)
    }

    /** Pauses or resumes the article when it is the current item, else plays it alone. */
    suspend fun playOrPause(narratedArticle: NarratedArticle, source: AudioTrackingSource, dialogHelper: DialogHelper?, isNavigateToAudioPlayerFragment: Boolean) {
        // The current item's id is compared with mediaId, which toAudioItem uses as the id; with
        // no current item nothing matches, and the article is queued.
        if (audioPlayerHelper.getCurrentAudioItem()?.id == narratedArticle.mediaId) {
            audioPlayerHelper.togglePlayPause()
            return
        }
        // The queue is replaced by this one article; the player screen opens only after that, and
        // only when a dialog helper is given.
        playItems(listOf(narratedArticle.toAudioItem()), true)
        if (isNavigateToAudioPlayerFragment) dialogHelper?.showAudioPlayer()
    }

    /** Pauses or resumes the item when it is the current one, else queues it alone. */
    suspend fun play(audioItem: AudioItem, audioTrackingSource: AudioTrackingSource, dialogHelper: DialogHelper?, autoPlay: Boolean) {
        if (audioPlayerHelper.getCurrentAudioItem()?.id == audioItem.id) {
            audioPlayerHelper.togglePlayPause()
        } else {
            playItems(listOf(audioItem), autoPlay)
        }
    }

    suspend fun download(episode: PodcastEpisode, audioTrackingSource: AudioTrackingSource, dialogHelper: DialogHelper?) {
        // A podcast that isn't stored gives a null title to the download item.
        val podcast = withContext(Dispatchers.IO) { podcastDaoHelper.getPodcastWithEpisodes(episode.podcastId)?.podcast }
        audioDownloadTracker.download(episode.toAudioItem(podcast?.title))
    }

    private suspend fun playItems(items: List<AudioItem>, autoPlay: Boolean) {
        val queue = withContext(Dispatchers.IO) {
            // Saving and reading back happen in one IO block, and the player gets the rows as read
            // back, not the items passed in.
            podcastDaoHelper.saveQueue(items)
            podcastDaoHelper.getQueue()
        }
        // Playback always starts at index 0, the first item of the saved queue.
        audioPlayerHelper.playQueue(queue, 0, autoPlay)
    }

    /**
     * The duration is converted by its own unit; for example 90 with SECONDS gives 90000 ms.
     */
    private fun NarratedArticle.toAudioItem() =
        AudioItem(mediaId, title, subtitle, url, imageUrl, durationUnit.toMillis(duration))
}
