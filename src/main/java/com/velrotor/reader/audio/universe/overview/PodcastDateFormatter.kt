package com.velrotor.reader.audio.universe.overview

import java.text.DateFormat

/** The date format of episode subtitles: the medium date of the device's locale. */
fun podcastDateFormatter(): DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
