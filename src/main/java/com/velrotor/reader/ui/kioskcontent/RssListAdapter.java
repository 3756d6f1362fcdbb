/*
 * Shows a list of RSS articles that can be collapsed to one row or expanded to all rows, up to 20.
 * Rows come in a fixed order: article rows first, indexed straight into rssList, then an optional
 * truncate row that opens RssActivity, then an optional toggle button row. getItemCount and
 * getItemViewType both derive from expanded, truncated and showToggle. toggleExpanded changes the
 * first two and redraws the whole list.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssListAdapter extends RecyclerView.Adapter<ViewHolder>
{
    private final BaseActivity activity;
    private final ProvisionalKt.ProvisionalItem provisional;
    private final List<FullRSS> rssList;
    private final RssCardHelper cardHelper;
    private final AppResources resources;
    /**
     * Caps the article rows of an expanded list; a longer list shows 20 articles and, when
     * truncated, one extra row.
     */
    private final int maxCollapsedItems = 20;
    private final OnListCollapsedListener collapseListener;
    private boolean expanded;
    private final boolean showToggle;
    private boolean truncated;

    public RssListAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<FullRSS> rssList, boolean preview, OnListCollapsedListener collapseListener) {
        this.activity = activity;
        this.resources = ContextHolder.Companion.getInstance().appResources;
        this.provisional = provisional;
        this.rssList = rssList;
        // Lists of up to 2 items and previews start expanded. Only non-preview lists over 2 get a
        // toggle, and only previews over 20 start truncated. Example: 25 items in preview give 20
        // articles plus a truncate row, 21 positions.
        this.expanded = rssList.size() <= 2 || preview;
        this.showToggle = rssList.size() > 2 && !preview;
        this.truncated = rssList.size()>maxCollapsedItems && preview;
        this.collapseListener = collapseListener;
        this.cardHelper = CustomClassOverrider.Companion.getRssCardHelper(activity);
    }

    private static final int SEVERAL_ARTICLES = 1;
    private static final int PORTRAIT = 2;
    private static final int ARTICLE = 3;
    private static final int TOGGLE_BUTTON = 4;
    private static final int ARTICLE_TRUNCATE = 5;

    protected int getCardType(FullRSS rss) {
        FullRSS.ImageSize size = rss.getImageSize();

        // Example: 100x100 is portrait (100 < 110) and 120x100 is not; a size of 0 falls to the
        // several-articles layout.
        boolean isPortrait = size.width>0 && size.height>0 && size.width < size.height * 1.1f;

        if (isPortrait) {
            return PORTRAIT;
        } else {
            return SEVERAL_ARTICLES;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 items, not preview, give 1 + toggle = 2 collapsed and 5 + 1 = 6 expanded. 30
        // items expanded by the toggle give 20 + truncate + toggle = 22.
        int itemCount = expanded ? rssList.size() : 1;

        if (expanded && rssList.size() > maxCollapsedItems) {
            itemCount = maxCollapsedItems +
                            (truncated ? 1 : 0);
        }

        if (showToggle) itemCount += 1;

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (showToggle && position == getItemCount()-1) {
            return TOGGLE_BUTTON;
        }

        // The truncate row sits just before the toggle, or last when there is none.
        if (truncated && position == getItemCount()-(showToggle ? 2 : 1)) {
            return ARTICLE_TRUNCATE;
        }


        // Any remaining position is an article row, and article rows come before the extra rows,
        // so the position is the list index.
        FullRSS item = rssList.get(position);

        // Articles without an image URL use the text-only layout.
        if (item.getImageUrl() == null || item.getImageUrl().length() == 0) {
            return ARTICLE;
        }

         return getCardType(item);
    }

    void toggleExpanded() {
        expanded = !expanded;
        // Truncation follows expansion, so a list over 20 gets its truncate row when expanded and
        // loses it when collapsed.
        this.truncated = rssList.size()>maxCollapsedItems && expanded;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof RssCardViewHolder) {
            cardHelper.bind(rssList.get(position), rssList, provisional, (RssCardViewHolder) holder, false);
        }


        // Only the toggle row's label depends on state; the truncate row needs no binding.
        if (holder instanceof ListButtonViewHolder && getItemViewType(position) == TOGGLE_BUTTON) {
            ((ListButtonViewHolder) holder).button.setText(expanded ? resources.getString(R.string.I) : resources.getString(R.string.o3));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ListButtonViewHolder listButtonHolder;
        switch (viewType) {
            case PORTRAIT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f2, parent, false);
                return cardHelper.createViewHolder(view);
            case SEVERAL_ARTICLES:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e2, parent, false);
                return cardHelper.createViewHolder(view);

            case ARTICLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.g2, parent, false);
                return  cardHelper.createViewHolder(view);

            case TOGGLE_BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.s0, parent, false);

                listButtonHolder = new ListButtonViewHolder(view);
                listButtonHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RssListAdapter.this.toggleExpanded();
                        // The listener is told only on collapse, after the state has flipped.
                        if (!expanded) {
                            if ( collapseListener != null) {
                                collapseListener.onListCollapsed(Application.getVR().getString(R.string.U2));
                            }
                        }
                    }
                });
                return listButtonHolder;
            case ARTICLE_TRUNCATE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.t0, parent, false);

                listButtonHolder = new ListButtonViewHolder(view);
                listButtonHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens RssActivity with no extras.
                        Intent detailIntent = new Intent(RssListAdapter.this.activity, RssActivity.class);
                        RssListAdapter.this.activity.startActivity(detailIntent);
                    }
                });
                return listButtonHolder;

            default:
                return null;

        }

    }
}
