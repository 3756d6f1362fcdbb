/*
 * Holds one narrated article together with its row's UI state, and binds both into a view holder
 * that the adapter passes in. bind writes the text, count, duration and cover image, then
 * re-applies the saved loading and status-icon state. setLoading and showStatusIcon change that
 * state and update the holder at once, so a later bind shows the same thing. Clicks on the
 * container and the action button share one listener, which forwards them to the callback.
 */
package com.velrotor.reader.audio.ui

import android.text.format.DateUtils
import android.view.View

import com.bumptech.glide.RequestManager
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.extensions.loadImage

class NarratedArticleItem(
    val narratedArticle: NarratedArticle,
    val resources: AppResources,
    private val callback: NarratedArticlesItemCallback
) {

    /**
     * Loading and status icon state live here, not in the view, so a bind after scrolling restores
     * them.
     */
    private var imageVisibility = View.VISIBLE
    private var progressVisibility = View.GONE

    /**
     * Starts as the same drawable that showStatusIcon picks when isPlaying is false.
     */
    private var statusIconResId: Int = R.drawable.D

    /**
     * There is one listener per item, shared by both clickable views; onItemClick tells them apart
     * by view id.
     */
    private val clickListener = View.OnClickListener { view -> onItemClick(this@NarratedArticleItem, view) }

    fun bind(viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder, glide: RequestManager) {
        viewHolder.statusIcon?.setImageResource(statusIconResId)
        viewHolder.progressBar?.visibility = progressVisibility
        viewHolder.statusIcon?.visibility = imageVisibility
        viewHolder.titleText?.text = narratedArticle.title
        // A number of -1 or less means no count; the count text is then cleared.
        if (narratedArticle.number > -1) {
            viewHolder.countText?.text = resources.getFormattedString(R.string.x2, narratedArticle.number)
        } else {
            viewHolder.countText?.text = null
        }
        viewHolder.subtitleText?.text = narratedArticle.subtitle
        viewHolder.descriptionText?.text = narratedArticle.description
        viewHolder.descriptionText?.visibility = if (narratedArticle.description.isNullOrBlank()) View.GONE else View.VISIBLE
        // The stored duration is converted to whole seconds before formatting, so 125 seconds
        // shows as 02:05 and 3725 seconds as 1:02:05.
        val duration: Long = narratedArticle.durationUnit.toSeconds(narratedArticle.duration)
        viewHolder.durationText?.text = DateUtils.formatElapsedTime(duration)

        // Cover Image
        if (viewHolder.coverImage != null) {
            val coverImage = viewHolder.coverImage
            val url = narratedArticle.imageUrl
            // A blank or null URL skips loading and clears what the recycled cover image showed.
            if (!url.isNullOrBlank()) {
                glide.loadImage(coverImage, url, narratedArticle.imageSignature)
            } else {
                glide.clear(coverImage)
            }
        }

        // Listeners are set again on every bind because the holder may last have been bound to a
        // different item.
        viewHolder.container?.setOnClickListener(clickListener)
        viewHolder.actionButton?.setOnClickListener(clickListener)
    }

    fun setLoading(viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder, loading: Boolean) {
        progressVisibility = if (loading) View.VISIBLE else View.GONE
        viewHolder.progressBar?.visibility = progressVisibility
        // Turning loading off does not bring the icon back; only showStatusIcon makes it visible
        // again.
        if (progressVisibility == View.VISIBLE) {
            imageVisibility = View.GONE
            viewHolder.statusIcon?.visibility = imageVisibility
        }
    }

    fun showStatusIcon(viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder, isPlaying: Boolean) {
        imageVisibility = View.VISIBLE
        progressVisibility = View.GONE
        viewHolder.statusIcon?.visibility = imageVisibility
        viewHolder.progressBar?.visibility = progressVisibility
        statusIconResId = if (isPlaying) R.drawable.z else R.drawable.D
        viewHolder.statusIcon?.setImageResource(statusIconResId)
    }

    companion object {

        /**
         * Dispatches on the clicked view's id. The id the container was found by selects the
         * article, and the action button's id calls onActionClick. Any other id does nothing.
         */
        private fun onItemClick(item: NarratedArticleItem, view: View) {
            when (view.id) {
                R.id.T2 -> item.callback.onArticleSelected(item.narratedArticle)
                R.id.a0 -> item.callback.onActionClick()
            }
        }
    }
}
