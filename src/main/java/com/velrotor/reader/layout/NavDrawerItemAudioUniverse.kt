/*
 * A drawer item that, on click, counts the stored podcasts on an IO coroutine. When exactly one
 * exists it opens that podcast directly; otherwise it opens the audio universe screen.
 */
package com.velrotor.reader.layout

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NavDrawerItemAudioUniverse @JvmOverloads constructor(
    context: Context, attrs: AttributeSet) : NavDrawerItemLayout(context, attrs) {

    var podcastDao: PodcastDaoHelper? = CoreComponentWrapper.getComponent(context.applicationContext as Application).getPodcastDaoHelper()
    var navigator: Navigator? = CoreComponentWrapper.getComponent(context.applicationContext as Application).getNavigator()

    override fun openActivity() {
        // The coroutine runs in GlobalScope, so it is not cancelled together with this view.
        GlobalScope.launch(Dispatchers.IO) {
            Logging.debug(this, "Trying to get all podcasts to start universe")
            val count = podcastDao?.getPodcastCount()
            Logging.debug(this, "Found podcasts, opening universe")
            // A null count (no DAO), zero, or two or more podcasts all go to the audio universe.
            if (count == 1) {
                // A single podcast is opened directly
                navigator?.let {
                    // If no podcast with episodes is found, an empty id is passed.
                    val id = podcastDao?.getPodcastsWithEpisodes()?.firstOrNull()?.toBasicPodcast()?.id ?: ""
                    it.openPodcast(id)
                }
            } else {
                navigator?.openAudioUniverse()
            }
        }
    }

}
