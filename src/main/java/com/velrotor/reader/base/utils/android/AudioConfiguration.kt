package com.velrotor.reader.base.utils.android

/** Where the audio universe file lives: the config's "audio_universe" customer and catalog. */
data class AudioConfiguration(val customer: String, val catalog: String)
