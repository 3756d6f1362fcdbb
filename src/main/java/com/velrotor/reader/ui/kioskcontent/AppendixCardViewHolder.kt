package com.velrotor.reader.ui.kioskcontent

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import snap.EdgeSnapHelper

/**
 * Horizontal appendix row whose list snaps items to the start edge.
 */
class AppendixCardViewHolder(itemView: View) : ViewHolder(itemView) {
    val recyclerView: RecyclerView = mView.findViewById(com.velrotor.reader.R.id.appendix_recycler_view)
    /**
     * Nullable because the header view may be absent from the inflated layout.
     */
    val headerText: TextView? = mView.findViewById(com.velrotor.reader.R.id.appendix_header)

    init {
        EdgeSnapHelper(Gravity.START).attachToRecyclerView(recyclerView)
    }
}
