/*
 * Looks up the views of a front-page card once. Title, date, cover and badge are found inside the
 * card, while the articles button, secondary card and list are found in the whole item view. A
 * view missing from a given layout stays null; FrontPageCardHelper checks title, date and articles
 * button for null.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

public class FrontPageCardViewHolder extends ViewHolder {

    public final CardView card;
    public final TextView title;
    public final TextView date;
    public final AspectImageView cover;
    public final RelativeLayout newBadge;
    public final Button articlesButton;
    public CardView secondaryCard;
    public final RecyclerView recyclerView;

    public FrontPageCardViewHolder(View v) {
        super(v);

        card = (CardView) mView.findViewById(R.id.m1);
        title =(TextView) card.findViewById(R.id.L1);
        date =(TextView) card.findViewById(R.id.K1);
        cover =(AspectImageView) card.findViewById(R.id.n1);
        newBadge =(RelativeLayout) card.findViewById(R.id.E4);
        articlesButton = (Button) mView.findViewById(R.id.R0);

        secondaryCard = (CardView) mView.findViewById(R.id.h4);
        recyclerView = (RecyclerView) mView.findViewById(R.id.i4);

        // Layouts without this list leave recyclerView null, so the snap helper is attached only
        // when the list exists.
        if (recyclerView != null) {
            // Snap items to the start edge
            new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView);
        }
    }

}
