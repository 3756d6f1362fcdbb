package com.velrotor.reader.view;

import android.content.Context;

/** The list divider of the theme between RecyclerView items; orientation 0 horizontal, 1 vertical. */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        // Adds nothing to the androidx class; the theme's divider and orientation pass straight
        // through.
        super(context, orientation);
    }
}
