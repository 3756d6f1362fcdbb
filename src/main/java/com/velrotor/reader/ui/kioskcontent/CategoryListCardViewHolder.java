/*
 * Looks up the card, section header and nested teaser list once from the item view. The fields are
 * package-private so helpers in this package, such as CategoryListCardHelper, can bind them.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;

public class CategoryListCardViewHolder extends ViewHolder {

    final CardView card;
    final TextView title;
    final RecyclerView list;

    public CategoryListCardViewHolder(View v) {
        super(v);
        this.card = (CardView) v.findViewById(R.id.C0);
        this.title = (TextView) v.findViewById(R.id.B0);
        this.list = (RecyclerView) v.findViewById(R.id.D0);
    }

}
