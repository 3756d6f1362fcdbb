/*
 * Holds the button of a list row, which RssListAdapter uses for its toggle and truncate rows.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;

import com.velrotor.reader.R;

public class ListButtonViewHolder extends ViewHolder
{
    final Button button;

    public ListButtonViewHolder(View itemView) {
        super(itemView);
        button = (Button) itemView.findViewById(R.id.s0);
    }
}
