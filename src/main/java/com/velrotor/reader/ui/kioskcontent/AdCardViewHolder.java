/*
 * Holds the single CardView of the row, found once through the superclass's mView so binding code
 * can reuse it without another lookup.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;

public class AdCardViewHolder extends ViewHolder {

    public final CardView card;

    public AdCardViewHolder(View v) {
        super(v);
        this.card = (CardView) mView.findViewById(R.id.d1);
    }

}
