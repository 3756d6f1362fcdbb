/*
 * Keeps the loading card's indicator view, whose visibility KioskGridAdapter sets from its loading
 * flag.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import com.velrotor.reader.R;

public class LoadingMoreViewHolder extends ViewHolder
{
    public final View loadingView;

    public LoadingMoreViewHolder(View itemView) {
        super(itemView);
        loadingView = itemView.findViewById(R.id.t2);
    }
}
