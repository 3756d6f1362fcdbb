/*
 * Turns one issue, its teasers, videos and RSS items, and the app config's web-view URLs and
 * appendix cards into a flat list of KioskItem rows for a RecyclerView. buildPositionTypeMap fixes
 * the order, and filter narrows it to one category or to RSS. The result, in mPositionTypeList,
 * drives getItemCount, getItemViewType and onBindViewHolder, which look up each card's data by the
 * item's index into the list of its kind. Changing a filter or removing the demo card rebuilds the
 * whole list and notifies every row.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.dfp.DfpKioskHelper;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cards of one kiosk tab: the issue's cover or front page card, the demo, ad and appendix
 * cards of the first tab, then web, video, RSS and teaser cards mixed by their card priorities.
 * The mobile edition shows teasers and RSS items as one list card per category.
 */
public class KioskContentAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback {

    /**
     * View type ids, also stored in KioskItem.type. onCreateViewHolder maps each one to a layout
     * and holder, and filter and notifyTypes group cards by them.
     */
    public static final int FRONT_PAGE = 1;
    public static final int FRONT_PAGE_WITH_SECTIONS = 2;
    public static final int TEASER = 3;
    public static final int WEB_VIEW = 4;
    public static final int YOUTUBE = 5;
    public static final int RSS = 6;
    public static final int CATEGORY_LIST = 7;
    public static final int CATEGORY_NETWORK = 8;
    public static final int DEMO = 10;
    public static final int COVER_PORTRAIT = 15;
    public static final int COVER_LANDSCAPE = 16;
    public static final int RSS_CATEGORY_LIST = 17;
    public static final int APPENDIX = 18;
    public static final int AD = 19;
    public static final int PODCAST_MODULE = 20;

    /**
     * One card: its type and the index into the list of its kind (teasers, categories, videos ...).
     */
    public static class KioskItem {
        public final int type;
        /**
         * Index into the list of the card's kind: mTeasers for TEASER, mCategories for the
         * category cards, mRssCategories for RSS_CATEGORY_LIST, mAppendixCards for APPENDIX, and
         * so on. It is -1 for front page, demo and ad cards, which have no such list.
         */
        public final int position;
        /**
         * Read in onBindViewHolder; it decides whether the card spans all columns when a
         * StaggeredGridLayoutManager lays it out.
         */
        public final boolean fullSpan;

        /**
         * A card built with only a type gets index 0 and full span.
         */
        public KioskItem(int type) {
            this(type, 0, true);
        }

        public KioskItem(int type, int position) {
            this(type, position, true);
        }

        public KioskItem(int type, int position, boolean fullSpan) {
            this.type = type;
            this.position = position;
            this.fullSpan = fullSpan;
        }
    }

    protected final BaseActivity mActivity;
    protected final VolatileResources mResources;
    protected final ProvisionalKt.ProvisionalItem mProvisional;
    protected final List<Teaser> mTeasers;
    protected final List<YoutubeContentItem> mListOfYoutubeItems;
    protected final List<FullRSS> mRssItems;
    protected final boolean mIsFirstKioskTab;
    /**
     * Not final because removeDemoFromAdapter clears it, so the rebuilt list has no demo card.
     */
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    protected final boolean mIsSectionsUnderCoverCard;
    protected final OnListCollapsedListener mOnListCollapsedListener;
    /**
     * Distinct teaser sections in first-seen order, with a null section counted as the empty
     * string. CATEGORY_LIST and CATEGORY_NETWORK items index into it.
     */
    protected final List<String> mCategories = new ArrayList<>();
    protected final List<String> mRssCategories = new ArrayList<>();
    /**
     * Each RSS category's items in input order. The map keeps insertion order and mRssCategories
     * holds its keys in that same order, so RSS_CATEGORY_LIST index i names a key here.
     */
    protected final Map<String, List<FullRSS>> mRssByCategory = new LinkedHashMap<>();
    /**
     * Stays null when the config has no web_views array, which counts as zero web cards.
     */
    protected String[] mWebViewUrls;
    protected JSONArray mAppendixCards;
    /**
     * The rows actually shown, after filtering. Every rebuild is followed by notifyDataSetChanged,
     * so the RecyclerView never works from a stale count.
     */
    protected List<KioskItem> mPositionTypeList;

    private final KioskContentFactory mFactory;
    /**
     * Only one of the two filters is active at a time, because each setter clears the other. A
     * null category with mRssFilter false means no filter at all.
     */
    private String mCategoryFilter;
    private boolean mRssFilter;

    public KioskContentAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teasers,
                               List<YoutubeContentItem> listOfYoutubeItems, List<FullRSS> listOfRssItems, boolean isFirstKioskTab,
                               ProvisionalKt.ProvisionalItem demoProvisional, boolean isSectionsUnderCoverCard,
                               OnListCollapsedListener onListCollapsedListener) {
        mActivity = activity;
        mResources = Application.getVR();
        mProvisional = provisional;
        // A null teaser list becomes empty, so the loops below and mTeasers.isEmpty() need no null
        // check. The factory gets this same list.
        mTeasers = teasers != null ? teasers : new ArrayList<>();
        mListOfYoutubeItems = listOfYoutubeItems;
        // The YouTube and RSS lists may stay null; the counts and the RSS grouping below treat
        // null as no items.
        mRssItems = listOfRssItems;
        mIsFirstKioskTab = isFirstKioskTab;
        mDemoProvisional = demoProvisional;
        mIsSectionsUnderCoverCard = isSectionsUnderCoverCard;
        mOnListCollapsedListener = onListCollapsedListener;
        mFactory = new KioskContentFactory(activity, provisional, mTeasers);

        // For example, sections A, null, A, B give the categories A, the empty string, then B.
        for (Teaser teaser : mTeasers) {
            String section = teaser.getSection() != null ? teaser.getSection() : "";
            if (!mCategories.contains(section)) {
                mCategories.add(section);
            }
        }
        // Groups the RSS items by category. A new key is also appended to mRssCategories, which
        // keeps both in step.
        if (mRssItems != null) {
            for (FullRSS rss : mRssItems) {
                String category = rss.getCategory() != null ? rss.getCategory() : "";
                if (!mRssByCategory.containsKey(category)) {
                    mRssByCategory.put(category, new ArrayList<>());
                    mRssCategories.add(category);
                }
                mRssByCategory.get(category).add(rss);
            }
        }
        // optJSONArray returns null when a key is missing or isn't an array, which leaves those
        // cards out.
        JSONObject config = AppConfig.getInstance().getConfig().getJsonConfig();
        JSONArray webViews = config.optJSONArray("web_views");
        if (webViews != null) {
            mWebViewUrls = JSONHelper.toStringArray(webViews);
        }
        mAppendixCards = config.optJSONArray("appendix_cards");
        // No filter is set yet, so filter returns the built list unchanged.
        mPositionTypeList = filter(buildPositionTypeMap());
    }

    protected int getFrontPageType() {
        // The sections layout needs the flag and more than one front page. A single front page, or
        // none, gets the plain front page card.
        return mIsSectionsUnderCoverCard && mProvisional.getFrontPages() != null && mProvisional.getFrontPages().size() > 1
                ? FRONT_PAGE_WITH_SECTIONS : FRONT_PAGE;
    }

    /**
     * Builds the unfiltered card order: the issue card first, then the first tab's demo, ad and
     * appendix cards, then the content cards mixed in priority rounds.
     */
    protected List<KioskItem> buildPositionTypeMap() {
        List<KioskItem> result = new ArrayList<>();
        if (mProvisional != null && mProvisional.getTopStory() != null) {
            // Portrait means the height exceeds the width by more than 20 percent. 1300 x 1000
            // gives 1300 > 1200, so portrait; 1100 x 1000 stays landscape.
            boolean portrait = mProvisional.getTopStory().getHeight() > mProvisional.getTopStory().getWidth() * 1.2f;
            result.add(new KioskItem(portrait ? COVER_PORTRAIT : COVER_LANDSCAPE, 0));
        } else if (mProvisional != null) {
            // Without a top story, the front page card is used, and the mobile edition always
            // takes the plain one. A null provisional adds no issue card at all.
            result.add(new KioskItem(Application.isMobileEdition() ? FRONT_PAGE : getFrontPageType(), -1, false));
        }
        // The demo card appears only on the first tab with a demo issue, and only until
        // has_demo_catalog_been_downloaded is set, which removeDemoFromAdapter does.
        if (mIsFirstKioskTab && mDemoProvisional != null
                && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false)) {
            result.add(new KioskItem(DEMO, -1, false));
        }
        // The ad card appears only on the first tab, and only when the kiosk_dfp_template string
        // isn't empty.
        if (mIsFirstKioskTab && !mResources.getString(R.string.kiosk_dfp_template).equals("")) {
            result.add(new KioskItem(AD, -1, false));
        }
        // One appendix card per config entry, in config order.
        if (mIsFirstKioskTab && mAppendixCards != null) {
            for (int i = 0; i < mAppendixCards.length(); i++) {
                result.add(new KioskItem(APPENDIX, i, false));
            }
        }

        // A kind first appears in the round that equals its priority, so a lower number puts it
        // earlier. Priorities below 1 act like 1.
        int webViewPriority = mResources.getInteger(R.integer.card_priority_webview);
        int youtubePriority = mResources.getInteger(R.integer.card_priority_youtube);
        int rssPriority = mResources.getInteger(R.integer.card_priority_rss);
        int teaserPriority = mResources.getInteger(R.integer.card_priority_article_teaser);
        boolean mobile = Application.isMobileEdition();
        int webViewCount = mWebViewUrls != null ? mWebViewUrls.length : 0;
        int youtubeCount = mListOfYoutubeItems != null ? mListOfYoutubeItems.size() : 0;
        // The mobile edition counts categories instead of items, because it shows one list card
        // per category.
        int rssCount = mobile ? mRssCategories.size() : (mRssItems != null ? mRssItems.size() : 0);
        int teaserCount = mobile ? mCategories.size() : mTeasers.size();
        // When web cards are limited to the first tab, other tabs still step through the URLs
        // without adding cards, so the loop can end.
        boolean showWebViewCards = !mResources.getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab) || mIsFirstKioskTab;
        int web = 0, youtube = 0, rss = 0, teaser = 0;
        // Each round adds one card of every kind whose priority the round number has reached.
        for (int round = 1; web < webViewCount || youtube < youtubeCount || rss < rssCount || teaser < teaserCount; round++) {
            // For example, with priorities web 1, video 2, RSS 3 and teaser 1, and with 1 URL, 2
            // videos, 1 RSS item and 3 teasers: round 1 adds web and teaser; round 2 adds video
            // and teaser; round 3 adds video, RSS and teaser. Every count is then reached and the
            // loop stops.
            if (round >= webViewPriority && web < webViewCount) {
                web = showWebViewCards ? addWebViewCard(web, result) : web + 1;
            }
            if (round >= youtubePriority && youtube < youtubeCount) {
                result.add(new KioskItem(YOUTUBE, youtube++));
            }
            if (round >= rssPriority && rss < rssCount) {
                if (mobile) {
                    result.add(new KioskItem(RSS_CATEGORY_LIST, rss++));
                } else {
                    rss = addRssCard(rss, result);
                }
            }
            if (round >= teaserPriority && teaser < teaserCount) {
                if (mobile) {
                    // A lone category gets the network card; with more than one, each gets a plain
                    // list card. addCategoryListCard returns nothing, so the index is advanced
                    // here.
                    addCategoryListCard(teaser++, result, mCategories.size() == 1);
                } else {
                    teaser = addTeaserCard(teaser, result);
                }
            }
        }
        return result;
    }

    /**
     * Returns the next index to use, and the loop continues from it. Any override must return more
     * than position, or the loop in buildPositionTypeMap never ends.
     */
    protected int addWebViewCard(int position, List<KioskItem> result) {
        result.add(new KioskItem(WEB_VIEW, position));
        return position + 1;
    }

    /**
     * Same contract as addWebViewCard. RSS and teaser cards don't span the full width of a
     * staggered grid.
     */
    protected int addRssCard(int position, List<KioskItem> result) {
        result.add(new KioskItem(RSS, position, false));
        return position + 1;
    }

    protected int addTeaserCard(int position, List<KioskItem> result) {
        result.add(new KioskItem(TEASER, position, false));
        return position + 1;
    }

    protected void addCategoryListCard(int position, List<KioskItem> result, boolean networkCard) {
        result.add(new KioskItem(networkCard ? CATEGORY_NETWORK : CATEGORY_LIST, position));
    }

    /** Keeps the cards the category or RSS filter lets through; the issue's own cards always stay. */
    private List<KioskItem> filter(List<KioskItem> items) {
        // With no filter, the list passed in comes back as it is.
        if (mCategoryFilter == null && !mRssFilter) {
            return items;
        }
        List<KioskItem> result = new ArrayList<>();
        for (KioskItem item : items) {
            boolean keep;
            switch (item.type) {
                case TEASER:
                    // When the RSS filter is on, mCategoryFilter is null. The !mRssFilter test
                    // comes first, so equals is never called on null.
                    keep = !mRssFilter && mCategoryFilter.equals(mTeasers.get(item.position).getSection());
                    break;
                case CATEGORY_LIST:
                case CATEGORY_NETWORK:
                    keep = !mRssFilter && mCategoryFilter.equals(mCategories.get(item.position));
                    break;
                // Under the RSS filter every RSS card passes; under a category filter none do.
                case RSS:
                case RSS_CATEGORY_LIST:
                    keep = mRssFilter;
                    break;
                // Web and video cards are hidden by either filter.
                case WEB_VIEW:
                case YOUTUBE:
                    keep = false;
                    break;
                // Issue, demo, ad, appendix and all other card types stay under every filter.
                default:
                    keep = true;
            }
            if (keep) {
                result.add(item);
            }
        }
        return result;
    }

    public List<String> getCategories() {
        return mCategories;
    }

    /**
     * Passing null clears all filtering. The list is rebuilt from the current data, not
     * refiltered, so the counts and indices stay consistent.
     */
    public void setCategoryFilter(String category) {
        mCategoryFilter = category;
        mRssFilter = false;
        mPositionTypeList = filter(buildPositionTypeMap());
        notifyDataSetChanged();
    }

    public void setRssFilter() {
        mCategoryFilter = null;
        mRssFilter = true;
        mPositionTypeList = filter(buildPositionTypeMap());
        notifyDataSetChanged();
    }

    /** The adapter position of the list card of this category, or -1. */
    public int getPositionOfCategoryCard(String title) {
        for (int i = 0; i < mPositionTypeList.size(); i++) {
            KioskItem item = mPositionTypeList.get(i);
            if ((item.type == CATEGORY_LIST || item.type == CATEGORY_NETWORK) && mCategories.get(item.position).equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /** Rebinds the teaser cards, e.g. to dim the ones read meanwhile. */
    public void updateArticleTeasers() {
        notifyTypes(TEASER, CATEGORY_LIST, CATEGORY_NETWORK);
    }

    public void updateRssTeasers() {
        // RSS_CATEGORY_LIST is passed twice only to fill the third type slot of notifyTypes.
        notifyTypes(RSS, RSS_CATEGORY_LIST, RSS_CATEGORY_LIST);
    }

    /**
     * Notifies each row whose type matches a, b or c. A row matching several of them is still
     * notified once.
     */
    private void notifyTypes(int a, int b, int c) {
        for (int i = 0; i < mPositionTypeList.size(); i++) {
            int type = mPositionTypeList.get(i).type;
            if (type == a || type == b || type == c) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void removeDemoFromAdapter() {
        // The order matters: clear the demo, store the flag so any later build in this or another
        // adapter skips the demo, then rebuild with the current filter.
        mDemoProvisional = null;
        ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
        mPositionTypeList = filter(buildPositionTypeMap());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPositionTypeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mPositionTypeList.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The category, network and RSS category list cards share one layout and holder;
        // onBindViewHolder fills them differently.
        switch (viewType) {
            case FRONT_PAGE:
                return new FrontPageCardViewHolder(inflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_only, parent, false));
            case FRONT_PAGE_WITH_SECTIONS:
                return new FrontPageCardViewHolder(inflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_and_sections, parent, false));
            case COVER_PORTRAIT:
                return new CoverImageCardViewHolder(inflater.inflate(R.layout.top_story_cover_square, parent, false));
            case COVER_LANDSCAPE:
                return new CoverImageCardViewHolder(inflater.inflate(R.layout.top_story_cover_landscape, parent, false));
            case TEASER:
                return new TeaserCardViewHolder(inflater.inflate(R.layout.teaser_card_article_image_top, parent, false));
            case CATEGORY_LIST:
            case CATEGORY_NETWORK:
            case RSS_CATEGORY_LIST:
                return new CategoryListCardViewHolder(inflater.inflate(R.layout.kiosk_category_list_card, parent, false));
            case RSS:
                return new RssCardViewHolder(inflater.inflate(R.layout.kiosk_rss_card, parent, false));
            case YOUTUBE:
                return new VideoCardViewHolder(inflater.inflate(R.layout.kiosk_video_card, parent, false));
            case WEB_VIEW:
                return new WebCardViewHolder(inflater.inflate(R.layout.kiosk_web_card, parent, false));
            case DEMO:
                return new DemoCardViewHolder(inflater.inflate(R.layout.demo_issue_card, parent, false));
            case AD:
                return new AdCardViewHolder(inflater.inflate(R.layout.kiosk_ad_card, parent, false));
            case APPENDIX:
                return new AppendixCardViewHolder(inflater.inflate(R.layout.kiosk_appendix_card, parent, false));
            case PODCAST_MODULE:
                return new PodcastModuleViewHolder(inflater.inflate(R.layout.kiosk_podcast_module_card, parent, false));
            default:
                // A view type not listed above fails at once instead of binding a wrong holder.
                throw new IllegalArgumentException("Unknown kiosk card type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        KioskItem item = mPositionTypeList.get(position);
        // Full span is set only under a StaggeredGridLayoutManager; with any other layout manager
        // the params are left alone.
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(item.fullSpan);
        }
        switch (item.type) {
            case FRONT_PAGE:
                mFactory.bindFrontPageCard((FrontPageCardViewHolder) viewHolder);
                break;
            case FRONT_PAGE_WITH_SECTIONS:
                mFactory.bindFrontPageCard((FrontPageCardViewHolder) viewHolder);
                mFactory.bindSectionsCard((FrontPageCardViewHolder) viewHolder);
                break;
            case COVER_PORTRAIT:
            case COVER_LANDSCAPE:
                // The cover binds the first teaser, or null when the issue has none.
                mFactory.bindCoverImage(mTeasers.isEmpty() ? null : mTeasers.get(0), (CoverImageCardViewHolder) viewHolder);
                break;
            case TEASER:
                mFactory.bindArticleTeaser(item.position, (TeaserCardViewHolder) viewHolder);
                mFactory.bindTeaserSecondary(item.position, (TeaserCardViewHolder) viewHolder);
                break;
            case CATEGORY_LIST:
            case CATEGORY_NETWORK:
                // A new helper is built on every bind. The CATEGORY_NETWORK test tells it which of
                // the two variants to draw.
                new CategoryListCardHelper(mActivity, mProvisional, mCategories, mTeasers)
                        .bind(item.position, (CategoryListCardViewHolder) viewHolder, item.type == CATEGORY_NETWORK, mOnListCollapsedListener);
                break;
            case RSS_CATEGORY_LIST:
                CategoryListCardViewHolder rssHolder = (CategoryListCardViewHolder) viewHolder;
                // The header text and the item list come from the same category key, so they
                // always match.
                String category = mRssCategories.get(item.position);
                rssHolder.title.setText(category);
                new RssListCardHelper(mActivity, mProvisional, mRssByCategory.get(category))
                        .bindCard(rssHolder, false, mOnListCollapsedListener, null);
                break;
            case RSS:
                new RssCardHelper<RssCardViewHolder>(mActivity)
                        .bind(mRssItems.get(item.position), mRssItems, mProvisional, (RssCardViewHolder) viewHolder, true);
                break;
            case YOUTUBE:
                // The item's index selects the video from the list the adapter was given.
                new YouTubeCardHelper(mActivity).bind(mListOfYoutubeItems.get(item.position), (VideoCardViewHolder) viewHolder);
                break;
            case WEB_VIEW:
                new WebViewCardHelper(mActivity).loadWebCard(mWebViewUrls[item.position], (WebCardViewHolder) viewHolder);
                break;
            case DEMO:
                new DemoCardHelper(mActivity).bind((DemoCardViewHolder) viewHolder, this, mDemoProvisional);
                break;
            case AD:
                new DfpKioskHelper(mActivity, mIsFirstKioskTab).loadAd(viewHolder);
                break;
            case APPENDIX:
                // optJSONObject returns the config entry at this card's index.
                bindAppendixCard((AppendixCardViewHolder) viewHolder, mAppendixCards.optJSONObject(item.position));
                break;
            default:
                break;
        }
    }

    /** Shows the newest issues of the card's titles under its header; a failed load leaves the list empty. */
    @SuppressLint("CheckResult")
    private void bindAppendixCard(AppendixCardViewHolder holder, JSONObject card) {
        String[] titles = JSONHelper.toStringArray(card.optJSONArray("titles"));
        String header = card.optString("title");
        // The request runs on the io scheduler and asks for as many results as there are titles.
        // The card is updated on the main thread, and a failure passes null as the result.
        mActivity.kioskRepository.getProvisionals(titles, "tomorrow", titles.length)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> mFactory.updateAppendixCard(holder, result.getProvisionalItems(), header),
                        t -> mFactory.updateAppendixCard(holder, null, header));
    }
}
