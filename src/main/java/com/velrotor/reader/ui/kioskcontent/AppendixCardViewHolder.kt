/*
 * Holds a kiosk card's cover list and optional header, and attaches a start-gravity snap helper
 * once per holder.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class AppendixCardViewHolder(itemView: View) : ViewHolder(itemView) {
    val recyclerView: RecyclerView = mView.findViewById<View>(com.velrotor.reader.R.id.appendix_recycler_view) as RecyclerView
    /**
     * findViewById returns null when the inflated layout has no header view, hence the nullable
     * type.
     */
    val headerText: TextView? = mView.findViewById(com.velrotor.reader.R.id.appendix_header)

    init {
        GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView)
    }
}
