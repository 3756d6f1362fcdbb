/*
 * Reads one podcast with its episodes from PodcastDaoHelper off the main thread and publishes it
 * in podcast. It also acts as KioskPodcastCardCallback for the PodcastKioskItem rows it builds.
 * Their play clicks reach AudioPlayerManager together with the dialog helper that the fragment
 * set.
 */
package com.velrotor.reader.audio.universe.overview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import com.velrotor.reader.ui.kioskcontent.podcastmodule.KioskPodcastCardCallback
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastKioskItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One stored podcast with its episodes, newest first; a tapped episode plays or pauses. */
class PodcastOverviewViewModel(
    private val appResources: AppResources,
    private val audioPlayerManager: AudioPlayerManager,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val navigator: Navigator,
    private val audioPreferences: AudioPreferences,
) : BaseViewModel<Any>(), KioskPodcastCardCallback {

    /** The podcast, or null when it is not stored. */
    val podcast = MutableLiveData<PodcastWithEpisodes?>()

    fun loadPodcast(podcastId: String) {
        viewModelScope.launch {
            // The read runs on Dispatchers.IO, and the result is assigned back on viewModelScope's
            // main dispatcher, so value is set directly. Each call launches a new read.
            podcast.value = withContext(Dispatchers.IO) { podcastDaoHelper.getPodcastWithEpisodes(podcastId) }
        }
    }

    /**
     * Keeps the order of podcast.episodes. Each row also holds the parent podcast, resources, the
     * player helper and this view model as its callback.
     */
    fun episodeItems(podcast: PodcastWithEpisodes): List<PodcastKioskItem> =
        podcast.episodes.map { PodcastKioskItem(it, podcast.podcast, appResources, audioPlayerHelper, this) }

    override fun onPlayClick(audioItem: AudioItem) {
        viewModelScope.launch {
            // Tags the play with AudioTrackingSource.AudioUniverse and passes the helper set in
            // onViewCreated, so player dialogs appear in the current activity.
            audioPlayerManager.play(audioItem, AudioTrackingSource.AudioUniverse, dialogHelper, true)
        }
    }
}
