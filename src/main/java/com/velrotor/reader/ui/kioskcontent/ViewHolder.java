package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of the kiosk cards; mView is the inflated card row.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * The same view as itemView, kept in a final field for the subclasses.
     */
    public final View mView;

    public ViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
    }
}
