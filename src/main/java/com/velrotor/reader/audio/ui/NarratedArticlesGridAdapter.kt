/*
 * Shows a list of NarratedArticleItem objects in a RecyclerView, inflating one layout per row and
 * letting each item bind itself with the shared Glide request manager. The view holder looks up
 * its child views once and keeps each as nullable, so a layout without one of them simply leaves
 * that part unbound.
 */
package com.velrotor.reader.audio.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.velrotor.reader.Application
import com.velrotor.reader.R

class NarratedArticlesGridAdapter constructor(
    private val glide: RequestManager
) : RecyclerView.Adapter<NarratedArticlesGridAdapter.NarratedArticleViewHolder>() {

    var items: List<NarratedArticleItem> = emptyList()
        set(value) {
            field = value
            // Every assignment redraws all rows with no diffing, even when the new list equals the
            // old one.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NarratedArticleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.X0, parent, false)
        return NarratedArticleViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: NarratedArticleViewHolder, position: Int) {
        items[position].bind(viewHolder, glide)
        // This is set after bind because bind never touches the button's visibility, and recycled
        // holders need it reset. Row 0 always shows the button. Row 1 either keeps its space empty
        // (INVISIBLE) or collapses it (GONE), depending on a boolean resource. Every later row
        // collapses it.
        viewHolder.actionButton?.visibility = when (position) {
            0 -> View.VISIBLE
            1 -> if (Application.getVR().getBoolean(R.bool.D)) View.INVISIBLE else View.GONE
            else -> View.GONE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the article's hashCode, so equal articles get equal ids.
        return items[position].narratedArticle.hashCode().toLong()
    }

    inner class NarratedArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val rootView = view
        val actionButton = view.findViewById<View>(R.id.a0) as? Button
        val container = view.findViewById<View>(R.id.T2) as? ConstraintLayout
        val coverImage = view.findViewById<View>(R.id.Y) as? ImageView
        val statusIcon = view.findViewById<View>(R.id.U2) as? ImageView
        val durationText = view.findViewById<View>(R.id.c0) as? TextView
        val titleText = view.findViewById<View>(R.id.V2) as? TextView
        val subtitleText = view.findViewById<View>(R.id.e0) as? TextView
        val countText = view.findViewById<View>(R.id.Z) as? TextView
        val progressBar = view.findViewById<View>(R.id.S2) as? ProgressBar
        val descriptionText = view.findViewById<View>(R.id.V) as? TextView
    }
}
