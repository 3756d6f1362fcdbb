package com.velrotor.reader.ui.kioskcontent;

/**
 * A page of the kiosk pager; its host follows the scrolling through OnScrolledListener.
 */
public interface KioskFragment {

    String getTitle();

    interface OnScrolledListener {
        void scrollContent(int position, int scrollY, int offset);
    }
}
