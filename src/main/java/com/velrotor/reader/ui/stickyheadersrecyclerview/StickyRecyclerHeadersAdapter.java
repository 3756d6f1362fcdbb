package com.velrotor.reader.ui.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows fall into groups, each under one header: rows with the same header id in
 * a row share the header. {@link StickyRecyclerHeadersDecoration} draws the headers.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    /** The group of the row at position; a negative id means the row has no header. */
    long getHeaderId(int position);

    /**
     * Called once per header id while that header stays cached.
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * position is one row of the group; the header is bound from it.
     */
    void onBindHeaderViewHolder(VH holder, int position);

    /**
     * Bounds the positions that hasNewHeader accepts.
     */
    int getItemCount();
}
