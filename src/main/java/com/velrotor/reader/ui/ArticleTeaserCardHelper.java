/*
 * Binds a Teaser to the views of a TeaserCardViewHolder and opens the matching article when the
 * card is tapped. bind first fills text, image and layout weights through bindTeaser, which ends
 * by dimming read teasers in applyReadAlpha, then installs the click listener. Author HTML is
 * parsed on a background pool and applied only if the view still carries that call's text tag. A
 * tap looks up the catalog in the database off the main thread and either starts
 * DynamicArticleActivity or hands the helper's item to activity.open.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;
import com.velrotor.reader.view.TopCropImageView;
import com.velrotor.reader.view.images.GlideHelper;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class ArticleTeaserCardHelper {
    private final BaseActivity activity;
    private final ProvisionalKt.ProvisionalItem item;
    /**
     * Created lazily by getGrayFilter and then reused, so each helper builds at most one filter
     * for all the images it grays.
     */
    private ColorMatrixColorFilter grayFilter;
    /**
     * Height used for the footer layout params; a non-positive dimension is replaced by -1, which
     * is the value of LinearLayout.LayoutParams.MATCH_PARENT.
     */
    private final int imageHeight;
    /**
     * Starts from the show_teaser_date boolean resource and can be changed through
     * setSubtitleVisible; it is read on every bind.
     */
    private boolean subtitleVisible = true;

    public ArticleTeaserCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
        this.activity = activity;
        this.item = item;
        int height = Application.getVR().getDimensionPixelSize(R.dimen.teaser_card_height);
        // For example, a dimension of 0 becomes -1, so the footer matches its parent's height
        // instead of collapsing to zero.
        this.imageHeight = height > 0 ? height : -1;
        this.subtitleVisible = Application.getVR().getBoolean(R.bool.show_teaser_date);
    }

    /**
     * Parses HTML off the main thread on the shared pool, so several views may finish in any
     * order; the view's tag keeps the text of its latest bind, and an earlier task shows nothing.
     */
    private void loadHtmlText(final TextView textView, final String text) {
        // The tag is set before the task starts, so a later bind on the same recycled view
        // replaces it and this task can tell it is stale.
        textView.setTag(text);
        new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... params) {
                return Html.fromHtml(text);
            }

            @Override
            protected void onPostExecute(Spanned result) {
                // This is a reference comparison: the task only goes on while the tag is still the
                // exact String object passed to this call.
                if (textView.getTag() != text) {
                    return;
                }
                // Longer results keep only their first 1199 characters; for example, a
                // 1500-character result keeps indexes 0 to 1198.
                if (result.length() > 1200) {
                    result = (Spanned) result.subSequence(0, 1199);
                }
                // HTML that parses to no characters, such as a string of bare tags, hides the
                // view.
                if (result.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    try {
                        textView.setText(result);
                    } catch (Exception e) {
                    }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null teaser skips every view update; applyReadAlpha below also leaves the views unchanged
     * for null.
     */
    private void bindTeaser(final Teaser teaser, TeaserCardViewHolder viewHolder) {
        if (teaser != null) {
            if (viewHolder.date != null) {
                // Visibility follows subtitleVisible, but the text is still set either way,
                // falling back to the teaser_date_fallback string when the teaser has no date
                // text.
                viewHolder.date.setVisibility(subtitleVisible ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(teaser.getDateText())) {
                    viewHolder.date.setText(teaser.getDateText());
                } else {
                    viewHolder.date.setText(Application.getVR().getString(R.string.teaser_date_fallback));
                }
            }

            // Unlike the author, the title is parsed synchronously on the calling thread.
            viewHolder.title.setText(Html.fromHtml(teaser.getTitle()));

            if (viewHolder.category != null) {
                // The category view shows the teaser's page number formatted with the
                // teaser_page_format string.
                viewHolder.category.setText(Application.getVR().getFormattedString(R.string.teaser_page_format, teaser.getPageNumber()));
            }

            if (viewHolder.image != null) {
                // With an image, the footer gets layout weight 6; without one it gets weight 10.
                // Its width is 0, so its share comes from the weight alone.
                if (teaser.getImageUrl() != null && teaser.getImageUrl().length() > 0) {
                    viewHolder.image.setVisibility(View.VISIBLE);

                    if (viewHolder.footer != null) {
                        // New params are created on every bind, replacing whatever a recycled view
                        // held.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, imageHeight, 6.0f);
                        viewHolder.footer.setLayoutParams(layoutParams);
                    }

                    // Any non-null image-fit value selects FIT_CENTER. Otherwise only a
                    // TopCropImageView is switched to MATRIX, and other image views keep the scale
                    // type they already have.
                    if (teaser.getImageFit() != null) {
                        viewHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        if (viewHolder.image instanceof TopCropImageView) {
                            viewHolder.image.setScaleType(ImageView.ScaleType.MATRIX);
                        }
                    }

                    // The aspect ratio comes from the width and height the teaser reports.
                    if (viewHolder.image instanceof AspectImageView) {
                        ((AspectImageView) viewHolder.image).setAspectRatio(teaser.getImageWidth(), teaser.getImageHeight());
                    }

                    loadImage(teaser.getImageUrl(), viewHolder.image);
                } else {
                    viewHolder.image.setVisibility(View.GONE);

                    if (viewHolder.footer != null) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, imageHeight, 10.0f);
                        viewHolder.footer.setLayoutParams(layoutParams);
                    }
                }
            }

            // The summary is always hidden on teaser cards.
            if (viewHolder.summary != null) {
                viewHolder.summary.setVisibility(View.GONE);
            }

            if (viewHolder.author != null) {
                String authorString = teaser.getAuthor();

                // The literal string "null" is treated the same as a missing author.
                if (authorString != null && authorString.length() > 0 && !authorString.equals("null")) {
                    viewHolder.author.setVisibility(View.VISIBLE);

                    loadHtmlText(viewHolder.author, authorString);
                } else {
                    // Clearing the tag makes any author task still pending from an earlier bind
                    // drop its result, because its text no longer matches.
                    viewHolder.author.setTag(null);
                    viewHolder.author.setVisibility(View.GONE);
                }
            }
        }

        // Called for null teasers too; applyReadAlpha ignores them.
        applyReadAlpha(teaser, viewHolder);
    }

    private void loadImage(String fileName, ImageView imageView) {
        // A missing view or an empty URL loads nothing and leaves whatever the view showed before.
        if (imageView != null && fileName != null && fileName.length() > 0) {
            // The request is tied to the application context rather than the activity. On failure
            // it shows image_placeholder, and successful loads cross-fade in over 400 ms.
            Glide.with(Application.getAppContext())
                    .load(fileName)
                    .apply(new RequestOptions().error(R.drawable.image_placeholder))
                    .transition(new DrawableTransitionOptions().crossFade(400))
                    .listener(GlideHelper.getRequestListener())
                    .into(imageView);
        }
    }

    private ColorMatrixColorFilter getGrayFilter() {
        if (grayFilter == null) {
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 maps every color to gray.
            matrix.setSaturation(0);
            grayFilter = new ColorMatrixColorFilter(matrix);
        }
        return grayFilter;
    }

    /**
     * These are the extras DynamicArticleActivity receives. extra_type is fixed at 1 and
     * tagging_source at "Frontpage" for every teaser tap.
     */
    private Intent createArticleIntent(String customer, int catalogId, String articleUrn) {
        Intent articleIntent = new Intent(activity, DynamicArticleActivity.class);
        articleIntent.putExtra("extra_customer", customer);
        articleIntent.putExtra("extra_catalog_id", catalogId);
        articleIntent.putExtra("extra_type", 1);
        articleIntent.putExtra("extra_article_ref", articleUrn);
        articleIntent.putExtra("extra_from_teaser_or_library", true);
        articleIntent.putExtra("tagging_source", "Frontpage");
        return articleIntent;
    }

    private void setGrayscale(ImageView imageView, boolean setGray) {
        if (setGray) {
            imageView.setColorFilter(getGrayFilter());
        } else {
            // A null filter removes the gray left on a recycled view by an earlier bind of a read
            // teaser.
            imageView.setColorFilter(null);
        }
    }

    /**
     * The listener is replaced on each bind, so a recycled card opens the teaser it was last bound
     * to.
     */
    public void bind(final Teaser teaser, TeaserCardViewHolder viewHolder) {
        bindTeaser(teaser, viewHolder);
        setClickListener(teaser, viewHolder);
    }

    public void applyReadAlpha(final Teaser teaser, TeaserCardViewHolder viewHolder) {
        // This only runs when the dim_read_teasers resource is true. Read teasers get 0.5 alpha
        // and gray images, while unread ones are reset to 1.0 alpha and no filter; when the
        // resource is false, nothing is reset.
        if (teaser != null && Application.getVR().getBoolean(R.bool.dim_read_teasers)) {
            boolean read = teaser.isRead();

            if (viewHolder.date != null) {
                viewHolder.date.setAlpha(read ? 0.5f : 1.0f);
            }

            if (viewHolder.title != null) {
                viewHolder.title.setAlpha(read ? 0.5f : 1.0f);
            }

            if (viewHolder.category != null) {
                viewHolder.category.setAlpha(read ? 0.5f : 1.0f);
            }

            // Graying only applies when the teaser has an image URL, the same rule bindTeaser uses
            // to show the image.
            if (viewHolder.image != null && teaser.getImageUrl() != null && teaser.getImageUrl().length() > 0) {
                setGrayscale(viewHolder.image, read);
            }

            if (viewHolder.author != null) {
                viewHolder.author.setAlpha(read ? 0.5f : 1.0f);
            }
        }
    }

    private void setClickListener(final Teaser teaser, TeaserCardViewHolder viewHolder) {
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (teaser != null) {
                    // The spinner is shown before the lookup. The found branch hides it after
                    // starting the article; the other branch leaves it to activity.open.
                    activity.setSpinnerState(true);

                    new AsyncTask<Void, Void, Catalog>() {
                        public boolean catalogFound;

                        @Override
                        protected Catalog doInBackground(Void... params) {
                            // execute() runs this database lookup off the main thread on
                            // AsyncTask's default serial executor.
                            final Catalog catalog = DatabaseHelper.getInstance().getCatalog(teaser.getCustomer(), teaser.getCatalogId());
                            // Both conditions must hold: the catalog exists and it contains the
                            // teaser's article. The flag is a field so that onPostExecute can read
                            // it on the main thread.
                            catalogFound = catalog != null && catalog.hasArticle(teaser.getArticleRef());
                            return catalog;
                        }

                        @Override
                        protected void onPostExecute(Catalog catalog) {
                            if (catalogFound) {
                                Intent articleIntent = createArticleIntent(teaser.getCustomer(), teaser.getCatalogId(), teaser.getArticleRef());
                                // Starting for a result with KioskActivity.RC_VIEW_ARTICLE sends
                                // the outcome back to the hosting activity.
                                activity.startActivityForResult(articleIntent, KioskActivity.RC_VIEW_ARTICLE);
                                activity.setSpinnerState(false);
                            } else {
                                // When the catalog or article is missing locally, the helper's
                                // item and the article reference go to activity.open.
                                activity.open(item, teaser.getArticleRef(), false, 0);
                            }
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * The new value takes effect on the next bind, not on views already bound.
     */
    public void setSubtitleVisible(boolean visible) {
        this.subtitleVisible = visible;
    }
}
