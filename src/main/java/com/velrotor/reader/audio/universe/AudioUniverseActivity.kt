/*
 * Hosts the audio screen. It gets a Navigator injected through the audio Dagger component, wires
 * two icons to close the screen and open settings, and sets a title. It then adds one
 * AudioUniverseFragment: either the general one or one for a podcast named in the intent extras.
 */
package com.velrotor.reader.audio.universe

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator

import javax.inject.Inject

class AudioUniverseActivity : BaseKtActivity() {

    private val fragmentTag = AudioUniverseFragment::class.java.simpleName

    @Inject
    lateinit var navigator: Navigator

    /**
     * Builds the audio component on top of the application's core component and fills navigator,
     * which the settings click relies on.
     */
    override fun injectDaggerComponent() {
        val coreComponent = CoreComponentWrapper.getComponent(application)
        DaggerAudioComponent.builder()
            .setCoreComponent(coreComponent)
            .build()
            .injectAudioUniverseActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e)

        (findViewById<View>(R.id.m) as? ImageView)?.setOnClickListener { finish() }
        (findViewById<View>(R.id.D) as? ImageView)?.setOnClickListener { navigator.openSettings() }

        (findViewById<View>(R.id.d0) as? TextView)?.text = appResources.getString(R.string.c)

        // The fragment manager restores the tagged fragment after recreation, so a fragment is
        // added only when none exists; otherwise two fragments would stack in the container.
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            val podcastFilename: String? = intent.extras?.getString("podcast_filename_key")
            val podcastDirectory: String? = intent.extras?.getString("podcast_directory_key")
            // A null or blank filename picks the general fragment. Otherwise the podcast fragment
            // receives the directory as is, even when it is null.
            val audioFragment: AudioUniverseFragment = if (podcastFilename.isNullOrBlank()) {
                AudioUniverseFragment.newInstance(true)
            } else {
                AudioUniverseFragment.newInstanceForPodcast(podcastDirectory, podcastFilename)
            }

            supportFragmentManager.beginTransaction().apply {
                add(R.id.k, audioFragment, fragmentTag)
            }.commit()
        }
    }
}
