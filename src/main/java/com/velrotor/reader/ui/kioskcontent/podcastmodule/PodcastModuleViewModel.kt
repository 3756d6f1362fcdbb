/*
 * Drives a kiosk card that lists the newest podcast episodes and keeps the progress of the playing
 * one up to date. setupPodcastModule binds the title, the action button and listAdapter to the
 * view holder. It resolves a kiosk and region id, falling back to the kiosk JSON config, and then
 * collects the repository's podcast flow in viewModelScope. Each emission is flattened, sorted
 * newest first, trimmed and passed to updateUI on the main thread. updateUI builds
 * PodcastKioskItems with this view model as their callback, fills the adapter and restarts a
 * one-second polling loop that refreshes the progress of the row matching the current audio item.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.exception.InvalidConfigurationException
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.android.getAudioKioskId
import com.velrotor.reader.base.utils.android.getAudioRegionId
import com.velrotor.reader.base.utils.android.getKioskId
import com.velrotor.reader.base.utils.android.getKioskIndex
import com.velrotor.reader.base.utils.android.getKiosks
import com.velrotor.reader.base.utils.extensions.setCornerRadius
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PodcastModuleViewModel(
    val appResources: AppResources,
    private val podcastDao: PodcastDaoHelper,
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val audioPlayerManager: AudioPlayerManager,
    private val navigator: Navigator,
) : BaseViewModel<Any>(), KioskPodcastCardCallback {
    /**
     * Set by setupPodcastModule, possibly replaced from the kiosk config, and read later by the
     * click listener and the flow's logging.
     */
    var kioskId: String? = null
    var regionId: String? = null
    /**
     * Holds the single running progress loop, so a new episode list never leaves an older loop
     * polling stale rows.
     */
    private var progressJob: Job? = null

    /**
     * The action button opens the podcast directly when exactly one is found, and the podcast list
     * otherwise. The podcast_module_use_feed flag picks between the kiosk/region feed and all
     * stored podcasts.
     */
    private val clickListener = View.OnClickListener { view ->
        if (view.id == R.id.u3) {
            if (appResources.getBoolean(R.bool.podcast_module_use_feed)) {
                viewModelScope.launch(Dispatchers.IO) {
                    // The feed key joins both ids with a slash, for example "k1/r2".
                    val podcasts = podcastDao.getPodcastsForFeed(kioskId + "/" + regionId)

                    if (podcasts.size == 1) {
                        navigator.openPodcast(podcasts.first().podcast.id)
                    } else {
                        navigator.openPodcasts()
                    }
                }
            } else {
                viewModelScope.launch(Dispatchers.IO) {
                    val podcasts = podcastDao.getAllPodcasts()
                    if (podcasts.size == 1) {
                        navigator.openPodcast(podcasts.first().podcast.id)
                    } else {
                        navigator.openPodcasts()
                    }
                }
            }
        }
    }

    /**
     * The progress loop looks rows up with findViewHolderForItemId, which relies on stable ids
     * being enabled here.
     */
    val listAdapter = PodcastModuleListAdapter().apply { setHasStableIds(true) }

    private fun setupObserverForProgress(items: List<PodcastKioskItem>, holder: PodcastModuleViewHolder) {
        // Cancels any earlier loop before starting a new one.
        progressJob?.cancel()

        progressJob = viewModelScope.launch {
            // Read once before the loop and again after each delay, so a change of track is picked
            // up within about a second.
            var item = audioPlayerHelper.getCurrentAudioItem()

            while (true) {
                // When nothing is playing (null) or the playing item is not in this card, this
                // tick updates nothing.
                items.firstOrNull {
                    it.episode.id == item?.id
                }?.let { itemFound ->
                    withContext(Dispatchers.Main) {
                        // Rows are found by the episode's hashCode as item id; the lookup yields
                        // null for rows that are not laid out, and the type check below then skips
                        // them.
                        val view = holder.recyclerView?.findViewHolderForItemId(itemFound.episode.hashCode().toLong())
                        val audioObject = audioRepository.getAudioItem(itemFound.episode.id)
                        if (audioObject != null && view is PodcastModuleListAdapter.PodcastModuleItemViewHolder) {
                            itemFound.updateProgress(view, audioObject.progress)
                        }
                    }
                }
                delay(1000L)
                item = audioPlayerHelper.getCurrentAudioItem()
            }
        }
    }

    /**
     * Ids passed in win; the config search below runs only when both are blank.
     */
    fun setupPodcastModule(regionId: String?, kioskId: String?, title: String?, viewHolder: PodcastModuleViewHolder) {
        val bestTitle = title ?: appResources.getString(R.string.podcast_module_title)
        viewHolder.titleView?.text = bestTitle

        val actionBtn = appResources.getString(R.string.podcast_module_action)
        viewHolder.actionButton?.text = actionBtn
        viewHolder.actionButton?.setOnClickListener(clickListener)
        viewHolder.recyclerView?.adapter = listAdapter

        this.kioskId = kioskId
        this.regionId = regionId

        val config = AppConfig.getInstance().getCurrentKiosk().getJson()

        // If we haven't been configured in the diff config, search for auto kiosk with the same id
        if (this.kioskId.isNullOrBlank() && this.regionId.isNullOrBlank()) {
            // Maps the current kiosk id to the user's kiosk index, then scans the configured
            // kiosks for the entry at that index and takes the ids from its audio object.
            val kioskId = getKioskId(config)
            val index = UserConfig.findKioskIndex(kioskId)
            if (index != -1) {
                JSONHelper.objectIterator(getKiosks(config)).forEach {
                    if (getKioskIndex(it) == index) {
                        val audioObject = it.opt("audio") as JSONObject?
                        if (audioObject != null) {
                            this.regionId = getAudioRegionId(audioObject)
                            this.kioskId = getAudioKioskId(audioObject)
                        }
                    }
                }
            }

            // Falls back to the current kiosk's own audio object when no index was found or the
            // matching entry gave no ids.
            if (index == -1 || (this.kioskId.isNullOrBlank() && this.regionId.isNullOrBlank())) {
                // Try to read audio object from current kiosk (including the global one)
                (config.opt("audio") as JSONObject?)?.let {
                    this.regionId = getAudioRegionId(it)
                    this.kioskId = getAudioKioskId(it)
                }
            }
        }

        // Podcast universe is not enabled if no kiosk and region id
        if (!this.regionId.isNullOrBlank() && !this.kioskId.isNullOrBlank()) {
            audioRepository.getPodcasts(this.kioskId!!, this.regionId!!)
                .catch {
                    Logging.error(this, "Failed to setup podcast card in kiosk with configuration ${this@PodcastModuleViewModel.kioskId}/${this@PodcastModuleViewModel.regionId}", it)
                    updateUI(viewHolder, emptyList(), it)
                }
                .onEach { podcasts ->
                    Logging.debug(this, "Setting podcasts feed for ${this.kioskId}/${this.regionId}. Found ${podcasts.map { it.podcast.title }}")

                    // Example: two podcasts with 3 and 5 episodes give 8 episodes sorted by
                    // descending date; with a maximum of 4, the four newest are shown whichever
                    // podcast they belong to.
                    val flattenedEpisodes = podcasts.flatMap {
                        it.episodes
                    }.sortedByDescending {
                        it.date
                    }

                    val maxItems = appResources.getInteger(R.integer.podcast_module_max_episodes)
                    val newestEpisodes = flattenedEpisodes.take(maxItems)
                    updateUI(viewHolder, newestEpisodes, null)
                }.launchIn(viewModelScope)
        } else if (appResources.isDebug()) {
            throw InvalidConfigurationException("Podcast module for kiosk with id '${getKioskId(config)}' is invalid. Maybe you have setup a module which tries to use the general AudioObject, but the kiosk doesn't contain one? See the README (Use the kiosk/region feed) in the audio feature module for help.")
        }
    }

    /**
     * Switches to the main thread because it touches views; content is shown only when there are
     * episodes and no error.
     */
    private suspend fun updateUI(viewHolder: PodcastModuleViewHolder, episodes: List<PodcastEpisode>, error: Throwable?) {
        withContext(Dispatchers.Main) {
            if (episodes.isNotEmpty() && error == null) {
                viewHolder.contentLayout?.visibility = View.VISIBLE
                val cornerSize = appResources.getDimensionPixelSize(R.dimen.podcast_module_card_corner_radius)
                viewHolder.cardView?.setCornerRadius(cornerSize)

                Logging.debug(this, "Found these episodes to show ${episodes.map { it.title }}")

                val episodeItems = episodes.map {
                    // Looks up each episode's parent podcast; when none is found, the item gets a
                    // null podcast.
                    val podcastWithEpisode = audioRepository.getPodcastWithEpisodes(it.podcastId)
                    PodcastKioskItem(
                        it,
                        podcastWithEpisode?.podcast,
                        appResources,
                        audioPlayerHelper,
                        this@PodcastModuleViewModel,
                    )
                }

                listAdapter.setItems(episodeItems)
                // Restarts progress polling against the new items, replacing the previous loop.
                setupObserverForProgress(episodeItems, viewHolder)
            } else {
                // Reset the view
                listAdapter.setItems(emptyList())
                viewHolder.contentLayout?.visibility = View.GONE
                // A zero radius matches the hidden, empty content.
                viewHolder.cardView?.setCornerRadius(0)
            }
        }
    }

    /**
     * Starts playback in viewModelScope with the AudioUniverse tracking source and autoPlay set,
     * passing the base class's dialogHelper.
     */
    override fun onPlayClick(audioItem: AudioItem) {
        viewModelScope.launch {
            audioPlayerManager.play(
                audioItem = audioItem,
                audioTrackingSource = AudioTrackingSource.AudioUniverse,
                dialogHelper = dialogHelper,
                autoPlay = true
            )
        }
    }

    /**
     * Starts a download of the episode with the same tracking source and dialogHelper as playback.
     */
    private fun onDownloadClicked(episode: PodcastEpisode) {
        viewModelScope.launch {
            audioPlayerManager.download(
                episode = episode,
                audioTrackingSource = AudioTrackingSource.AudioUniverse,
                dialogHelper = dialogHelper
            )
        }
    }
}
