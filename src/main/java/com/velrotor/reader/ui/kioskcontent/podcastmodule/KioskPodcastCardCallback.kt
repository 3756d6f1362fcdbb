package com.velrotor.reader.ui.kioskcontent.podcastmodule

import com.velrotor.reader.base.model.room.AudioItem

/** What an episode row of the podcast card reports: a tap plays (or pauses) the episode. */
interface KioskPodcastCardCallback {
    /**
     * One call covers both play and pause; the row passes only the item.
     */
    fun onPlayClick(audioItem: AudioItem)
}
