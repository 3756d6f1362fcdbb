/*
 * Hosts the play queue. It injects through DaggerAudioComponent, inflates the shared audio
 * container layout, and places an AudioQueueFragment in it. AudioUniverseFragment starts it from
 * its "My audio" row.
 */
package com.velrotor.reader.audio.universe.queue

import android.os.Bundle
import com.velrotor.reader.audio.universe.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper

/** Hosts the play queue ("My audio" in the audio universe). */
class AudioQueueActivity : BaseKtActivity() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .setCoreComponent(CoreComponentWrapper.getComponent(application))
            .build()
            .injectAudioQueueActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_container)
        // Adds the fragment only on first creation, since after recreation the fragment manager
        // restores it and a second add would stack a copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.audio_container, AudioQueueFragment()).commit()
        }
    }
}
