/*
 * Binds a category card holding a vertical list of RSS articles. bindCard sets the card title's
 * visibility from the text the title already holds, lets a title tap expand or collapse the list
 * outside preview, sets a vertical layout manager and a single divider, and attaches a new
 * RssListAdapter on each call. refreshAdapter re-notifies the adapter attached by bindCard, so it
 * must be called after bindCard.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class RssListCardHelper
{
    private LinearLayoutManager layoutManager;
    private BaseActivity activity;
    private final ProvisionalKt.ProvisionalItem provisional;
    private final List<FullRSS> rssList;

    public RssListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<FullRSS> rssList) {
        this.activity = activity;
        this.provisional = provisional;
        this.rssList = rssList;
    }

    public void bindCard(final CategoryListCardViewHolder holder, final boolean preview, final OnListCollapsedListener listener, final List<FullRSS> rssItems) {

        String title = holder.title.getText().toString();

        if (!TextUtils.isEmpty(title)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
            holder.title.setBackgroundColor(Application.getVR().getColor(R.color.e));
        } else {
            holder.title.setVisibility(View.GONE);
        }

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is read at click time, so a tap reaches the one attached by the
                // latest bind.
                RssListAdapter adapter = (RssListAdapter) holder.list.getAdapter();
                if (adapter != null && !preview) {
                    adapter.toggleExpanded();
                }
            }
        });

        // Each bind makes a new layout manager and keeps it in the field, replacing the previous
        // one.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        holder.list.setLayoutManager(layoutManager);
        // The divider decoration is added on the first bind only, so a reused holder keeps one.
        if (holder.list.getItemDecorationCount() == 0) {
            holder.list.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), DividerItemDecoration.VERTICAL));
        }


        // A non-empty rssItems argument overrides the list given to the constructor.
        if (rssItems != null && rssItems.size() > 0) {
            // The adapter gets the preview flag and collapse listener, so a preview card starts
            // expanded with no toggle row.
            RssListAdapter adapter = new RssListAdapter(activity, provisional, rssItems, preview, listener);
            holder.list.setAdapter(adapter);
        } else {
            RssListAdapter adapter = new RssListAdapter(activity, provisional, rssList, preview, listener);
            holder.list.setAdapter(adapter);
        }
    }

    public void refreshAdapter(final CategoryListCardViewHolder holder) {
        holder.list.getAdapter().notifyDataSetChanged();
    }
}
