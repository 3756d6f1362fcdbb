package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.utilities.ApplicationUtility

/**
 * Navigation Drawer item, which starts an other application when clicked.
 */
open class NavDrawerItemAppLink @JvmOverloads constructor(
    context: Context, attrs: AttributeSet):
        NavDrawerItemLayout(context, attrs) {

    /**
     * The application id to launch
     */
    var applicationId: String? = null

    /**
     * The tracking name used to track the click if it uses other tracking than
     * the one based on the title.
     */
    var tracking: String? = null

    /**
     * Does nothing when no application id is set; the click is tracked only after the launch call.
     */
    public override fun openActivity() {
        applicationId?.let {
            ApplicationUtility.launchApplication(activity, it)
            trackClick()
        }
    }

    /**
     * An explicit tracking name wins over the title; an empty title is never tracked.
     */
    fun trackClick() {
        tracking?.let {
            TrackingUtilities.trackNavigationItem(it)
        } ?: title?.let {
            if (it.isNotEmpty()) {
                TrackingUtilities.trackNavigationItem(it)
            }
        }
    }
}
