/*
 * Binds an RSS item to a card view holder and handles taps on the card. bind reads the
 * dim-read-items setting, fills title, formatted time, optional image and optional HTML source,
 * then dims and greys the card if the item is read; a null item hides the card. A tap goes through
 * RssClickListener: when user validation is configured it shows the activity's spinner and hands
 * itself to the validation helper, otherwise it opens the item's link directly. Opening either
 * starts a web view or browser for the item's URL and marks the item read, or opens the detail
 * screen; a login dialog leads to the login screen whose result RssActivity forwards on to the
 * detail screen.
 */
package com.velrotor.reader.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.ValidationSource;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for binding an RssCardViewHolder with the info and preferences from an RSS item.
 */
public class RssCardHelper<viewHolder extends RssCardViewHolder> {
    public static final String TAG = "RssCardHelper";

    private ColorMatrixColorFilter saturationFilter;
    private boolean dimReadItems;
    private final BaseActivity activity;

    public RssCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Converts HTML to styled text and caps it: a 1500-character result keeps characters 0 to
     * 1198, while 1200 or fewer are kept whole.
     */
    private void setHtmlText(TextView textView, String html) {

        Spanned spanned = Html.fromHtml(html);

        if (spanned.length() > 1200) {
            spanned = (Spanned) spanned.subSequence(0, 1199);
        }

        textView.setText(spanned);
    }

    private void loadImage(String imageUrl, ImageView imageView) {
        if (imageView != null && imageUrl != null && imageUrl.length() > 0) {
            // Glide uses the application context, so the request is not tied to the activity's
            // lifecycle.
            Glide.with(Application.getAppContext()).load(imageUrl).into(imageView);
        }
    }

    /**
     * dateView receives the item's title and textView the formatted time, while displayDate only
     * toggles titleView's visibility.
     */
    private void bindHolder(RssCardViewHolder mlvHolder, FullRSS rss, ProvisionalKt.ProvisionalItem provisionalItem, boolean displayDate) {

        if (rss != null) {
            mlvHolder.cardFrame.setVisibility(View.VISIBLE);

            mlvHolder.dateView.setText(rss.getTitle());

            // Chooses time-only formatting: with displayDate set and a provisional item present,
            // the time is shown only when the item's publication date equals the provisional one;
            // otherwise displayDate itself decides, and formatDate also uses the time when the
            // item is from today.
            String timeString = formatDate(rss, displayDate && provisionalItem != null
                               ? rss.getPublicationDate().equals(provisionalItem.getPublicationDate())
                               : displayDate);

            mlvHolder.textView.setText(timeString);

            mlvHolder.titleView.setVisibility(displayDate ? View.VISIBLE : View.GONE);

            if (mlvHolder.imageView != null) {
                if (rss.getImageUrl() != null && rss.getImageUrl().length() > 0) {
                    if (mlvHolder.imageView instanceof AspectImageView) {
                        FullRSS.ImageSize size = rss.getImageSize();
                        // The aspect ratio is set only for known sizes, so a 0x0 size leaves the
                        // view's previous ratio and logs a warning.
                        if (size.width > 0 && size.height > 0) {
                            ((AspectImageView) mlvHolder.imageView).setAspectRatio(size.width, size.height);
                        } else {
                            L.warning(TAG, "Unknown RSS image size " + size.width + "x" + size.height + " on rss " + rss.getTitle());
                        }
                    }

                    String key = rss.getImageStorageKey(rss.getImageUrl());
                    // A stored copy of the image is loaded from its file path, which also works
                    // offline; otherwise Glide fetches the URL.
                    if (Storage.getInstance().exists(key)) {
                        // If the image has been downloaded we always load from file
                        loadImage("file://" + Storage.getInstance().getFile(key).getAbsolutePath(), mlvHolder.imageView);
                    } else {
                        // If the image is not available we hand the url to Glide
                        loadImage(rss.getImageUrl(), mlvHolder.imageView);
                    }
                    mlvHolder.imageView.setVisibility(View.VISIBLE);
                } else {
                    // If there is no image associated with this RSS, we make sure to remove the image and its space
                    mlvHolder.imageView.setImageDrawable(null);
                    mlvHolder.imageView.setVisibility(View.GONE);
                }
            }

            if (mlvHolder.sourceView != null) {
                String source = rss.getSource();
                if (source != null && source.length() > 0) {
                    mlvHolder.sourceView.setVisibility(View.VISIBLE);
                    setHtmlText(mlvHolder.sourceView, source);
                } else {
                    mlvHolder.sourceView.setVisibility(View.GONE);
                }
            }

            // Depends on dimReadItems, which bind sets just before calling this method.
            applyReadAlpha(rss, mlvHolder);
        } else {
            mlvHolder.cardFrame.setVisibility(View.GONE);
        }
    }

    private ColorMatrixColorFilter getGrayscaleFilter() {
        // Built once and cached: a saturation of 0 turns the image to grayscale, and the same
        // filter is shared by every image this helper greys.
        if (saturationFilter == null) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            saturationFilter = new ColorMatrixColorFilter(matrix);
        }
        return saturationFilter;
    }

    private String formatDate(FullRSS rss, boolean local) {
        // If the date-time cannot be parsed, the item's own date string is returned unchanged.
        String date = rss.getDateString();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        try {
            Date d = df.parse(rss.getDateTime());

            String displayToday = DateHelper.getTodayString();
            String publicationDate = rss.getPublicationDate();

            // Items published today show only their time, e.g. an item from today at 14:05 shows
            // the time-format string, while an older one shows the date format; the local flag
            // forces the time format.
            if (local || displayToday.equals(publicationDate)) {
                SimpleDateFormat newDf = new SimpleDateFormat(Application.getVR().getString(R.string.rss_time_format), Locale.getDefault());
                date = newDf.format(d);
            } else {
                SimpleDateFormat newDf = new SimpleDateFormat(Application.getVR().getString(R.string.rss_date_format), Locale.getDefault());
                date = newDf.format(d);
            }
        } catch (ParseException e) {
            L.error(TAG, "ParseException: " + e.getMessage(), e);
        }

        return date;
    }

    private void setGrayscale(ImageView imageView, boolean grayscale) {
        if (grayscale) {
            imageView.setColorFilter(getGrayscaleFilter());
        } else {
            imageView.setColorFilter(null);
        }
    }

    /**
     * Reads the dim setting on every bind, so it must run before applyReadAlpha is useful; the
     * click listener is replaced on each bind because holders are reused for different items.
     */
    public void bind(FullRSS rss, List<FullRSS> list, ProvisionalKt.ProvisionalItem provisionalItem, viewHolder mlvViewHolder, boolean displayDate) {
        dimReadItems = Application.getVR().getBoolean(R.bool.rss_dim_read_items);

        bindHolder(mlvViewHolder, rss, provisionalItem, displayDate);
        mlvViewHolder.cardFrame.setOnClickListener(new RssClickListener(activity, rss, list, mlvViewHolder));
    }

    public void applyReadAlpha(FullRSS rss, RssCardViewHolder holder) {
        if (rss != null) {
            boolean read = rss.isRead();

            // When dimming is off nothing is changed, so alpha and grayscale set by earlier binds
            // stay on the views.
            if (dimReadItems) {
                holder.dateView.setAlpha(read ? 0.5f : 1.0f);
                holder.textView.setAlpha(read ? 0.5f : 1.0f);
                holder.titleView.setAlpha(read ? 0.5f : 1.0f);

                if (holder.imageView != null) {
                    setGrayscale(holder.imageView, read);
                }

                if (holder.sourceView != null) {
                    holder.sourceView.setAlpha(read ? 0.5f : 1.0f);
                }
            }
        }
    }

    /**
     * Carries everything a tap needs, the activity, the item, the full list for paging in the
     * detail screen, and the holder to re-dim once the item is read.
     */
    public class RssClickListener implements View.OnClickListener {

        private final BaseActivity activity;
        private final FullRSS rss;
        private final List<FullRSS> list;
        private final RssCardViewHolder holder;

        public RssClickListener(BaseActivity activity, FullRSS rss, List<FullRSS> list, RssCardViewHolder holder) {
            this.activity = activity;
            this.rss = rss;
            this.list = list;
            this.holder = holder;
        }

        protected void showLoginDialog() {
            // The dialog cannot be cancelled and offers only the login button, which opens the
            // login screen with the item's guid and list so RssActivity can forward them to the
            // detail screen on success.
            new AlertDialog.Builder(activity)
                    .setIcon(R.drawable.rss_login_icon)
                    .setTitle(R.string.rss_login_title)
                    .setMessage(R.string.rss_login_message)
                    .setNegativeButton(R.string.rss_login_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Open login activity for result, to continue to RssDetailActivity
                            Intent intent = new Intent(activity, LoginBuyActivity.class);
                            intent.putExtra("extra_rss_guid", rss.getGuid());
                            // The list is cast to Serializable for the intent, so the concrete
                            // list passed to bind must be serializable.
                            intent.putExtra("extra_rss_list", (Serializable) list);
                            intent.putExtra("loginbuy.alternative_input_key", ValidationSource.Rss.INSTANCE.getValue());
                            intent.putExtra("extra_nav_drawer_item_id", "RssItem");

                            activity.startActivityForResult(intent, BaseActivity.RC_LOGIN);

                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        protected void openDetail() {
            Intent intent = new Intent(activity, RssDetailActivity.class);

            // The tracking source records which screen the item was opened from, based on the
            // activity's type.
            if (activity instanceof KioskActivity) {
                intent.putExtra("tracking_source", "RSS Frontpage");
            } else if (activity instanceof RssActivity){
                intent.putExtra("tracking_source", "RSS Menu");
            } else {
                intent.putExtra("tracking_source", "RSS");
            }
            intent.putExtra("extra_rss_guid", rss.getGuid());
            intent.putExtra("extra_rss_list", (Serializable) list);
            // SINGLE_TOP with CLEAR_TOP reuses an existing detail screen in the task and removes
            // the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            activity.startActivityForResult(intent, KioskActivity.RC_VIEW_RSS);
        }

        protected void openLink() {
            // The link is opened only when URL opening is enabled and the URL passes validation;
            // otherwise the detail screen is the fallback.
            if (Application.getVR().getBoolean(R.bool.rss_open_url) && URLHelper.isValidUrl(rss.getUrl())) {
                try {
                    TrackingUtilities.INSTANCE.trackRssLinkClick(rss);

                    if (Application.getVR().getBoolean(R.bool.rss_open_url_in_app)) {
                        WebActivity.start(activity, rss.getUrl(), Application.getVR().getString(R.string.rss_title));
                    } else {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rss.getUrl())));
                    }
                } catch (ActivityNotFoundException ex) {
                    // Not possible to open browser -> Open detail page always
                    openDetail();
                }

                // Marked read after any link attempt, including the detail fallback, and the card
                // is re-dimmed right away.
                rss.markAsRead();
                applyReadAlpha(rss, holder);
            } else {
                // Opens the detail screen only when this item is in the list; with an empty list
                // or a missing item the tap does nothing.
                for (int i = 0; i<list.size(); i++) {
                    FullRSS fullRSS = list.get(i);
                    if (fullRSS.equals(rss)) {
                        openDetail();
                        break;
                    }
                }
            }
        }

        /** Validation passed: the item opens as it does without validation. */
        public void onValidated() {
            openLink();
        }

        /** Validation refused without a message: the reader is asked to log in. */
        public void onValidationFailed() {
            showLoginDialog();
        }

        @Override
        public void onClick(View v) {
            if (rss != null) {
                if (Application.getVR().getBoolean(R.bool.rss_validate_user)) {
                    // The spinner is shown during validation; the outcome methods above open the
                    // item or ask the reader to log in.
                    activity.setSpinnerState(true);
                    AuthenticateManager manager = GenericComponentWrapper.Companion.getComponent(activity.getApplication()).getAuthenticateManager();
                    OpenRssCardValidateUser.Companion.validateUserRssCard(manager, this, activity);
                } else {
                    openLink();
                }
            }
        }
    }

    public viewHolder createViewHolder(View view) {
        // Always creates a plain RssCardViewHolder; the cast to the type parameter is unchecked.
        return (viewHolder) new RssCardViewHolder(view);
    }

}
