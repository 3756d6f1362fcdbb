package com.velrotor.reader.base.authenticate

/** Where a user validation comes from; value is sent to the server as "source". */
sealed class ValidationSource(val value: String) {
    /**
     * Gives the same string as value, for example "rss" for Rss.
     */
    val source: String get() = value

    object Rss : ValidationSource("rss")
}
