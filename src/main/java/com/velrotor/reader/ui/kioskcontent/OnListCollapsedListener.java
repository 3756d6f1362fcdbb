package com.velrotor.reader.ui.kioskcontent;

/**
 * Told when a category list card is collapsed, with the category's title.
 */
public interface OnListCollapsedListener {

    /**
     * Only the title is passed; no position or id goes with it.
     */
    void onListCollapsed(String title);
}
