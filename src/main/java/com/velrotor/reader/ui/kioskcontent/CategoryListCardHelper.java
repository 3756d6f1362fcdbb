/*
 * Binds one section card of a kiosk list: a header colored from app configuration and a nested
 * vertical list of that section's teasers. The constructor loads the section color map once. bind
 * reads the section name at a position, styles the header, filters the shared teaser list down to
 * that section and installs a new TeaserListAdapter on the holder's list. refresh only re-notifies
 * whatever adapter the last bind installed, so bind must run on a holder before refresh.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepositoryKt;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

import org.json.JSONObject;

public class CategoryListCardHelper {

    private static final String TAG = CategoryListCardHelper.class.getSimpleName();

    private BaseActivity activity;

    private final ProvisionalKt.ProvisionalItem provisional;
    private final List<String> sections;
    private final List<Teaser> teasers;

    /**
     * Maps section name to color string and is never null after construction, so lookups need no
     * null check.
     */
    private JSONObject categoryColors;
    private LinearLayoutManager layoutManager;

    public CategoryListCardHelper(
            final BaseActivity activity,
            final ProvisionalKt.ProvisionalItem provisional,
            final List<String> sections,
            final List<Teaser> teasers)
    {
        this.activity = activity;
        this.provisional = provisional;
        this.sections = sections;
        this.teasers = teasers;

        // When the config has no category_colors object, an empty object is used, so optString
        // returns an empty string for every section and the default header colors apply.
        this.categoryColors = AppConfig.getInstance().getJson().optJSONObject("category_colors");
        if (this.categoryColors == null) {
            this.categoryColors = new JSONObject();
        }
    }

    /**
     * expanded and onListCollapsedListener pass unchanged to the new adapter. The header click
     * listener also captures expanded as it was at bind time.
     */
    public void bind(final int position, final CategoryListCardViewHolder holder, final boolean expanded, final OnListCollapsedListener onListCollapsedListener) {
        final String section = this.sections.get(position);

        // Set up title and color
        if(!TextUtils.isEmpty(section)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(section);

            final String sectionColor = this.categoryColors.optString(section);
            if (!TextUtils.isEmpty(sectionColor)) {
                // Color.parseColor throws IllegalArgumentException for a color string it does not
                // recognise.
                final int color = Color.parseColor(sectionColor);
                // Text on a dark header is white; otherwise it uses R.color.B, the same as a
                // header with no configured color.
                final boolean darkColor = UIHelper.isDarkColor(color);
                // TODO: should we call UIHelper.adjustColor()?
                holder.title.setTextColor(darkColor ? Color.WHITE : Application.getVR().getColor(R.color.B));
                holder.title.setBackgroundColor(color);
            } else {
                holder.title.setTextColor(Application.getVR().getColor(R.color.B));
                holder.title.setBackgroundResource(R.color.n);
            }
            L.debug(TAG, "Section color for category " + section + " is " + sectionColor);
        } else {
            // An empty section name hides the header, but the teaser list below is still bound.
            holder.title.setVisibility(View.GONE);
        }

        // Teasers belonging to this section
        final List<Teaser> sectionTeasers = TeaserRepositoryKt.getTeasersForSection(teasers, section);

        // only set click listener if list is collapsible
        if (sectionTeasers.size() > 2) {
            // With 3 or more teasers, a header tap toggles the adapter, but only when the card was
            // bound collapsed. With 0 to 2 the listener is cleared, so a recycled holder does not
            // keep an earlier section's action.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TeaserListAdapter teaserListAdapter = (TeaserListAdapter) holder.list.getAdapter();
                    if (teaserListAdapter != null && !expanded) {
                        teaserListAdapter.toggleExpanded();
                    }
                }
            });
        } else {
            holder.title.setOnClickListener(null);
        }

        // A new layout manager is created on every bind, and the field keeps only the latest one.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        holder.list.setLayoutManager(layoutManager);
        // The divider decoration is added on the first bind only, so a recycled holder keeps one.
        if (holder.list.getItemDecorationCount() == 0) {
            holder.list.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), DividerItemDecoration.VERTICAL));
        }
        // A new adapter is built on every bind, so a reused holder always shows this section's
        // teasers.
        holder.list.setAdapter(new TeaserListAdapter(activity, provisional, sectionTeasers, expanded, onListCollapsedListener));
    }

    public void refresh(final CategoryListCardViewHolder holder) {
        // This needs an adapter already set by bind. It redraws the existing rows without
        // rebuilding the adapter.
        holder.list.getAdapter().notifyDataSetChanged();
    }
}
