package com.velrotor.reader.base.preferences

import android.content.Context

/** Player state kept across starts: the id of the item the player last held. */
class AudioPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("audio_preferences", Context.MODE_PRIVATE)

    var currentAudioItemId: String?
        get() = prefs.getString(KEY_CURRENT_ITEM, null)
        set(value) = prefs.edit().putString(KEY_CURRENT_ITEM, value).apply()

    companion object {
        private const val KEY_CURRENT_ITEM = "current_audio_item_id"
    }
}
