package com.velrotor.reader.ui.kioskcontent;

/**
 * Told by the pager adapter when its page is selected or left.
 */
public interface NotifyKioskContent {

    void notifyKioskFragmentSelected();

    /**
     * Called when the page is left, after being selected.
     */
    void notifyKioskFragmentReset();
}
