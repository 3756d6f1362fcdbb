/*
 * Turns a kiosk/region pair into a list of podcasts. It collects AudioRepository's flow and
 * republishes each emission in podcasts, which the fragment observes. Each loadPodcasts call
 * launches its own collection in viewModelScope, which is cancelled when the view model is
 * cleared. Clicks pass the podcast id to Navigator.
 */
package com.velrotor.reader.audio.universe

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** The audio universe: the podcasts of a kiosk/region feed; a podcast opens its episode list. */
class AudioUniverseViewModel(
    private val repository: AudioRepository,
    private val preferences: AudioPreferences,
    private val resources: AppResources,
    private val navigator: Navigator,
) : BaseViewModel<Any>() {

    val podcasts = MutableLiveData<List<PodcastWithEpisodes>>()

    /** An unknown feed or a failed fetch with nothing stored gives an empty list. */
    fun loadPodcasts(kioskId: String?, regionId: String?) {
        // Blank counts as missing, so ("k", " ") gives an empty list without asking the
        // repository.
        if (kioskId.isNullOrBlank() || regionId.isNullOrBlank()) {
            podcasts.value = emptyList()
            return
        }
        repository.getPodcasts(kioskId, regionId)
            .catch {
                Logging.error(this@AudioUniverseViewModel, "Failed to load podcasts of $kioskId/$regionId", it)
                emit(emptyList())
            }
            .onEach { podcasts.value = it }
            .launchIn(viewModelScope)
    }

    fun onPodcastClick(podcast: Podcast) = navigator.openPodcast(podcast.id)
}
