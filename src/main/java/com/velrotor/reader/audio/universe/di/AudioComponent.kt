/*
 * Declares injection entry points for the audio screens: three activities and three fragments,
 * each passed to its own method. Every method returns nothing, so whatever an implementation
 * supplies arrives by being set on the instance passed in, and each screen class needs its own
 * method.
 */
package com.velrotor.reader.audio.universe.di

import com.velrotor.reader.audio.universe.AudioUniverseActivity
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment

interface AudioComponent {
    fun injectAudioUniverseActivity(activity: AudioUniverseActivity)
    fun injectPodcastOverviewFragment(fragment: PodcastOverviewFragment)
    fun injectAudioUniverseFragment(fragment: AudioUniverseFragment)
    fun injectAudioQueueFragment(fragment: AudioQueueFragment)
    fun injectPodcastOverviewActivity(activity: PodcastOverviewActivity)
    fun injectAudioQueueActivity(activity: AudioQueueActivity)
}
