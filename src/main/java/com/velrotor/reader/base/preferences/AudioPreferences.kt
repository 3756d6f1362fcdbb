package com.velrotor.reader.base.preferences

import android.content.Context

/** Settings of the audio feature; the present code reads none of them yet. */
class AudioPreferences(context: Context)
