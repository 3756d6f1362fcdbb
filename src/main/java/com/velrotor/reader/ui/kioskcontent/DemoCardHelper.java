/*
 * Binds a card that offers one provisional catalog: its texts, theme-dependent colors, a cover
 * image and three click targets. bind stores the item, a callback and a new Handler in fields,
 * wires the close, open and card clicks, and then calls bindViews to fill the views. Close removes
 * the card through the callback at once. Open and the card itself start opening the catalog and
 * remove the card one second later. The listeners read the fields when clicked, so a later bind on
 * the same helper changes what earlier-bound cards act on.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class DemoCardHelper {

    private BaseActivity activity;
    private RemoveDemoCallback callback;
    private Handler handler;
    private ProvisionalKt.ProvisionalItem provisional;

    /**
     * The owner of the list implements this so the helper can ask for the card to be removed.
     */
    public interface RemoveDemoCallback {
        void removeDemoFromAdapter();
    }

    public DemoCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * With no provisional set this does nothing, and the views keep whatever they showed before.
     */
    private void bindViews(final DemoCardViewHolder holder) {
        if (provisional != null) {
            final String catalogTitle = ResourcesUtilities.getString(R.string.Y1);
            // The title is a format string filled with the provisional's title without a date and
            // the catalog title resource.
            holder.title.setText(Application.getVR().getFormattedString(R.string.o0, provisional.getTitleWithNoDate(), catalogTitle));
            holder.subtitle.setText(Application.getVR().getString(R.string.A3));
            holder.closeButton.setText(Application.getVR().getString(R.string.n0));
            holder.openButton.setText(Application.getVR().getString(R.string.q2));

            applyColors(holder);

            // The aspect ratio is set before Glide loads into the cover; a load error shows
            // R.drawable.b.
            holder.cover.setAspectRatio(provisional.getLargestFrontPage().getWidth(), provisional.getLargestFrontPage().getHeight());
            Glide.with(activity)
                    .load(provisional.getCoverImageUrl())
                    .apply(new RequestOptions().error(R.drawable.b))
                    .into(holder.cover);
        }
    }

    /**
     * Title and button colors follow whether the R.color.A theme color is dark: R.color.c on dark,
     * R.color.a otherwise. The icon and subtitle instead follow a separate dark test on the
     * adjusted version of that color.
     */
    private void applyColors(final DemoCardViewHolder holder) {
        final VolatileResources vr = Application.getVR();
        final int contrast = vr.getColor(R.color.c);
        final int tint = vr.getColor(R.color.a);

        final boolean background = UIHelper.isDarkColor(vr.getColor(R.color.A));
        if (background) {
            holder.title.setTextColor(contrast);
            holder.openButton.setTextColor(contrast);
            holder.closeButton.setTextColor(contrast);
        } else {
            holder.title.setTextColor(tint);
            holder.openButton.setTextColor(tint);
            holder.closeButton.setTextColor(tint);
        }

        final int filterBackground = UIHelper.adjustColor(vr.getColor(R.color.A));
        holder.cover.setColorFilter(UIHelper.blendColor(filterBackground, 0.25F, 0.2F));

        if (UIHelper.isDarkColor(filterBackground)) {
            holder.icon.setImageResource(R.drawable.r);
            holder.subtitle.setTextColor(contrast);
        } else {
            holder.icon.setImageResource(R.drawable.q);
            holder.subtitle.setTextColor(tint);
        }
    }

    public void bind(final DemoCardViewHolder holder, final RemoveDemoCallback callback, final ProvisionalKt.ProvisionalItem provisional) {

        this.provisional = provisional;
        // A new Handler is created on each bind, tied to the looper of the calling thread; it
        // posts the delayed removal.
        this.handler = new Handler();
        this.callback = callback;

        if (this.provisional != null) {
            holder.cover.setAspectRatio(this.provisional.getLargestFrontPage().getWidth(), this.provisional.getLargestFrontPage().getHeight());
        }

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DemoCardHelper.this.callback.removeDemoFromAdapter();
            }
        });
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the card's listener, so both targets share one open path.
                holder.card.callOnClick();
            }
        });
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The demo is marked as downloaded in preferences before the open call, whatever
                // that call's outcome.
                ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
                activity.setSpinnerState(true);
                activity.open(DemoCardHelper.this.provisional, null, false, 1);

                // Removal waits 1000 ms after open is called. Unlike the close button, this path
                // checks the callback for null.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DemoCardHelper.this.callback != null) {
                            DemoCardHelper.this.callback.removeDemoFromAdapter();
                        }
                    }
                }, 1000);
            }
        });

        bindViews(holder);
    }

}
