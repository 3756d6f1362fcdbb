package com.velrotor.reader.ui.kioskcontent

/**
 * A page of the kiosk pager; its host follows the scrolling through OnScrolledListener.
 */
interface KioskFragment {

    /**
     * Label of the page in the pager.
     */
    val title: String

    interface OnScrolledListener {
        /**
         * Called by a page as it scrolls; the host gets the page's position with each call.
         */
        fun scrollContent(position: Int, scrollY: Int, offset: Int)
    }
}
