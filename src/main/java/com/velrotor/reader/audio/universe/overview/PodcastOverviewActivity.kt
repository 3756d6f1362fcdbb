/*
 * Hosts the podcast screen. It injects through DaggerAudioComponent, inflates the shared audio
 * container, and places a PodcastOverviewFragment for the podcast id from the intent. The fragment
 * does all loading and display.
 */
package com.velrotor.reader.audio.universe.overview

import android.os.Bundle
import com.velrotor.reader.audio.universe.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator

/** Hosts a podcast's episode list for the podcast id that Navigator.openPodcast hands in. */
class PodcastOverviewActivity : BaseKtActivity() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .setCoreComponent(CoreComponentWrapper.getComponent(application))
            .build()
            .injectPodcastOverviewActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_container)
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding again would stack a duplicate.
        if (savedInstanceState == null) {
            // A missing extra becomes an empty id, which is looked up like any other and shows the
            // not-found title if the lookup returns null.
            val podcastId = intent.getStringExtra(Navigator.EXTRA_PODCAST_ID).orEmpty()
            supportFragmentManager.beginTransaction()
                .add(R.id.audio_container, PodcastOverviewFragment.newInstance(podcastId))
                .commit()
        }
    }
}
