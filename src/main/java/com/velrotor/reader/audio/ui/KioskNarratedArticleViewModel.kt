/*
 * Loads the teaser narrated articles for a customer and catalog and passes playback requests to
 * the audio player manager. Loading runs on an IO thread and posts its result into articles, which
 * the fragment observes. Play-all and play/pause run as viewModelScope coroutines, and both use
 * the FrontPage tracking source and the base class's dialogHelper.
 */
package com.velrotor.reader.audio.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

import kotlinx.coroutines.launch

import io.reactivex.schedulers.Schedulers

class KioskNarratedArticleViewModel(
    private val audioRepository: AudioRepository,
    private val audioPlayerManager: AudioPlayerManager,
) : BaseViewModel<Any>() {

    /**
     * Read-only outside this class; only postArticles writes it.
     */
    var articles = MutableLiveData<List<NarratedArticle>>()
        private set

    /**
     * Each call starts a new load, and its subscription is released through disposeOnDestroy.
     */
    fun loadArticles(customer: String, catalog: Int) {
        audioRepository.getTeaserNarratedArticles(customer, catalog)
            .subscribeOn(Schedulers.io())
            .subscribe(::postArticles)
            .disposeOnDestroy()
    }

    private fun postArticles(list: List<NarratedArticle>) {
        // postValue is used because the result arrives on an IO thread.
        articles.postValue(list)
    }

    /**
     * The articles are passed in the order given, which is the adapter's order.
     */
    fun onPlayAllButtonClick(narratedArticles: List<NarratedArticle>) {
        viewModelScope.launch {
            audioPlayerManager.playAll(
                narratedArticles = narratedArticles,
                source = AudioTrackingSource.FrontPage,
                dialogHelper = dialogHelper!!
            )
        }
    }

    /**
     * The coroutine is cancelled if the view model is cleared, and the manager is asked to
     * navigate to the audio player fragment.
     */
    fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle) {
        viewModelScope.launch {
            audioPlayerManager.playOrPause(
                narratedArticle = narratedArticle,
                source = AudioTrackingSource.FrontPage,
                dialogHelper = dialogHelper!!,
                isNavigateToAudioPlayerFragment = true
            )
        }
    }

}
