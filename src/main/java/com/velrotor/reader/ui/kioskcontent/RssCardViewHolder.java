/*
 * Looks up an RSS card's frame, image, title, date, source and text views once at construction, so
 * binding code can fill them without repeated lookups. RssListAdapter binds articles only into
 * holders of this type.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

public class RssCardViewHolder extends ViewHolder
{
    public final FrameLayout cardFrame;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView dateView;
    public final TextView sourceView;
    public final TextView textView;

    public RssCardViewHolder(View itemView) {
        super(itemView);
        cardFrame = itemView.findViewById(R.id.W3);
        imageView = itemView.findViewById(R.id.U3);
        titleView = itemView.findViewById(R.id.P3);
        dateView = itemView.findViewById(R.id.T3);
        sourceView = itemView.findViewById(R.id.R3);
        textView = itemView.findViewById(R.id.Z3);
    }
}
