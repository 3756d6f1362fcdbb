package com.velrotor.reader.base.network

/** Which way from a date the kiosk pages through issues; value is the server's direction name. */
sealed class ApiDateDirections(val value: String) {
    /**
     * Each direction is a single object, so identity comparison and an exhaustive when both work.
     */
    object PAST : ApiDateDirections("past")
    object FUTURE : ApiDateDirections("future")
}
