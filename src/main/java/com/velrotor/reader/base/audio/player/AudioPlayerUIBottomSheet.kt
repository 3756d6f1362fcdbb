/*
 * Bottom sheet that mirrors AudioPlayerHelper: it shows the current item's title and subtitle and
 * a play/pause button, and sends play/pause and next taps back to the helper. Its members are
 * filled from the core component in onAttach. The state subscription opens in onViewCreated and is
 * disposed in onDestroyView, matching the view's lifetime. An Idle state dismisses the sheet.
 */
package com.velrotor.reader.base.audio.player

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.preferences.AudioPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The player over the current screen: what plays, play/pause and next. */
class AudioPlayerUIBottomSheet : BottomSheetDialogFragment() {

    lateinit var audioPlayerHelper: AudioPlayerHelper
    lateinit var podcastDaoHelper: PodcastDaoHelper
    lateinit var appResources: AppResources
    lateinit var audioPreferences: AudioPreferences

    private var stateDisposable: Disposable? = null

    override fun onAttach(context: Context) {
        // Injected before super.onAttach, so the fields are set before any later lifecycle step
        // reads them.
        CoreComponentWrapper.getComponent(requireActivity().application).injectAudioPlayerUIBottomSheet(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.audio_player_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = ViewCompat.requireViewById<TextView>(view, R.id.audio_player_title)
        val subtitle = ViewCompat.requireViewById<TextView>(view, R.id.audio_player_subtitle)
        val playPause = ViewCompat.requireViewById<ImageButton>(view, R.id.audio_player_play_pause)
        playPause.setOnClickListener { audioPlayerHelper.togglePlayPause() }
        ViewCompat.requireViewById<ImageButton>(view, R.id.audio_player_next).setOnClickListener { audioPlayerHelper.next() }

        // The subject replays its latest state, so the sheet fills at once; if the helper is
        // already idle, the sheet dismisses itself right away.
        stateDisposable = audioPlayerHelper.observePlayerState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                if (state == AudioPlayerState.Idle) {
                    // Allowing state loss lets dismissal happen even after the fragment's state
                    // has been saved, where a plain dismiss would throw.
                    dismissAllowingStateLoss()
                    return@subscribe
                }
                // The item is read from the helper, not from the state, so the title follows
                // whatever getCurrentAudioItem returns at that moment.
                val item = audioPlayerHelper.getCurrentAudioItem()
                title.text = item?.title
                subtitle.text = item?.subtitle
                // Buffering counts as playing, so the button shows pause while loading. This
                // matches togglePlayPause, which pauses in both states.
                val playing = state is AudioPlayerState.Playing || state is AudioPlayerState.Buffering
                playPause.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
                playPause.contentDescription = appResources.getString(if (playing) R.string.audio_player_pause else R.string.audio_player_play)
            }
    }

    override fun onDestroyView() {
        // Disposed together with the view, so the callback never touches views that are gone.
        stateDisposable?.dispose()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "AudioPlayerUIBottomSheet"
    }
}
