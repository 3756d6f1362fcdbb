package com.velrotor.reader.base.utils.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

/**
 * Not attached by default: the parent only supplies layout params, which RecyclerView adapters
 * need.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

/**
 * Loads the image into the view. A signature (e.g. the image's version) makes a changed image
 * load again instead of coming from the cache.
 */
fun RequestManager.loadImage(
    view: ImageView,
    url: String,
    signature: Any? = null,
    circleCrop: Boolean = false,
    centerCrop: Boolean = false
) {
    // Options are added only for the flags that are set; without a signature the image is cached
    // under its URL alone.
    var options = RequestOptions()
    if (signature != null) options = options.signature(ObjectKey(signature))
    if (circleCrop) options = options.circleCrop()
    if (centerCrop) options = options.centerCrop()
    load(url).apply(options).into(view)
}

fun CardView.setCornerRadius(radiusPx: Int) {
    radius = radiusPx.toFloat()
}

/** A grid with this many columns, or a plain list for one column. */
fun RecyclerView.applyResponsiveLayoutManager(columns: Int) {
    // Zero or negative columns also give the plain list, since GridLayoutManager rejects a span
    // count below 1.
    layoutManager = if (columns > 1) GridLayoutManager(context, columns) else LinearLayoutManager(context)
}
