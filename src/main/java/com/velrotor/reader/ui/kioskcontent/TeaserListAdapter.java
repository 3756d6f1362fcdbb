/*
 * Lists a section's teasers as cards, collapsed to the first teaser plus a toggle button when
 * there are more than two and showMore is false. Each teaser picks one of three card layouts from
 * which of its intro and images are present, and ArticleTeaserCardHelper fills in the card. The
 * button flips the expanded state, redraws the whole list, and on collapsing reports the section
 * of the first teaser to the listener.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;

import java.util.List;

public class TeaserListAdapter extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_ARTICLE_IMAGE_TOP_AND_INTRO = 1;
    private static final int TYPE_PROVISIONAL_IMAGE_TOP = 2;
    private static final int TYPE_ARTICLE_IMAGE_SIDE_AND_COMMENT = 3;
    private static final int TYPE_BUTTON = 4;

    private final List<Teaser> teasers;
    private final ArticleTeaserCardHelper cardHelper;
    private final VolatileResources resources;

    /**
     * Fixed at construction; when false, expanded never changes because only the button toggles
     * it.
     */
    private final boolean showToggleButton;
    private boolean expanded;

    private final OnListCollapsedListener listener;
    /**
     * Construct TeaserListAdapter
     *
     * @param item The parent provisional item that is The section of the teasers.
     * @param teasers The list of teasers
     * @param showMore true if not use toggle button, showing all teasers directly
     */
    public TeaserListAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem item, List<Teaser> teasers, boolean showMore, OnListCollapsedListener listener) {
        this.teasers = teasers;
        // For example, five teasers with showMore false start collapsed with a button, two teasers
        // start expanded with none, and five with showMore true start expanded with none. An empty
        // list starts expanded with no button and zero rows.
        this.expanded = teasers.size() <= 2 || showMore;
        this.showToggleButton = teasers.size() > 2 && !showMore;
        this.resources = Application.getVR();
        this.cardHelper = new ArticleTeaserCardHelper(activity, item);
        this.cardHelper.setSubtitleVisible(false);
        this.listener = listener;
    }

    /**
     * The row count and the button's position both change, so the whole data set is invalidated
     * rather than single rows.
     */
    void toggleExpanded() {
        expanded = !expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The button is always the last row, so this check must come before indexing into teasers,
        // since that row has no teaser.
        if (showToggleButton && position == getItemCount() - 1) {
            return TYPE_BUTTON;
        }
        Teaser teaser = teasers.get(position);
        // An intro or an article image wins over a provisional image, and a teaser with none of
        // the three gets the side layout.
        return teaser.getIntro() != null || teaser.getArticleImage() != null ? TYPE_ARTICLE_IMAGE_TOP_AND_INTRO :
               teaser.getProvisionalImage() != null ? TYPE_PROVISIONAL_IMAGE_TOP :
               TYPE_ARTICLE_IMAGE_SIDE_AND_COMMENT;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        if (vh instanceof TeaserCardViewHolder) {
            cardHelper.bind(teasers.get(position), (TeaserCardViewHolder) vh);
        }
        // The label shows the total teaser count while collapsed, for example five with only one
        // card visible.
        if (vh instanceof ListButtonViewHolder) {
            ((ListButtonViewHolder) vh).button.setText(
                    expanded?
                            resources.getString(R.string.show_less):
                            resources.getFormattedString(R.string.show_all_count, teasers.size()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ARTICLE_IMAGE_TOP_AND_INTRO:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_card_article_image_top, parent, false);
                return new TeaserCardViewHolder(v2);
            case TYPE_PROVISIONAL_IMAGE_TOP:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_card_provisional_image_top, parent, false);
                return new TeaserCardViewHolder(v1);
            case TYPE_ARTICLE_IMAGE_SIDE_AND_COMMENT:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_card_article_image_side, parent, false);
                return new TeaserCardViewHolder(v3);
            case TYPE_BUTTON:
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_toggle_button, parent, false);
                ListButtonViewHolder holder = new ListButtonViewHolder(v4);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleExpanded();
                        // Runs after toggling, so !expanded means the list has just collapsed, and
                        // the size check keeps get(0) from failing on an empty list.
                        if(!expanded && listener !=null && teasers.size()>0){
                            listener.onListCollapsed(teasers.get(0).getSection());
                        }
                    }
                });
                return holder;
            default:
                return new TeaserCardViewHolder(null);
        }
    }

    @Override
    public int getItemCount() {
        // Worked example with five teasers and a button: collapsed gives 1 + 1 = 2 rows and
        // expanded gives 5 + 1 = 6, with the button at index 5.
        return (expanded ? teasers.size() : 1) + (showToggleButton ? 1 : 0);
    }
}
