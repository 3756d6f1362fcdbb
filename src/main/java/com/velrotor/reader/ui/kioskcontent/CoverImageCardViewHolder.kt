/*
 * Looks up a cover image card's views once, when the holder is made, so binding code can fill
 * title, date, headline and both images directly. requireViewById throws if an id is missing. A
 * layout without any of these views therefore fails when the holder is created, not later on bind.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat

import com.velrotor.reader.base.view.AspectImageView

class CoverImageCardViewHolder(itemView: View) : ViewHolder(itemView) {
    val rootLayout: ViewGroup = ViewCompat.requireViewById<ViewGroup>(itemView, com.velrotor.reader.R.id.cover_image_card)


    // Content view
    val titleView: TextView = ViewCompat.requireViewById<TextView>(rootLayout, com.velrotor.reader.R.id.title)
    val dateView: TextView = ViewCompat.requireViewById<TextView>(rootLayout, com.velrotor.reader.R.id.date)
    val imageView: ImageView = ViewCompat.requireViewById<ImageView>(rootLayout, com.velrotor.reader.R.id.image)
    val headlineView: TextView = ViewCompat.requireViewById<TextView>(rootLayout, com.velrotor.reader.R.id.headline)
    val frontPageImage: AspectImageView = ViewCompat.requireViewById<AspectImageView>(rootLayout, com.velrotor.reader.R.id.front_page_image)
}
