/*
 * Binds a library top-story cover card. The title is rendered from HTML, and the story image is
 * picked from local copies or the network. The catalog's own cover photo is loaded only from local
 * storage. The catalog given at construction supplies that photo's size and storage name.
 * createArticleIntent separately builds the intent that opens DynamicArticleActivity for one
 * article.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.view.TopCropImageView;

import java.io.File;

/**
 * A Helper class that binds the library top story cover item.
 */
public class LibraryCoverImageCardHelper {

    private final Catalog catalog;

    public LibraryCoverImageCardHelper(final Catalog catalog) {
        this.catalog = catalog;
    }

    /**
     * A null or empty URL leaves the view untouched, so it keeps whatever image it already showed.
     */
    private void loadImage(String url, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (url != null && url.length() > 0 ) {
            Glide.with(Application.getAppContext()).load(url).into(imageView);
        }
    }


    /**
     * Shorthand routine for creating Intent to DynamicArticleActivity with given parameters.
     * @return the Intent
     */
    public static Intent createArticleIntent(final Context context, final String customer, final int catalogId, final String articleRef) {
        // Unlike the search adapter's click intent, it carries no article list or highlights, and
        // it adds extra_reorder_article_to_front.
        final Intent intent = new Intent(context, DynamicArticleActivity.class);
        intent.putExtra("extra_customer", customer);
        intent.putExtra("extra_catalog_id", catalogId);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article_ref", articleRef);
        intent.putExtra("extra_from_teaser_or_library", true);
        intent.putExtra("extra_reorder_article_to_front", true);
        intent.putExtra("tagging_source", "Library");
        return intent;
    }

    public void bindCover(final TopStoryCoverData coverData, LibraryItemAdapter.LibraryCoverImageViewHolder viewHolder) {
        // A null coverData binds nothing and leaves the holder as it was.
        if (coverData != null) {
            viewHolder.coverTitle.setText(Html.fromHtml(coverData.getTitle()));
            if (viewHolder.coverImage != null) {
                if (coverData.getImage() != null) {
                    Image coverImage = coverData.getImage();
                    viewHolder.coverImage.setVisibility(View.VISIBLE);

                    if (viewHolder.coverImage instanceof TopCropImageView) {
                        viewHolder.coverImage.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    if (viewHolder.coverImage instanceof AspectImageView) {
                        AspectImageView imageView = (AspectImageView) viewHolder.coverImage;
                        imageView.setAspectRatio(coverImage.getWidth(), coverImage.getHeight());
                    }
                    String url = coverImage.getUrl();
                    if (url != null) {
                        String fileKey = coverImage.getStorageName(url);
                        File imageFile = Storage.getInstance().getFile(fileKey);
                        if (imageFile.exists()) {
                            url = "file://" + imageFile.getAbsolutePath();
                        }
                    } else {
                        url = "";
                    }
                    // A present medium URL overrides the earlier choice with its stored copy if
                    // one exists, else with the remote medium URL when online. Example: full-size
                    // cached, medium not cached, offline gives the cached full-size file; the same
                    // case online gives the remote medium URL.
                    String mediumUrl = coverImage.getMediumUrl();
                    if (mediumUrl != null) {
                        String mediumFileKey = coverImage.getStorageName(mediumUrl);
                        File imageFile = Storage.getInstance().getFile(mediumFileKey);
                        if (imageFile.exists()) {
                            url = "file://" + imageFile.getAbsolutePath();
                        } else if (NetworksUtility.isOnline()) {
                            url = mediumUrl;
                        }
                    }
                    loadImage(url, viewHolder.coverImage);
                } else {
                    viewHolder.coverImage.setVisibility(View.GONE);
                }
            }
            if (viewHolder.coverPhoto != null) {
                viewHolder.coverPhoto.setAspectRatio(catalog.getWidth(), catalog.getHeight());
                String fileKey = catalog.getCoverStorageName(1);
                File imageFile = Storage.getInstance().getFile(fileKey);
                // The catalog cover photo is shown only when its stored file exists. There is no
                // network fallback, and a missing file hides the view.
                if (imageFile.exists()) {
                    String url = Application.getVR().getFormattedString(R.string.L0, imageFile.getAbsolutePath());
                    viewHolder.coverPhoto.setVisibility(View.VISIBLE);
                    Glide
                        .with(Application.getAppContext())
                        .load(url)
                        .apply(new RequestOptions()
                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .error(R.drawable.b))
                        .transition(new DrawableTransitionOptions().crossFade(400))
                        .into(viewHolder.coverPhoto);
                } else {
                    viewHolder.coverPhoto.setVisibility(View.GONE);
                }
            }
        }
    }

}
