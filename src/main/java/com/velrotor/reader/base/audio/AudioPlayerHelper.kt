/*
 * Drives one ExoPlayer through a list of AudioItems held in queue and index, and publishes its
 * status as an AudioPlayerState on a BehaviorSubject. playQueue, next and onItemEnded move through
 * the queue via playAt, while pause, resume and stop change playback. While playback runs, a
 * main-thread Handler re-posts progressTicker every second. Each save writes the position into the
 * queued item and, on the io scheduler, into the database. The player is built lazily on first use
 * and reads media through the given cache before the network.
 */
package com.velrotor.reader.base.audio

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * The app's one audio player: a play queue of AudioItems played in order through ExoPlayer, with
 * the state of the current item and its played position saved every second. Called on the main
 * thread.
 */
class AudioPlayerHelper(
    private val cache: Cache,
    private val application: Application,
    private val audioPreferences: AudioPreferences,
    private val audioRepository: AudioRepository,
    private val database: VelrotorDatabase,
) {

    /**
     * Every state except Idle carries the current item's media id, so observers can tell which
     * item it refers to.
     */
    sealed class AudioPlayerState {
        object Idle : AudioPlayerState()
        data class Buffering(val id: String) : AudioPlayerState()
        data class Playing(val id: String) : AudioPlayerState()
        data class Pause(val id: String) : AudioPlayerState()
    }

    /**
     * Starts at Idle, so a new subscriber gets a value at once; getState reads the last value.
     */
    private val state = BehaviorSubject.createDefault<AudioPlayerState>(AudioPlayerState.Idle)
    private var queue: List<AudioItem> = emptyList()
    /**
     * -1 means nothing is loaded. getCurrentAudioItem then returns null, and pause, resume and
     * saveProgress return early.
     */
    private var index = -1
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Re-posts itself after each save, so once started it saves every PROGRESS_INTERVAL_MS until
     * pause or stop removes it.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            saveProgress()
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val item = getCurrentAudioItem() ?: return
            when (playbackState) {
                // Buffering while paused is not published, so a paused item keeps showing Pause.
                Player.STATE_BUFFERING -> if (player.playWhenReady) state.onNext(AudioPlayerState.Buffering(item.id))
                Player.STATE_READY -> state.onNext(if (player.playWhenReady) AudioPlayerState.Playing(item.id) else AudioPlayerState.Pause(item.id))
                // Saves the full duration, then moves to the next item, or stops after the last
                // one.
                Player.STATE_ENDED -> onItemEnded(item)
            }
        }

        // Any playback error ends playback and empties the queue; it does not skip to the next
        // item.
        override fun onPlayerError(error: PlaybackException) {
            Logging.error(this@AudioPlayerHelper, "Playback failed for ${getCurrentAudioItem()?.id}", error)
            stop()
        }
    }

    /**
     * The listener is attached here, so player events arrive only after the first call that
     * touches player.
     */
    private val player: ExoPlayer by lazy {
        val dataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(application))
        ExoPlayer.Builder(application)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .build()
            .apply { addListener(listener) }
    }

    /**
     * Equal consecutive states are dropped. For example, two Playing("a") in a row emit once,
     * because the data classes compare by id.
     */
    fun observePlayerState(): Observable<AudioPlayerState> = state.distinctUntilChanged()

    fun observeState(): Observable<AudioPlayerState> = observePlayerState()

    fun getState(): AudioPlayerState = state.value ?: AudioPlayerState.Idle

    /**
     * getOrNull returns null for index -1 or any index past the end of the queue.
     */
    fun getCurrentAudioItem(): AudioItem? = queue.getOrNull(index)

    fun getQueue(): List<AudioItem> = queue

    /**
     * Replaces the queue and plays from startIndex (or only prepares it when autoPlay is false).
     * An item resumes at its saved position unless it was played to the end.
     */
    fun playQueue(items: List<AudioItem>, startIndex: Int = 0, autoPlay: Boolean = true) {
        // Saves the outgoing item first, while index still points at it.
        saveProgress()
        queue = items
        playAt(startIndex, autoPlay)
    }

    fun pause() {
        val item = getCurrentAudioItem() ?: return
        player.pause()
        saveProgress()
        handler.removeCallbacks(progressTicker)
        state.onNext(AudioPlayerState.Pause(item.id))
    }

    fun resume() {
        val item = getCurrentAudioItem() ?: return
        player.play()
        // Before the player is READY the state is Buffering; onPlaybackStateChanged later turns it
        // into Playing.
        state.onNext(if (player.playbackState == Player.STATE_READY) AudioPlayerState.Playing(item.id) else AudioPlayerState.Buffering(item.id))
        startProgressTicker()
    }

    fun togglePlayPause() {
        when (getState()) {
            is AudioPlayerState.Playing, is AudioPlayerState.Buffering -> pause()
            else -> resume()
        }
    }

    /** Plays the next item of the queue; false when the current one is the last. */
    fun next(): Boolean {
        // For a 3-item queue at index 2, 3 >= 3, so nothing changes and next returns false.
        if (index + 1 >= queue.size) return false
        saveProgress()
        playAt(index + 1, true)
        return true
    }

    /** Ends playback and empties the queue. */
    fun stop() {
        // Saved before the queue is cleared, because saveProgress needs the current item.
        saveProgress()
        handler.removeCallbacks(progressTicker)
        player.stop()
        queue = emptyList()
        index = -1
        state.onNext(AudioPlayerState.Idle)
    }

    private fun playAt(position: Int, autoPlay: Boolean) {
        // An index outside the queue, including any index into an empty list, ends playback
        // through stop.
        val item = queue.getOrNull(position) ?: return stop()
        index = position
        // Resumes only strictly inside the item. With duration 300000, progress 120000 starts at
        // 120000, while progress 0 or 300000 starts at 0.
        val start = if (item.progress in 1 until item.duration) item.progress else 0L
        player.setMediaItem(MediaItem.Builder().setMediaId(item.id).setUri(item.url).build(), start)
        player.prepare()
        player.playWhenReady = autoPlay
        if (autoPlay) {
            state.onNext(AudioPlayerState.Buffering(item.id))
            startProgressTicker()
        } else {
            state.onNext(AudioPlayerState.Pause(item.id))
        }
    }

    private fun onItemEnded(item: AudioItem) {
        // Storing the duration makes the range check in playAt start this item from 0 next time.
        savePosition(item, item.duration)
        if (!next()) stop()
    }

    private fun startProgressTicker() {
        // Removing first keeps at most one pending tick, so repeated resume calls do not stack
        // tickers.
        handler.removeCallbacks(progressTicker)
        handler.postDelayed(progressTicker, PROGRESS_INTERVAL_MS)
    }

    private fun saveProgress() {
        val item = getCurrentAudioItem() ?: return
        savePosition(item, player.currentPosition)
    }

    /** Keeps the position on the queued item and stores it, for an episode also in percent. */
    private fun savePosition(item: AudioItem, position: Long) {
        // Rebuilds the queue with the new progress, so a later playAt of this id resumes there.
        // Every queued item sharing the id is updated.
        queue = queue.map { if (it.id == item.id) it.copy(progress = position) else it }
        // The database writes run on the io scheduler, off the main thread, and both updates share
        // one transaction.
        Schedulers.io().scheduleDirect {
            database.runInTransaction {
                database.audioItemDao().updateProgress(item.id, position)
                if (item.duration > 0) {
                    // Percent of duration, clamped to 0..100; for example, position 90 of duration
                    // 300 gives 30. The duration check keeps a zero duration out of the division.
                    database.podcastDao().updateEpisodeProgress(item.id, (position * 100 / item.duration).toInt().coerceIn(0, 100))
                }
            }
        }
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 1000L
    }
}
