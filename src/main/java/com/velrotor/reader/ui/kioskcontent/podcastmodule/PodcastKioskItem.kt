/*
 * Holds the display state of one podcast episode row and writes it into a row view holder. The
 * constructor works out the starting duration text. bind fills the views from the episode and
 * podcast, sends container clicks to the callback, and subscribes to the audio player's state.
 * Each state goes through onPlayerStateChanged to updateBufferingState or updatePlayingState,
 * which change both the item's fields and the views, so a later bind shows the same look again.
 * updateProgress takes a playback position and changes the time text to the time remaining.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import com.bumptech.glide.Glide
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.overview.podcastDateFormatter
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.utils.extensions.loadImage
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * One item per episode; when podcast is null the row title and the audio item's title are null.
 */
class PodcastKioskItem(
    val episode: PodcastEpisode,
    private val podcast: Podcast?,
    private val appResources: AppResources,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val callback: KioskPodcastCardCallback
) {
    /**
     * Icon last chosen for this row; bind applies it again, so a recycled holder shows this item's
     * last state before any player event arrives.
     */
    var iconRes = R.drawable.C
    var iconVisibility = View.VISIBLE
    /**
     * Shown only while this episode is buffering.
     */
    var progressBarVisibility = View.GONE
    private var progressPercent = 0
    /**
     * Set by the constructor and updateProgress, and applied by bind.
     */
    var timeText: String
        private set
    /**
     * Subscription from the latest bind; null until the first bind.
     */
    private var disposable: CompositeDisposable? = null


    init {
        // Whole minutes, converted through durationUnit like the else branch.
        val minutes = episode.durationUnit.toMinutes(episode.duration)
        // Below one minute it falls back to seconds; for example a 45-second episode gives 0
        // minutes, so the seconds plural gets 45.
        val formattedTime = if (minutes > 0) {
            appResources.getPluralString(R.plurals.b, minutes)
        } else {
            val seconds = episode.durationUnit.toSeconds(episode.duration)
            appResources.getPluralString(R.plurals.d, seconds)
        }
        timeText = formattedTime
        progressPercent = episode.progress
    }

    /**
     * Only the container has this listener, and only its id acts; the episode goes to the callback
     * as an audio item with the podcast title.
     */
    private fun onCardClick(item: PodcastKioskItem, view: View) {
        when (view.id) {
            R.id.G0 -> {
                item.callback.onPlayClick(item.episode.toAudioItem(item.podcast?.title))
            }
        }
    }

    /**
     * Idle and Pause reset the row; Buffering and Playing compare the state's id with this
     * episode's, so only the matching row changes look and a Playing state resets all other rows.
     * Other state types leave the row as it is.
     */
    private fun onPlayerStateChanged(item: PodcastKioskItem, viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder, state: AudioPlayerState) {
        if (state == AudioPlayerState.Idle) {
            item.updatePlayingState(viewHolder, false)
        } else if (state is AudioPlayerState.Buffering) {
            item.updateBufferingState(viewHolder, state.id == item.episode.id)
        } else if (state is AudioPlayerState.Playing) {
            item.updatePlayingState(viewHolder, state.id == item.episode.id)
        } else if (state is AudioPlayerState.Pause) {
            item.updatePlayingState(viewHolder, false)
        }
    }

    /**
     * The icon is hidden only when the bar is shown; another episode's buffering hides this bar
     * but leaves the icon's visibility as it was.
     */
    private fun updateBufferingState(holder: PodcastModuleListAdapter.PodcastModuleItemViewHolder, isThisEpisode: Boolean) {
        progressBarVisibility = if (isThisEpisode) View.VISIBLE else View.GONE
        holder.progressBar?.visibility = progressBarVisibility
        if (progressBarVisibility == View.VISIBLE) {
            iconVisibility = View.INVISIBLE
            holder.playIcon?.visibility = iconVisibility
        }
    }

    /**
     * Always hides the bar and shows the icon; iconRes changes only when the holder has a play
     * icon, because it is set inside the apply block.
     */
    private fun updatePlayingState(holder: PodcastModuleListAdapter.PodcastModuleItemViewHolder, isThisEpisode: Boolean) {
        progressBarVisibility = View.GONE
        iconVisibility = View.VISIBLE
        holder.playIcon?.apply {
            visibility = iconVisibility
            iconRes = if (isThisEpisode) {
                R.drawable.y
            } else {
                R.drawable.C
            }
            setImageResource(iconRes)
        }
        holder.progressBar?.visibility = progressBarVisibility
    }

    /**
     * Every view is nullable, so views the layout lacks are skipped.
     */
    fun bind(viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder) {
        val item = this
        val onClickListener = View.OnClickListener { view -> onCardClick(item, view) }

        viewHolder.podcastTitleView?.text = podcast?.title

        viewHolder.thumbnail?.let {
            val imageUrl = episode.imageUrl
            // A null or blank URL shows the placeholder drawable without calling Glide.
            if (imageUrl.isNullOrBlank()) {
                it.setImageResource(R.drawable.R)
            } else {
                Glide.with(viewHolder.view)
                    .loadImage(it, imageUrl, episode.imageSignature, false, true)
            }
        }

        // Subtitle
        val dateFormat = podcastDateFormatter()
        val date = dateFormat.format(episode.publishedAt)
        // Gives for example "author - date", or only the date when the author is null or blank.
        val subtitle = if (episode.author.isNullOrBlank()) {
            "$date"
        } else {
            "${episode.author} - $date"
        }
        viewHolder.subtitleView?.text = subtitle

        viewHolder.episodeTitleView?.text = episode.title
        viewHolder.playIcon?.apply {
            visibility = iconVisibility
            setImageResource(iconRes)
        }
        viewHolder.container?.setOnClickListener(onClickListener)
        viewHolder.progressBar?.visibility = progressBarVisibility
        viewHolder.durationView?.text = timeText

        // Drops the subscription this holder last got, from whichever item, and this item's previous
        // one before subscribing again, so rebinding does not stack observers that all write to
        // views. The subscription ends when the row's screen is destroyed.
        (viewHolder.view.tag as? Disposable)?.dispose()
        disposable?.dispose()
        // Player states are observed on the io scheduler and delivered on the main thread, where
        // the views are written. When the context is not an RxAppCompatActivity, an identity
        // transformer is used and the subscription lasts until the next dispose.
        disposable = CompositeDisposable().also { disposableRef ->
            audioPlayerHelper.observeState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose((viewHolder.view.context as? RxAppCompatActivity)?.bindUntilEvent(ActivityEvent.DESTROY) ?: ObservableTransformer { it })
                .subscribe { state ->
                    onPlayerStateChanged(item, viewHolder, state)
                }
                .also { disposableRef.add(it) }
        }
        // Stored in the tag so that the next bind of this holder, for any item, can dispose it.
        viewHolder.view.tag = disposable
    }

    /**
     * For example, a 300,000 ms episode at position 120,000 ms has 180,000 ms left, which gives 3
     * minutes.
     */
    fun updateProgress(viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder, currentPosition: Long) {
        val duration = episode.durationUnit.toMillis(episode.duration)
        // Percent of the episode played, for example 90,000 ms of 300,000 ms gives 30. A zero or
        // unknown duration gives 0.
        progressPercent = if (duration > 0) ((currentPosition.toDouble() / duration) * 100).roundToInt() else 0

        // A position of zero or less shows the full duration, the same way the constructor does.
        val formattedTime = if (currentPosition > 0) {
            // Remaining time of the episode
            val time = duration - currentPosition
            // Whole minutes; for example 150,000 ms remaining gives 2, and under
            // a minute falls back to seconds.
            val minutes = TimeUnit.MILLISECONDS.toMinutes(time)
            val string = if (minutes > 0) {
                appResources.getPluralString(R.plurals.b, minutes)
            } else {
                val seconds = TimeUnit.MILLISECONDS.toSeconds(time)
                appResources.getPluralString(R.plurals.d, seconds)
            }
            // The count string is placed inside a formatted string resource.
            appResources.getFormattedString(R.string.t, string)
        } else {
            val minutes = episode.durationUnit.toMinutes(episode.duration)
            if (minutes > 0) {
                appResources.getPluralString(R.plurals.b, minutes)
            } else {
                val seconds = episode.durationUnit.toSeconds(episode.duration)
                appResources.getPluralString(R.plurals.d, seconds)
            }
        }

        timeText = formattedTime

        viewHolder.durationView?.text = timeText
    }
}
