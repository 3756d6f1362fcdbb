package com.velrotor.reader.base.tracking

/**
 * A tracking service the app reports to. The app ships none: analytics SDKs are outside services
 * that are not rebuilt, so TrackingUtilities has no trackers unless one is added.
 */
abstract class AbstractTracker {

    /** Where a search ran. */
    enum class Action { Local, Archive }

    /** A line describing the tracker for the version screen. */
    open val trackerClassInformation: String
        get() = javaClass.name

    /**
     * Every method is a no-op by default, so a tracker overrides only the events it handles.
     */
    open fun trackScreen(name: String) {}

    open fun trackEvent(category: String, action: String, label: String?) {}

    open fun trackSearch(scope: String?, query: String, action: Action, results: Int) {}
}
