/*
 * Binds the kiosk RecyclerView's cards for one provisional item and its teaser list by handing
 * each card kind to a helper. The front page, sections, teaser and cover helpers are built once in
 * the constructor and share the same activity and provisional. The appendix helper is built fresh
 * on every call because its list arrives with that call. Binds that look a teaser up by position
 * pass null to the helper when the position is past the end of the list.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;
import com.velrotor.reader.ui.CoverImageCardHelper;

import java.util.List;

/**
 * Binds the cards shown in the kiosk RecyclerView.
 */
public class KioskContentFactory {

    private final BaseActivity activity;

    private final List<Teaser> teasers;

    private final ProvisionalKt.ProvisionalItem provisionalItem;

    private FrontPageCardHelper frontPageCardHelper;
    private SectionsCardHelper sectionsCardHelper;
    private ArticleTeaserCardHelper articleTeaserCardHelper;
    private CoverImageCardHelper coverImageCardHelper;

    public KioskContentFactory(BaseActivity activity, final ProvisionalKt.ProvisionalItem provisionalItem, final List<Teaser> teasers) {
        this.activity = activity;
        this.provisionalItem = provisionalItem;
        this.teasers = teasers;
        this.frontPageCardHelper = new FrontPageCardHelper(activity, provisionalItem);
        this.sectionsCardHelper = new SectionsCardHelper(activity, provisionalItem);
        this.articleTeaserCardHelper = new ArticleTeaserCardHelper(activity, provisionalItem);
        this.coverImageCardHelper = new CoverImageCardHelper(activity, provisionalItem);
    }


    // AppendixCard
    public void updateAppendixCard(AppendixCardViewHolder holder, List<ProvisionalKt.ProvisionalItem> appendixes, String header) {

        // The header must be non-null, since equals is called on it; an empty header leaves
        // whatever text the holder already shows.
        if (!header.equals("")) {
            holder.getHeaderText().setText(header);
        }

        // A new helper is built for each bind because the appendix list is supplied per call
        // rather than held by the factory.
        AppendixCardHelper appendixCardHelper = new AppendixCardHelper(activity, appendixes);
        appendixCardHelper.bind(holder);
    }


    // Teaser card
    public void bindArticleTeaser(int position, final TeaserCardViewHolder viewHolder) {
        // This needs a non-null teaser list. A position at or past its size yields null: with 3
        // teasers, position 5 hands null to the helper instead of throwing.
        Teaser teaser = position < teasers.size() ? teasers.get(position) : null;
        articleTeaserCardHelper.bind(teaser, viewHolder);
    }

    public void bindTeaserSecondary(int position, final TeaserCardViewHolder viewHolder) {
        Teaser teaser = position < teasers.size() ? teasers.get(position) : null;
        // Uses the same position rule as bindArticleTeaser, but only refreshes the read-state
        // alpha and does not rebind the whole card.
        articleTeaserCardHelper.applyReadAlpha(teaser, viewHolder);
    }


    // Cover image
    public void bindCoverImage(final Teaser teaser, final CoverImageCardViewHolder viewHolder) {
        // A null teaser skips binding entirely, leaving the holder's previous content in place.
        if (teaser != null) {
            this.coverImageCardHelper.bind(teaser, viewHolder);
        }
    }


    // Front page card
    protected boolean hasTeasers() {
        // A null list and an empty list both count as having no teasers, so the front page card is
        // set up the same way in either case.
        return teasers != null && teasers.size() > 0;
    }

    public void bindFrontPageCard(FrontPageCardViewHolder viewHolder) {
        frontPageCardHelper.setupCardView(viewHolder,
                hasTeasers());
    }

    // Sections card
    public void bindSectionsCard(FrontPageCardViewHolder viewHolder) {
        sectionsCardHelper.bindRecycler(viewHolder);
    }
}
