/*
 * Holds the views of one teaser card, found once when the holder is built so binding can set them
 * directly. All lookups except the container go through the container, and any id a layout lacks
 * leaves its field null.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.R;

public class TeaserCardViewHolder extends ViewHolder {

    public ViewGroup container;
    public ImageView image;
    public LinearLayout footer;
    public TextView title;
    public TextView summary;
    public TextView author;
    public TextView category;
    public TextView date;

    public TeaserCardViewHolder(View itemView) {
        super(itemView);
        // The container must exist in every teaser layout, because all the other lookups run
        // through it.
        container = (ViewGroup) itemView.findViewById(R.id.teaser_card_container);
        image = (ImageView) container.findViewById(R.id.teaser_card_image);
        footer = (LinearLayout) container.findViewById(R.id.teaser_card_footer);
        title = (TextView) container.findViewById(R.id.teaser_card_title);
        summary = (TextView) container.findViewById(R.id.teaser_card_summary);
        author = (TextView) container.findViewById(R.id.teaser_card_author);
        category = (TextView) container.findViewById(R.id.teaser_card_category);
        date = (TextView) container.findViewById(R.id.teaser_card_date);
    }

}
