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

/**
 * Sets up the card that hosts a nested RssListAdapter.
 */
public class RssListCardHelper
{
    private LinearLayoutManager layoutManager;
    private BaseActivity activity;
    private final ProvisionalKt.ProvisionalItem provisional;
    private final List<FullRSS> rssList;

    public RssListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<FullRSS> categories) {
        this.activity = activity;
        this.provisional = provisional;
        this.rssList = categories;
    }

    public void bindCard(final CategoryListCardViewHolder holder, final boolean preview, final OnListCollapsedListener listener, final List<FullRSS> categories) {

        // The title is read back from the view itself, so the text has to be set before binding.
        String title = holder.titleView.getText().toString();

        if (!TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
            holder.titleView.setBackgroundColor(Application.getVR().getColor(R.color.e));
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RssListAdapter adapter = (RssListAdapter) holder.recyclerView.getAdapter();
                // Previews never toggle, matching the adapter, which gives them no toggle row.
                if (adapter != null && !preview) {
                    adapter.toggleExpanded();
                }
            }
        });

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        holder.recyclerView.setLayoutManager(layoutManager);
        // Each bind adds another divider decoration to the same RecyclerView, so rebinding a
        // reused holder stacks them.
        holder.recyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), 1));


        // A non-empty categories argument overrides the list given to the constructor.
        if (categories != null && categories.size() > 0) {
            RssListAdapter adapter = new RssListAdapter(activity, provisional, categories, preview, listener);
            holder.recyclerView.setAdapter(adapter);
        } else {
            RssListAdapter adapter = new RssListAdapter(activity, provisional, rssList, preview, listener);
            holder.recyclerView.setAdapter(adapter);
        }
    }

    public void refreshAdapter(final CategoryListCardViewHolder holder) {
        // Throws if no adapter has been set, so bindCard must run first.
        holder.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
