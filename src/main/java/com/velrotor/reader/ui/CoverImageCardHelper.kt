/*
 * Fills a cover-image card with a teaser's date, headline and image plus the issue's front page,
 * and wires its clicks. bind runs bindTeaserView, then setupOnClickListeners. Images load through
 * Glide with the application context. A tap on the card checks off the main thread whether the
 * stored catalog already holds the teaser's article: if it does, DynamicArticleActivity starts for
 * a result; if not, the activity opens the provisional issue with the teaser's refID. A tap on the
 * front page goes to FrontPageCardHelper.CoverClickListener.
 */
package com.velrotor.reader.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.StringHelper
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.ui.kioskcontent.CoverImageCardViewHolder
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper
import com.velrotor.reader.view.TopCropImageView
import com.velrotor.reader.view.images.GlideHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * provisional may be null; then the front-page image is neither sized nor loaded, though its click
 * listener still gets the null value.
 */
class CoverImageCardHelper(
    private val activity: BaseActivity,
    private val provisional: ProvisionalItem?
) {

    fun bind(teaser: Teaser, holder: CoverImageCardViewHolder) {
        bindTeaserView(teaser, holder)
        setupOnClickListeners(teaser, holder)
    }

    private fun bindTeaserView(teaser: Teaser, holder: CoverImageCardViewHolder) {
        val published = teaser.published
        val dateFormat = Application.getVR().getString(R.string.kiosk_date)
        val formattedDate = DateHelper.formatDate(published, dateFormat)
        // The date is formatted with the kiosk_date pattern resource and its first letter
        // capitalised.
        holder.dateView.text = StringHelper.capitalize(formattedDate)
        // INVISIBLE rather than GONE keeps the title's space in the layout when the teaser's date
        // is not today.
        holder.titleView.visibility = if (DateHelper.getToday() == teaser.date) View.VISIBLE else View.INVISIBLE
        holder.headlineView.text = teaser.title

        if (!teaser.imageURL.isNullOrEmpty()) {
            holder.imageView.visibility = View.VISIBLE
            // With an alignment the whole image is fitted; without one a TopCropImageView switches
            // to MATRIX, and any other view keeps the scale type it already had.
            if (teaser.imageAlignment != null) {
                holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                if (holder.imageView is TopCropImageView) {
                    holder.imageView.scaleType = ImageView.ScaleType.MATRIX
                }
            }
            // An AspectImageView is sized from the teaser's width and height before the load.
            if (holder.imageView is AspectImageView) {
                holder.imageView.setAspectRatio(
                    teaser.imageWidth,
                    teaser.imageHeight
                )
            }
            // Safe to force-unwrap here because imageURL was checked for null and empty above.
            loadImage(teaser.imageURL!!, holder.imageView)
        } else {
            // GONE collapses the image area when there is no URL.
            holder.imageView.visibility = View.GONE
        }

        // A missing largestFrontPage gives an aspect ratio of 0 by 0.
        provisional?.let { nonNullProvisional ->
            holder.frontPageImage.setAspectRatio(
                nonNullProvisional.largestFrontPage?.width ?: 0,
                nonNullProvisional.largestFrontPage?.height ?: 0
            )

            // With more than one front page, the first must be a ProvisionalSectionFrontPage and
            // its highest-resolution image is used; with one or none, or when that image has no
            // URL, coverImageUrl is loaded instead.
            val firstSectionFrontPageUrl =
                if (nonNullProvisional.frontPages.size > 1) {
                    (nonNullProvisional.frontPages[0] as ProvisionalSectionFrontPage)
                        .findImageWithHighestResolution()?.url
                } else null

            // Loads at original size with high priority, shows cover_placeholder meanwhile and
            // cross-fades over 400 ms; the application context ties the request to the application
            // rather than the activity.
            Glide
                .with(Application.getAppContext())
                .load(firstSectionFrontPageUrl ?: nonNullProvisional.coverImageUrl)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.cover_placeholder)
                        .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                        .priority(Priority.HIGH)
                )
                .transition(DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.getRequestListener())
                .into(holder.frontPageImage)
        }
    }

    private fun loadImage(imageUrl: String, imageView: ImageView) {
        // An empty URL loads nothing and leaves whatever image the view already shows.
        if (imageUrl.isNotEmpty()) {
            Glide.with(Application.getAppContext())
                .load(imageUrl)
                .into(imageView)
        }
    }

    private fun setupOnClickListeners(teaser: Teaser, holder: CoverImageCardViewHolder) {
        holder.rootLayout.setOnClickListener { onCardClick(teaser, it) }
        holder.frontPageImage.setOnClickListener(
            FrontPageCardHelper.CoverClickListener(
                activity,
                provisional,
                null
            )
        )
    }

    private fun onCardClick(teaser: Teaser, view: View) {
        // Only the branch that starts the article activity turns the spinner off again here.
        activity.setSpinnerState(true)
        GlobalScope.launch(Dispatchers.Main) {
            // The database lookup runs on Dispatchers.Default; its result is used back on the main
            // thread.
            val articleAvailable = withContext(Dispatchers.Default) {
                val databaseHelper = DatabaseHelper.getInstance()
                val catalogData = databaseHelper.getCatalog(teaser.customer, teaser.catalog)
                // A missing catalog and a missing article both give false.
                catalogData?.hasArticle(teaser.refID) == true
            }
            if (articleAvailable) {
                val intent = createArticleIntent(teaser.customer, teaser.catalog, teaser.refID)
                activity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                activity.setSpinnerState(false)
            } else {
                activity.open(
                    provisional,
                    teaser.refID,
                    true,
                    0
                )
            }
        }
    }

    private fun createArticleIntent(
        customer: String,
        catalog: Int,
        refId: String
    ): Intent {
        // The extras use plain string keys, so they must match the names DynamicArticleActivity
        // looks up; tagging_source marks Frontpage as the origin.
        val intent = Intent(activity, DynamicArticleActivity::class.java).apply {
            putExtra("extra_customer", customer)
            putExtra("extra_catalog_id", catalog)
            putExtra("extra_type", 1)
            putExtra("extra_article_ref", refId)
            putExtra("extra_from_teaser_or_library", true)
            putExtra("extra_reorder_article_to_front", true)
            putExtra("tagging_source", "Frontpage")
        }
        return intent
    }
}
