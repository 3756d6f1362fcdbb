/*
 * Shows one podcast read by PodcastOverviewViewModel. The id travels in the arguments under
 * Navigator.EXTRA_PODCAST_ID, and the view model loads it once. The observer then writes the title
 * and hands the view model's episode rows to PodcastModuleListAdapter. AudioUniverseFragment nests
 * it, and PodcastOverviewActivity hosts it on its own.
 */
package com.velrotor.reader.audio.universe.overview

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
import com.velrotor.reader.audio.universe.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.mvvm.core.viewmodel.ActivityDialogHelper
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleListAdapter

/** A podcast's title and its episodes with play state and time; a tapped episode plays. */
class PodcastOverviewFragment : BaseFragment() {

    companion object {
        /**
         * Uses the same key as the activity's intent extra, so the id passes from the intent to
         * the arguments unchanged.
         */
        fun newInstance(podcastId: String) =
            PodcastOverviewFragment().apply { arguments = bundleOf(Navigator.EXTRA_PODCAST_ID to podcastId) }
    }

    private val viewModel: PodcastOverviewViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(PodcastOverviewViewModel::class.java)
    }

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .setCoreComponent(CoreComponentWrapper.getComponent(requireActivity().application))
            .build()
            .injectPodcastOverviewFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_podcast_overview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = ViewCompat.requireViewById<TextView>(view, R.id.podcast_overview_title)
        val list = ViewCompat.requireViewById<RecyclerView>(view, R.id.podcast_overview_list)
        val adapter = PodcastModuleListAdapter()
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // Set before any row exists, because plays started from a row pass this helper on to the
        // player.
        viewModel.dialogHelper = ActivityDialogHelper(requireActivity())
        viewModel.podcast.observe(viewLifecycleOwner) { podcast ->
            title.text = podcast?.podcast?.title ?: appResources.getString(R.string.podcast_overview_not_found)
            // Rows are rebuilt on each emission and carry the view model as their click callback.
            adapter.setItems(podcast?.let(viewModel::episodeItems).orEmpty())
        }
        // Loads only while nothing is published. A podcast that was not found also publishes null,
        // so its recreated view looks it up again.
        if (viewModel.podcast.value == null) {
            // requireArguments throws without arguments. newInstance always sets them, and a
            // missing id becomes empty.
            viewModel.loadPodcast(requireArguments().getString(Navigator.EXTRA_PODCAST_ID).orEmpty())
        }
    }
}
