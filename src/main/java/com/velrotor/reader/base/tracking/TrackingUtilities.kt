/*
 * Passes each tracking call to every tracker in one process-wide list, so with no tracker added
 * every call does nothing. The event helpers turn app actions into category, action and label
 * triples for trackEvent; screens and searches go to their own tracker methods.
 */
package com.velrotor.reader.base.tracking

import android.os.SystemClock

/** Hands the app's tracking events to the registered trackers. */
object TrackingUtilities {

    /**
     * Nothing removes trackers, and a tracker added twice receives every event twice.
     */
    private val trackers = mutableListOf<AbstractTracker>()

    /** Measures how long the user engages with a screen, from interaction to interaction. */
    class EngagementDurationHandler {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so differences between
        // interactions stay correct. It starts at construction.
        var lastInteraction: Long = SystemClock.elapsedRealtime()
            private set

        fun registerInteraction() {
            lastInteraction = SystemClock.elapsedRealtime()
        }
    }

    private var engagementDurationHandler: EngagementDurationHandler? = null

    fun addTracker(tracker: AbstractTracker) {
        trackers.add(tracker)
        // Created along with the first tracker and kept afterwards.
        if (engagementDurationHandler == null) {
            engagementDurationHandler = EngagementDurationHandler()
        }
    }

    /**
     * Returns a copy, so callers cannot change the registered list.
     */
    fun getTrackers(): List<AbstractTracker> = trackers.toList()

    /** Only kept while a tracker listens. */
    fun getEngagementDurationHandler(): EngagementDurationHandler? = engagementDurationHandler

    fun trackScreen(name: String) = trackers.forEach { it.trackScreen(name) }

    fun trackScreenView(name: String) = trackScreen(name)

    fun trackNavigationItem(name: String) = event("Navigation", "Click", name)

    fun trackSmartLockLogin() = event("Login", "SmartLock", null)

    fun trackSearch(scope: String?, query: String, action: AbstractTracker.Action, results: Int) =
        trackers.forEach { it.trackSearch(scope, query, action, results) }

    /**
     * The label is the argument's toString; a null argument gives a null label.
     */
    fun trackRssOpened(rss: Any?) = event("RSS", "Open", rss?.toString())

    fun trackRssLinkClick(rss: Any?) = event("RSS", "LinkClick", rss?.toString())

    fun trackRssView(rss: Any?) = event("RSS", "View", rss?.toString())

    fun trackCatalogDeleted(catalog: Any?, automatic: Boolean) =
        event("Library", if (automatic) "AutoDelete" else "Delete", catalog?.toString())

    private fun event(category: String, action: String, label: String?) =
        trackers.forEach { it.trackEvent(category, action, label) }
}
