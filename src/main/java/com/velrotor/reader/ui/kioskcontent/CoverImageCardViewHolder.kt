package com.velrotor.reader.ui.kioskcontent

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.velrotor.reader.base.view.AspectImageView

/**
 * All views are looked up inside the cover_image_card root, so the layout must nest them there or
 * lookup fails at construction.
 */
class CoverImageCardViewHolder(itemView: View) : ViewHolder(itemView) {
    val rootLayout: ViewGroup = itemView.findViewById(com.velrotor.reader.R.id.cover_image_card)


    // Content view
    val titleView: TextView = rootLayout.findViewById(com.velrotor.reader.R.id.title)
    val dateView: TextView = rootLayout.findViewById(com.velrotor.reader.R.id.date)
    val imageView: ImageView = rootLayout.findViewById(com.velrotor.reader.R.id.image)
    val headlineView: TextView = rootLayout.findViewById(com.velrotor.reader.R.id.headline)
    val frontPageImage: AspectImageView = rootLayout.findViewById(com.velrotor.reader.R.id.front_page_image)
}
