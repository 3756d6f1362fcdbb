/*
 * Holds the card, thumbnail, title and subtitle views of a video card, looked up once when the
 * holder is built.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;

public class VideoCardViewHolder extends ViewHolder {

    public final CardView card;
    public final ImageView image;
    public final TextView title;
    public final TextView subtitle;

    public VideoCardViewHolder(View itemView) {
        super(itemView);
        card = (CardView) mView.findViewById(R.id.video_card);
        // The card must be present in the layout, because the other three views are found inside
        // it.
        image = (ImageView) card.findViewById(R.id.video_card_image);
        title = (TextView) card.findViewById(R.id.video_card_title);
        subtitle = (TextView) card.findViewById(R.id.video_card_subtitle);
    }
}
