package com.velrotor.reader.base.utils

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads an image of known size into the view; a size of 0 or less means unknown. */
fun ImageView.loadImage(url: String?, width: Int, height: Int) {
    val request = Glide.with(this).load(url)
    // The decode size is fixed only when both sizes are known; otherwise Glide sizes the image
    // from the view.
    if (width > 0 && height > 0) request.override(width, height).into(this) else request.into(this)
}
