/*
 * Two modes, picked by whether a podcast id is in the arguments. With an id, it nests a
 * PodcastOverviewFragment and never touches its own view model. Without one, it works out a kiosk
 * id and a region id, asks AudioUniverseViewModel to load once, and shows each PodcastWithEpisodes
 * in a TwoLineAdapter as its title and episode count. A tapped row goes back to the view model,
 * which navigates by podcast id. The "My audio" row starts AudioQueueActivity.
 */
package com.velrotor.reader.audio.universe

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.android.getAudioKioskId
import com.velrotor.reader.base.utils.android.getAudioRegionId
import com.velrotor.reader.base.utils.android.getKiosks
import com.velrotor.reader.mvvm.core.viewmodel.ActivityDialogHelper
import org.json.JSONObject

/**
 * The audio universe: the podcasts of the feed given by directory (kiosk id) and file name
 * (region id), else of the current kiosk's "audio" feed, with a "My audio" entry for the play
 * queue. Made for one podcast, it shows that podcast's episodes instead.
 */
open class AudioUniverseFragment : BaseFragment() {

    companion object {
        /**
         * KEY_PODCAST_ID switches onViewCreated to the single-podcast mode. KEY_DIRECTORY and
         * KEY_FILE_NAME take precedence over the ids derived from the configured audio feed.
         */
        const val KEY_DIRECTORY = "audio_universe_directory_key"
        const val KEY_FILE_NAME = "audio_universe_file_name_key"
        const val KEY_SHOW_MY_AUDIO = "audio_universe_show_my_audio_in_list"
        const val KEY_PODCAST_ID = "podcast_filename_key"

        /**
         * Sets no directory or file name, so onViewCreated takes both ids from the object that
         * feed() finds.
         */
        fun newInstance(showMyAudioInList: Boolean) =
            AudioUniverseFragment().apply { arguments = bundleOf(KEY_SHOW_MY_AUDIO to showMyAudioInList) }

        /** The podcast is named by its file name, its id; the directory is not needed to find it. */
        fun newInstanceForPodcast(directory: String?, fileName: String) =
            AudioUniverseFragment().apply { arguments = bundleOf(KEY_PODCAST_ID to fileName) }
    }

    /**
     * Lazy, so viewModelFactory is read only after onAttach has run injection. Keyed on this
     * fragment, the same instance survives recreation, which is what the podcasts.value check
     * below relies on.
     */
    private val viewModel: AudioUniverseViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(AudioUniverseViewModel::class.java)
    }

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .setCoreComponent(CoreComponentWrapper.getComponent(requireActivity().application))
            .build()
            .injectAudioUniverseFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_audio_universe, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val podcastId = arguments?.getString(KEY_PODCAST_ID)
        val list = ViewCompat.requireViewById<RecyclerView>(view, R.id.audio_universe_list)
        val empty = ViewCompat.requireViewById<TextView>(view, R.id.audio_universe_empty)
        val myAudio = ViewCompat.requireViewById<TextView>(view, R.id.audio_universe_my_audio)

        if (podcastId != null) {
            list.visibility = View.GONE
            // The child is added only if none is there yet. After recreation the child fragment
            // manager restores it itself, and a second add would stack a copy.
            if (childFragmentManager.findFragmentById(R.id.audio_universe_podcast) == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.audio_universe_podcast, PodcastOverviewFragment.newInstance(podcastId))
                    .commit()
            }
            // Returns before viewModel is first read, so no view model is created in this mode.
            return
        }

        // Only an explicit true shows the row; a missing argument reads as false and hides it.
        myAudio.visibility = if (arguments?.getBoolean(KEY_SHOW_MY_AUDIO) == true) View.VISIBLE else View.GONE
        myAudio.setOnClickListener { startActivity(Intent(requireContext(), AudioQueueActivity::class.java)) }

        // Set on each new view so the helper refers to the activity now hosting the fragment.
        viewModel.dialogHelper = ActivityDialogHelper(requireActivity())
        // For a podcast with 3 episodes, the row shows its title over audio_universe_episode_count
        // formatted with 3. A tap indexes the view model's current list with the reported
        // position.
        val adapter = TwoLineAdapter<PodcastWithEpisodes>(
            { it.podcast.title to appResources.getFormattedString(R.string.audio_universe_episode_count, it.episodes.size) },
            { viewModel.onPodcastClick(viewModel.podcasts.value!![it].podcast) },
        )
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        viewModel.podcasts.observe(viewLifecycleOwner) {
            adapter.items = it
            // An empty list shows the empty text, and any other list hides it.
            empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        // A list already published, empty or not, counts as loaded, so a recreated view reuses the
        // retained list instead of fetching again.
        if (viewModel.podcasts.value == null) {
            // If both arguments and the feed are missing, both ids are null and the view model
            // publishes an empty list.
            val audio = feed()
            viewModel.loadPodcasts(
                arguments?.getString(KEY_DIRECTORY) ?: audio?.let(::getAudioKioskId),
                arguments?.getString(KEY_FILE_NAME) ?: audio?.let(::getAudioRegionId),
            )
        }
    }

    /** The current kiosk's "audio" object, else the first kiosk's that has one. */
    private fun feed(): JSONObject? {
        val config = AppConfig.getInstance()
        // The current kiosk's object wins when it has one.
        config.getCurrentKiosk().getJson().optJSONObject("audio")?.let { return it }
        val kiosks = getKiosks(config.getJson())
        // Kiosks are scanned in index order, and the first with an "audio" object is returned;
        // with none, the result is null.
        return (0 until kiosks.length()).firstNotNullOfOrNull { kiosks.optJSONObject(it)?.optJSONObject("audio") }
    }
}
