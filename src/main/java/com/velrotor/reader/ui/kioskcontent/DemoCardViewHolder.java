/*
 * Looks up the card once from the item view, then finds the cover, title, icon, subtitle and both
 * buttons inside that card rather than the whole item view, so they must be descendants of the
 * card in the layout. DemoCardHelper sets their texts, colors and listeners.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

public class DemoCardViewHolder extends ViewHolder {

    public final CardView card;
    public final AspectImageView cover;
    public final TextView title;
    public final ImageView icon;
    public final TextView subtitle;
    public final Button openButton;
    public final Button closeButton;

    public DemoCardViewHolder(View v) {
        super(v);
        this.card = (CardView) mView.findViewById(R.id.a1);
        this.cover = (AspectImageView) card.findViewById(R.id.b1);
        this.title = (TextView) card.findViewById(R.id.Z0);
        this.icon = (ImageView) card.findViewById(R.id.W0);
        this.subtitle = (TextView) card.findViewById(R.id.X0);
        this.closeButton = (Button) card.findViewById(R.id.V0);
        this.openButton = (Button) card.findViewById(R.id.Y0);
    }

}
