/*
 * Lists the player's queue in a TwoLineAdapter and reloads it on every player state emission from
 * AudioPlayerHelper. Each subtitle is worked out at bind time from the player's current state, so
 * the current item shows a status string instead of its own subtitle. Taps go to
 * AudioQueueViewModel by position. The state subscription runs from onViewCreated to
 * onDestroyView.
 */
package com.velrotor.reader.audio.universe.queue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.audio.universe.R
import com.velrotor.reader.audio.universe.TwoLineAdapter
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.room.AudioItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/** The play queue; the current item shows whether it plays or is paused. */
class AudioQueueFragment : BaseFragment() {

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    private val viewModel: AudioQueueViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(AudioQueueViewModel::class.java)
    }

    /**
     * Held so onDestroyView can dispose of it; each new view subscribes again.
     */
    private var stateDisposable: Disposable? = null

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .setCoreComponent(CoreComponentWrapper.getComponent(requireActivity().application))
            .build()
            .injectAudioQueueFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_audio_queue, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val empty = ViewCompat.requireViewById<TextView>(view, R.id.audio_queue_empty)
        val list = ViewCompat.requireViewById<RecyclerView>(view, R.id.audio_queue_list)
        // The position from a tap goes straight to onItemClick, which indexes the queue as it is
        // then.
        val adapter = TwoLineAdapter<AudioItem>({ it.title to subtitle(it) }, viewModel::onItemClick)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // The queue is read only in the subscriber, so the list stays empty until the first state
        // emission. Emissions are moved to the main thread because the adapter and views must be
        // touched there.
        stateDisposable = audioPlayerHelper.observePlayerState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Assigning a fresh queue rebinds every row, which recomputes each subtitle
                // against the new state.
                adapter.items = viewModel.getQueue()
                empty.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
            }
    }

    /**
     * Playing and Buffering both give the playing string, and Pause the paused string, but only
     * for the item whose id matches. While item b buffers, b reads as playing and a and c keep
     * their subtitles. There is no else branch, so a new state type needs a branch here.
     */
    private fun subtitle(item: AudioItem): String? = when (val state = audioPlayerHelper.getState()) {
        is AudioPlayerState.Playing -> if (state.id == item.id) appResources.getString(R.string.audio_queue_playing) else item.subtitle
        is AudioPlayerState.Buffering -> if (state.id == item.id) appResources.getString(R.string.audio_queue_playing) else item.subtitle
        is AudioPlayerState.Pause -> if (state.id == item.id) appResources.getString(R.string.audio_queue_paused) else item.subtitle
        AudioPlayerState.Idle -> item.subtitle
    }

    override fun onDestroyView() {
        // Disposed before super, so no further emission touches the adapter or views of the view
        // being torn down.
        stateDisposable?.dispose()
        super.onDestroyView()
    }
}
