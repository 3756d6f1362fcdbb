/*
 * A generic RecyclerView adapter. It maps each item through texts to a title and subtitle in the
 * platform two-line layout, and reports taps as adapter positions, so callers look the item up in
 * their own list.
 */
package com.velrotor.reader.audio.universe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/** A list of two-line rows (title, subtitle) for the audio screens; a tap reports the row's position. */
class TwoLineAdapter<T>(
    private val texts: (T) -> Pair<CharSequence?, CharSequence?>,
    private val onClick: (Int) -> Unit,
) : RecyclerView.Adapter<TwoLineAdapter.RowHolder>() {

    var items: List<T> = emptyList()
        set(value) {
            // Only assignment triggers this setter and the full redraw. Changing the list in place
            // would leave the rows stale.
            field = value
            notifyDataSetChanged()
        }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = ViewCompat.requireViewById(view, android.R.id.text1)
        val subtitle: TextView = ViewCompat.requireViewById(view, android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val (title, subtitle) = texts(items[position])
        holder.title.text = title
        holder.subtitle.text = subtitle
        // The position is read at tap time, so a row that moved since binding reports where it is
        // now. During removal it is NO_POSITION (-1).
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = items.size
}
