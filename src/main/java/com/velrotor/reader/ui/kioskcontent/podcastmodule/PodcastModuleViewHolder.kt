/*
 * Holder for the podcast module card; it exposes the card's title, card view, content layout,
 * nested list and action button.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.ViewHolder

class PodcastModuleViewHolder(private val view: View) : ViewHolder(view) {
    /**
     * Unlike the row holder, each property is a getter that runs findViewById on every access and
     * gives null for a missing view or one of another type.
     */
    val titleView: TextView? get() = view.findViewById<View>(R.id.v3) as? TextView
    val cardView: MaterialCardView? get() = view.findViewById<View>(R.id.O1) as? MaterialCardView
    val contentLayout: ConstraintLayout? get() = view.findViewById<View>(R.id.P1) as? ConstraintLayout
    val recyclerView: RecyclerView? get() = view.findViewById<View>(R.id.N1) as? RecyclerView
    val actionButton: Button? get() = view.findViewById<View>(R.id.u3) as? Button
}
