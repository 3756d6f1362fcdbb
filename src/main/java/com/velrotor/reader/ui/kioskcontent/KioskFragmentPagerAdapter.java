/*
 * Turns a kiosk configuration into pager pages. The constructor copies the activity's arguments
 * and collects extra tabs from the JSON config, region-specific ones first and then kiosk-wide
 * ones. It then builds mTabsLayout, which holds one tab-type code per page position. getCount,
 * getItem, getPageTitle and getProvisionalIndexForPosition all read that list, so the index stored
 * on each additional Tab must equal its final page position. getItem turns each code into a region
 * picker, narrated-articles, audio, grid, title or content fragment, and filters RSS and YouTube
 * items by publication date. The selection callbacks track mIndexOfCurrentKioskFeed and notify
 * neighbouring fragments and the activity.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.audio.ui.KioskAudioUniverseFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.Provisional;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.RSSItem;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.model.config.Tab;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.base.utils.android.AudioConfiguration;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.RegionPickerFragment;
import com.velrotor.reader.ui.YoutubeContentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pager adapter for the kiosk.
 * The problem that has to be solved is that a kiosk can have a different number of tabs
 * than the number of provisionals, rss items and different elements.
 */
public class KioskFragmentPagerAdapter extends KioskFragmentAdapter {

    /**
     * Tab-type codes stored in mTabsLayout; getItem and getPageTitle dispatch on them by comparing
     * each unboxed Integer with these values.
     */
    public final int REGION_TAB = 0;
    public final int PROVISIONAL_TAB = 1;
    public final int ADDITIONAL_TAB = 2;
    public final int ARCHIVE_TAB = 3;
    public final int NARRATED_ARTICLES_TAB = 4;
    public final int AUDIO_UNIVERSE_TAB = 5;
    protected final JSONObject mConfig;
    protected final VolatileResources mResources;
    /**
     * Grid titles for this kiosk, read from UserConfig under the config's "id" value.
     */
    protected final String[] mTitles;
    /**
     * Passed into content and grid bundles for the provisional and archive tabs; additional tabs
     * carry their own setting instead.
     */
    protected final boolean mIsSectionsUnderCoverCard;
    protected final boolean mShowNarratedArticleTab;
    protected final boolean mShowAudioUniverseTab;
    private final KioskActivity.KioskFragmentPagerAdapterArguments mArguments;
    protected List<ProvisionalItem> mProvisionals;
    /**
     * When true, the layout gets a single PROVISIONAL_TAB that shows every provisional in one grid
     * instead of per-date content pages.
     */
    protected boolean mShowSimpleKiosk;
    protected boolean mHasTeasers;
    protected KioskActivity mActivity;
    /**
     * Index is the pager position, value is one of the tab-type codes; getCount returns its size.
     */
    protected ArrayList<Integer> mTabsLayout;
    /**
     * Keyed by the slot each tab asked for. buildTabLayout then rewrites the index of any tab
     * appended at the end, so that Tab.getIndex() matches its real pager position.
     */
    protected SparseArray<Tab> mAdditionalTabs;
    protected ProvisionalItem mDemoProvisional;
    /**
     * Position of the selected page; updateSisterListPosition and notifyNewKioskContentSelected
     * use it to find the selected fragment and its neighbours.
     */
    protected int mIndexOfCurrentKioskFeed = 0;
    protected boolean mRegionPickerEnable = false;
    protected List<FullRSS> mListOfRssItems = new ArrayList<>();
    protected List<YoutubeContentItem> mListOfYoutubeItems = new ArrayList<>();
    /**
     * Passed unchanged into every fragment bundle under "off_set_to_first_item".
     */
    protected int mOffsetToFirstItem = 0;

    public KioskFragmentPagerAdapter(FragmentManager fm, KioskActivity.KioskFragmentPagerAdapterArguments arguments, KioskActivity activity) {
        super(fm);
        mActivity = activity;
        mArguments = arguments;
        mConfig = arguments.mConfigArg;
        mRegionPickerEnable = arguments.mKioskHaveRegionPickerArg;
        mProvisionals = arguments.mListOfProvisionalsArg;
        mHasTeasers = arguments.mHasTeasersArg;
        mListOfRssItems = arguments.mRssItemsArg;
        mListOfYoutubeItems = arguments.mYouTubeItemsArg;
        mOffsetToFirstItem = arguments.mOffSetToFirstKioskItemArg;
        mIndexOfCurrentKioskFeed = arguments.mStartPositionOfKioskViewArg;
        mDemoProvisional = arguments.mDemoProvisionalArg;
        mIsSectionsUnderCoverCard = arguments.mIsSectionsUnderCoverCardArg;
        mShowNarratedArticleTab = arguments.mShowNarratedArticleTabArg;
        mShowAudioUniverseTab = arguments.mShowAudioUniverseTabArg;

        // optString yields an empty string when "id" is missing, so the lookup then uses that
        // empty key.
        mTitles = UserConfig.getTitles(mConfig.optString("id"));

        // An explicit "tab_layout" flag always forces the multi-tab layout. Otherwise the simple
        // kiosk is used only when there are no teasers, no RSS item shares a date with a
        // provisional, and at least one provisional exists. mProvisionals must be non-null here,
        // because size() is called on it.
        if (mConfig.optBoolean("tab_layout")) {
            mShowSimpleKiosk = false;
        } else {
            mShowSimpleKiosk = !mHasTeasers && !hasRssItemsOnProvisionalDates() && mProvisionals.size() > 0;
        }
        // Set before initAdditionalTabs, because addTab reads default titles and flags from
        // mResources.
        mResources = Application.getVR();
        // Additional tabs must exist before buildTabLayout, which inserts them into the layout and
        // may rewrite their indices.
        initAdditionalTabs();
        buildTabLayout();
    }

    /**
     * Returns all Rss items with date between fromDate and toDate
     */
    private ArrayList<FullRSS> getRssFromDateUntilNewer(List<FullRSS> items, String fromDate, String toDateExclusive) {
        ArrayList<FullRSS> filteredItems = new ArrayList<FullRSS>();
        // When RSS is turned off by the config key, or by the resource default if the key is
        // absent, the result is an empty list. In that case even content tabs on matching dates
        // show no RSS.
        if (mConfig.optBoolean("show_rss", mResources.getBoolean(R.bool.show_rss))) {
            //strip time part
            int spaceIndex = fromDate.indexOf(' ');
            // The check is > 0 rather than >= 0, so a string that starts with a space keeps its
            // full value. Without this step the time part would make string comparison against
            // date-only item values fail.
            if (spaceIndex > 0) {
                fromDate = fromDate.substring(0, spaceIndex);
            }
            spaceIndex = toDateExclusive.indexOf(' ');
            if (spaceIndex > 0) {
                toDateExclusive = toDateExclusive.substring(0, spaceIndex);
            }
            if (items != null) {
                for (FullRSS item : items) {
                    String id = item.getDate();
                    // Dates are compared as strings, which gives date order for same-length,
                    // zero-padded year-month-day values. The range is half-open: an item on
                    // fromDate is included and an item on toDateExclusive is not. For example,
                    // with from "D1 10:00" (stripped to "D1") and to "D3 10:00" (stripped to
                    // "D3"), items dated D1 and D2 are kept.
                    if (fromDate.compareTo(id) <= 0 && toDateExclusive.compareTo(id) > 0) {
                        filteredItems.add(item);
                    }
                }
            }
        }
        return filteredItems;
    }

    /**
     * Keeps items whose date equals the given date after its time part is removed. If nothing
     * matches, addFirstVideoIfEmpty is set and the resource flag allows it, the first item of the
     * full list is added instead. getItem passes that flag only for the first provisional, so
     * older tabs never get a fallback video.
     */
    private ArrayList<YoutubeContentItem> getYouTubeFromDate(List<YoutubeContentItem> items, String date, boolean addFirstVideoIfEmpty) {
        ArrayList<YoutubeContentItem> filteredItems = new ArrayList<YoutubeContentItem>();
        //strip time part
        int spaceIndex = date.indexOf(' ');
        if (spaceIndex > 0) {
            date = date.substring(0, spaceIndex);
        }
        // A null or empty source list returns an empty result, and skips the fallback too.
        if (items != null && items.size() > 0) {
            for (YoutubeContentItem item : items) {
                String id = item.getDate();
                if (date == null || date.equals(id)) {
                    filteredItems.add(item);
                }
            }
            if (addFirstVideoIfEmpty && filteredItems.size() == 0 && Application.getVR().getBoolean(R.bool.show_first_video_if_empty)) {
                filteredItems.add(items.get(0));
            }
        }
        return filteredItems;
    }

    /**
     * Uses exact string equality between a provisional's publication date and an RSS item's date,
     * with no time stripping. It returns as soon as one pair matches, and returns false when
     * either list is null or empty.
     */
    private boolean hasRssItemsOnProvisionalDates() {
        if (mProvisionals != null && mProvisionals.size() > 0 && mListOfRssItems != null && mListOfRssItems.size() > 0) {
            for (ProvisionalItem provisionalItem : mProvisionals) {
                for (RSSItem rssItem : mListOfRssItems) {
                    if (provisionalItem.getPublicationDate().equals(rssItem.getDate())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads one tab entry. Archive, sections-under-cover-card and title-picker fall back from the
     * tab entry to the kiosk config and then to the resource default. The tab is stored under the
     * first free slot at or after its requested index.
     */
    protected void addTab(JSONObject tabConfig) {
        // Tabs without an "index" ask for slot 100, which is normally past the end of the layout,
        // so buildTabLayout appends them and rewrites their index.
        int index = tabConfig.optInt("index", 100);
        if (mShowNarratedArticleTab) {
            // The narrated-articles tab takes one position ahead of configured tabs, so requested
            // indices shift by one to keep the same place relative to the other pages.
            index++;
        }
        String title = tabConfig.optString("title", mResources.getString(R.string.kiosk));
        String[] titles = JSONHelper.toStringArray(tabConfig.optJSONArray("titles"));

        // On a clash the tab moves to the next free slot. For example, two tabs both asking for
        // index 3 end up at 3 and 4, and the first one added wins 3.
        while (mAdditionalTabs.get(index) != null) {
            index++;
        }
        Tab tab = new Tab(index, title, titles);
        tab.setArchive(tabConfig.optBoolean("archive", mConfig.optBoolean("archive", mResources.getBoolean(R.bool.archive))));
        tab.setShowSectionsUnderCoverCard(tabConfig.optBoolean("show_sections_under_cover_card", mConfig.optBoolean("show_sections_under_cover_card", mResources.getBoolean(R.bool.show_sections_under_cover_card))));
        // optInt gives 0 when "count" is absent. The grid bundle adds the count only when it is
        // positive, so 0 leaves the fragment's own default.
        tab.setCount(tabConfig.optInt("count"));
        tab.setTitlePicker(tabConfig.optBoolean("title_picker", mConfig.optBoolean("title_picker", mResources.getBoolean(R.bool.title_picker))));
        tab.setShowRss(tabConfig.optBoolean("show_rss"));
        tab.setShowVideo(tabConfig.optBoolean("show_video"));
        tab.setRelatedOnly(tabConfig.optBoolean("related_only"));
        tab.setRelatedTags(tabConfig.optString("related_tags"));
        tab.setRelatedMatchTags(tabConfig.optString("related_match_tags"));
        tab.setRelatedTagsMode(tabConfig.optString("related_tags_mode"));
        mAdditionalTabs.put(index, tab);
    }

    /**
     * Entries in "tabs" that are not JSON objects are skipped. A missing or empty array adds
     * nothing.
     */
    protected void addTabs(JSONObject config) {
        JSONArray tabs = config.optJSONArray("tabs");
        if (tabs != null && tabs.length() > 0) {
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject tabConfig = tabs.optJSONObject(i);
                if (tabConfig != null) {
                    addTab(tabConfig);
                }
            }
        }
    }

    @Override
    public void animateToolbarToShow() {
        // With a region picker, position 0 is the picker page and the toolbar is left alone there;
        // every other position animates it.
        if (mRegionPickerEnable) {
            if (mIndexOfCurrentKioskFeed > 0) { //Will only animate toolbar if not at first tab
                mActivity.animateShowToolbarIfNotShowingTopPhoto();
            }
        } else {
            mActivity.animateShowToolbarIfNotShowingTopPhoto();
        }
    }

    protected void buildTabLayout() {
        /**
         * Calculate all the different layouts on tablet depending on the amount of provisionals and whether a region picker exists
         * on the kiosk
         */
        mTabsLayout = new ArrayList<>();
        // The phone column count also applies on tablets when there are no teasers. The teaser
        // count is used only on tablets with teasers.
        int defaultColumnCount = Application.getVR().getInteger(R.integer.kiosk_column_count);
        int gridColumnCount;
        if (mHasTeasers) {
            gridColumnCount = Application.getVR().getInteger(R.integer.kiosk_column_count_with_teasers);
        } else {
            gridColumnCount = Application.getVR().getInteger(R.integer.kiosk_column_count);
        }
        int numberOfColumns;
        if (mShowSimpleKiosk) {
            numberOfColumns = 1;
        } else {
            numberOfColumns = Screen.isTablet() ? gridColumnCount : defaultColumnCount;
        }

        int numberOfProvisionals = mProvisionals.size();
        // Caps the number of grid tabs at the number of provisionals. With no provisionals no grid
        // tabs are added at all. With one, the single tab becomes an ARCHIVE_TAB.
        numberOfColumns = numberOfColumns > numberOfProvisionals ? numberOfProvisionals : numberOfColumns;

        if (mRegionPickerEnable) {
            mTabsLayout.add(REGION_TAB);
        }
        //First add grid tabs to layout
        if (mShowSimpleKiosk) {
            mTabsLayout.add(PROVISIONAL_TAB);
        } else {
            // All columns but the last become single-date PROVISIONAL_TAB pages, and the last
            // becomes an ARCHIVE_TAB grid holding the rest. For example, with 3 columns and a
            // region picker the layout becomes REGION, PROVISIONAL, PROVISIONAL, ARCHIVE.
            for (int i = 0; i < numberOfColumns; i++) {
                if (i < numberOfColumns - 1) {
                    mTabsLayout.add(PROVISIONAL_TAB);
                } else {
                    mTabsLayout.add(ARCHIVE_TAB);
                }
            }
        }
        if (mShowNarratedArticleTab && numberOfProvisionals > 0) {
            // The narrated tab is inserted after the region picker, if present, and after the
            // first provisional tab; it reads the first provisional, so it needs one.
            int index = mRegionPickerEnable ? 2 : 1;
            // Continuing the example, the layout becomes REGION, PROVISIONAL, NARRATED,
            // PROVISIONAL, ARCHIVE.
            mTabsLayout.add(index, NARRATED_ARTICLES_TAB);
        }
        if (mAdditionalTabs != null) {
            // SparseArray.valueAt walks keys in ascending order, so each insertion only shifts
            // positions after tabs already placed. Earlier tabs therefore keep the index they were
            // inserted at. A tab whose index is past the end is appended, and its index is
            // rewritten to its real position, which getItem and getPageTitle rely on.
            for (int i = 0; i < mAdditionalTabs.size(); i++) {
                Tab tab = mAdditionalTabs.valueAt(i);
                if (tab.getIndex() < mTabsLayout.size()) {
                    mTabsLayout.add(tab.getIndex(), ADDITIONAL_TAB);
                } else if (mTabsLayout.add(ADDITIONAL_TAB)) {
                    tab.setIndex(mTabsLayout.size() - 1);
                }
            }
        }
        // Added after the additional tabs, so it is always last and never shifts any stored Tab
        // index.
        if (mShowAudioUniverseTab) {
            mTabsLayout.add(AUDIO_UNIVERSE_TAB);
        }
    }

    /**
     * Bundle for a single-date content page. The demo provisional is always included, even when
     * null, alongside the date-filtered RSS and YouTube lists.
     */
    protected Bundle createKioskContentFragmentBundle(ProvisionalItem provisional, ArrayList<FullRSS> items, ArrayList<YoutubeContentItem> youTubeItems, boolean isFirstKioskTab, int actualPosition) {
        Bundle args = new Bundle();
        args.putSerializable("provisional_id_content", provisional);
        args.putSerializable("demo_provisional_id_content", mDemoProvisional);
        args.putSerializable("rss_items", items);
        args.putSerializable("youtube_items", youTubeItems);
        args.putInt("off_set_to_first_item", mOffsetToFirstItem);
        args.putBoolean("is_first_kiosk_tab", isFirstKioskTab);
        args.putBoolean(KioskContentFragment.SECTIONS_UNDER_COVER_CARD, mIsSectionsUnderCoverCard);
        args.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection"));
        args.putInt("position", actualPosition);
        return args;
    }

    /**
     * Both provisional lists are copied into ArrayList because putSerializable needs a
     * Serializable type. A count of 0 or less, such as the -1 the archive tab passes, leaves the
     * initial count key out.
     */
    protected Bundle createKioskGridFragmentBundle(String[] titles, List<ProvisionalItem> provisionals, List<ProvisionalItem> excludeProvisionals, boolean enableArchive, ProvisionalItem demoProvision, boolean showSectionsUnderCoverCard, int count, int position) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvision);
        args.putBoolean("com.velrotor.areader.enable_archive", enableArchive);
        args.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection"));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", showSectionsUnderCoverCard);
        if (count > 0) {
            args.putInt("com.velrotor.areader.initial_provisional_count", count);
        }
        args.putInt("extra_position", position);
        args.putInt("off_set_to_first_item", mOffsetToFirstItem);
        if (provisionals != null) {
            ArrayList<ProvisionalItem> filteredProvisionals = new ArrayList<ProvisionalItem>(provisionals);
            args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list", filteredProvisionals);
        }
        if (excludeProvisionals != null) {
            ArrayList<ProvisionalItem> filteredProvisionals = new ArrayList<ProvisionalItem>(excludeProvisionals);
            args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals", filteredProvisionals);
        }
        return args;
    }

    /**
     * This adapter will return a KioskContentFragment, a KioskGridFragment or a RegionPickerFragment depending on
     * the position in adapter.
     */
    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside mTabsLayout.
        Integer type = mTabsLayout.get(position);
        Bundle args;
        if (type == REGION_TAB) {
            return RegionPickerFragment.newInstance();
        } else if (type == NARRATED_ARTICLES_TAB) {
            // buildTabLayout adds this tab only when at least one provisional exists, so index 0
            // is present.
            ProvisionalItem provisional = mProvisionals.get(0);
            return KioskNarratedArticleFragment.Companion.newInstance(provisional.getCustomer(), provisional.getCatalog(), position);
        } else if (type == AUDIO_UNIVERSE_TAB) {
            AudioConfiguration config = AppConfigExtensionsKt.getAudioConfiguration(AppConfig.getInstance());
            return KioskAudioUniverseFragment.Companion.newInstance(config.getCustomer(), config.getCatalog());
        } else if (type == ARCHIVE_TAB) {
            ArrayList<ProvisionalItem> excludeProvisionals = new ArrayList<ProvisionalItem>();
            // The archive grid leaves out every provisional already shown on a content tab before
            // it. For example, in REGION, PROVISIONAL, NARRATED, PROVISIONAL, ARCHIVE the archive
            // at position 4 maps to provisional index 2, so provisionals 0 and 1 are excluded.
            int provisionalIndex = getProvisionalIndexForPosition(position);

            if (provisionalIndex >= 0 && provisionalIndex < mProvisionals.size()) {
                for (int i = 0; i < provisionalIndex; i++) {
                    excludeProvisionals.add(mProvisionals.get(i));
                }
            }
            //First selected page in kiosk in region case is the second page
            int firstPage = mRegionPickerEnable ? 2 : 1;
            // True only when the archive tab is the sole kiosk page, counting the region picker
            // when present. The demo issue is offered only then, only when enabled, and only while
            // the demo catalog has not yet been downloaded.
            boolean isLastPageOfKiosk = getCount() == firstPage;
            boolean showDemoIssue = isLastPageOfKiosk && mConfig.optBoolean("demo_issue", mResources.getBoolean(R.bool.demo_issue)) && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false);
            args = createKioskGridFragmentBundle(mTitles, mProvisionals, excludeProvisionals, mConfig.optBoolean("archive", mResources.getBoolean(R.bool.archive)), showDemoIssue ? mDemoProvisional : null, mIsSectionsUnderCoverCard, -1, position);
            return getKioskGridFragment(args);
        } else if (type == PROVISIONAL_TAB) {
            if (mShowSimpleKiosk) {
                boolean showDemoProvisional = mConfig.optBoolean("demo_issue", mResources.getBoolean(R.bool.demo_issue)) && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false);
                // The simple kiosk shows every provisional and no exclusions. The initial count
                // defaults to 14 when the config has no "count".
                int initialProvisionalCount = mConfig.optInt("count", 14);
                Bundle bundle = createKioskGridFragmentBundle(mTitles, mProvisionals, null, mConfig.optBoolean("archive", mResources.getBoolean(R.bool.archive)), showDemoProvisional ? mDemoProvisional : null, mIsSectionsUnderCoverCard, initialProvisionalCount, position);
                KioskGridFragment kioskGridFragment = getKioskGridFragment(bundle);
                kioskGridFragment.setTitle(Application.getVR().getString(R.string.kiosk));
                return kioskGridFragment;
            } else {
                int provisionalIndex = getProvisionalIndexForPosition(position);
                int previousProvisionalIndex = -1;
                // Walks left to the nearest page that maps to a provisional, skipping region,
                // narrated and additional tabs. Its publication date becomes the exclusive upper
                // bound of this tab's RSS range.
                for (int i = position - 1; i >= 0; i--) {
                    previousProvisionalIndex = getProvisionalIndexForPosition(i);
                    if (previousProvisionalIndex >= 0) {
                        break;
                    }
                }
                String today = DateHelper.getTodayDate();
                String yesterday = DateHelper.getYesterdayDate();
                String tomorrow = DateHelper.getTomorrowDate();
                ProvisionalItem provisional = mProvisionals.get(provisionalIndex);
                String fromDate = provisional.getPublicationDate();
                // The first provisional has nothing to its left, so a far-future bound keeps every
                // RSS item from its date onward. With provisionals dated D0 and D1 in that order,
                // the D1 tab gets items in [D1, D0).
                String toDate = (previousProvisionalIndex >= 0 ? mProvisionals.get(previousProvisionalIndex).getPublicationDate() : "4000-01-01");
                ArrayList<FullRSS> items = getRssFromDateUntilNewer(mListOfRssItems, fromDate, toDate);
                ArrayList<YoutubeContentItem> youtubeItems = getYouTubeFromDate(mListOfYoutubeItems, fromDate, provisionalIndex == 0);
                boolean isFirstKioskTab = provisionalIndex == 0;
                args = createKioskContentFragmentBundle(provisional, items, youtubeItems, isFirstKioskTab, position);
                if (Application.isMobileEdition()) {
                    KioskContentFragment contentFragment = getKioskContentFragment(args);
                    // The title is "today", "yesterday" or "tomorrow" when the publication date
                    // string equals the matching DateHelper value exactly; otherwise it is the
                    // provisional's formatted date.
                    if (today.equals(fromDate)) {
                        contentFragment.setTitle(Application.getVR().getString(R.string.today));
                    } else if (yesterday.equals(fromDate)) {
                        contentFragment.setTitle(Application.getVR().getString(R.string.yesterday));
                    } else if (tomorrow.equals(fromDate)) {
                        contentFragment.setTitle(Application.getVR().getString(R.string.tomorrow));
                    } else {
                        contentFragment.setTitle(provisional.getFormattedPublicationDate());
                    }
                    return contentFragment;
                }
                KioskContentFragment contentFragment = getKioskContentFragment(args);
                if (today.equals(fromDate)) {
                    contentFragment.setTitle(Application.getVR().getString(R.string.today));
                } else if (yesterday.equals(fromDate)) {
                    contentFragment.setTitle(Application.getVR().getString(R.string.yesterday));
                } else if (tomorrow.equals(fromDate)) {
                    contentFragment.setTitle(Application.getVR().getString(R.string.tomorrow));
                } else {
                    contentFragment.setTitle(provisional.getFormattedPublicationDate());
                }
                return contentFragment;
            }
        } else if (type == ADDITIONAL_TAB) {
            // Finds the Tab whose index equals this position. This only works because
            // buildTabLayout keeps Tab indices equal to real positions. When no tab matches,
            // control falls through to the exception below.
            for (int i = 0; i < mAdditionalTabs.size(); i++) {
                Tab tab = mAdditionalTabs.valueAt(i);
                if (tab.getIndex() == position) {
                    if (tab.isTitlePicker()) {
                        // Title-picker tabs get the related-only filter turned off and empty tag
                        // strings, whatever the tab config holds.
                        args = createKioskGridFragmentBundle(tab.getTitles(), tab.isArchive(), null, tab.isShowSectionsUnderCoverCard(), tab.getCount(), position, false, "", "", "");
                        KioskTitleFragment titleFragment = getKioskTitleFragment(args);
                        titleFragment.setTitle(tab.getTitle());
                        return titleFragment;
                    } else if (tab.isShowRss() || tab.isShowVideo()) {
                        // RSS and video tabs get the whole item lists with no date filtering and
                        // no provisional. Each list is copied into a new ArrayList before it goes
                        // into the bundle.
                        Bundle extraContent = new Bundle();
                        if (tab.isShowRss()) {
                            ArrayList<FullRSS> filteredItems = new ArrayList<FullRSS>(mListOfRssItems); // copy to be independent
                            extraContent.putSerializable("rss_items", filteredItems);
                        }
                        if (tab.isShowVideo()) {
                            ArrayList<YoutubeContentItem> filteredItems = new ArrayList<YoutubeContentItem>(mListOfYoutubeItems); // copy to be independent
                            extraContent.putSerializable("youtube_items", filteredItems);
                        }
                        extraContent.putInt("off_set_to_first_item", mOffsetToFirstItem);
                        extraContent.putInt("position", position);
                        return getKioskContentFragment(extraContent);
                    }
                    // The remaining additional tabs become grids that carry the tab's related-only
                    // flag and tag settings. They never carry a demo provisional.
                    args = createKioskGridFragmentBundle(tab.getTitles(), tab.isArchive(), null, tab.isShowSectionsUnderCoverCard(), tab.getCount(), position, tab.isRelatedOnly(), tab.getRelatedTags(), tab.getRelatedMatchTags(), tab.getRelatedTagsMode());
                    KioskGridFragment gridFragment = getKioskGridFragment(args);
                    gridFragment.setTitle(tab.getTitle());
                    return gridFragment;
                }
            }
        }
        throw new RuntimeException("No tab for type " + type + " on position " + position);
    }

    protected KioskContentFragment getKioskContentFragment(Bundle args) {
        // The adapter class name is added only when the config sets a non-empty
        // "content_adapter_class"; otherwise the fragment uses its own default.
        String adapterClass = mConfig.optString("content_adapter_class");
        if (!TextUtils.isEmpty(adapterClass)) {
            args.putString("extra_content_adapter_class", adapterClass);
        }
        return KioskContentFragment.newInstance(args);
    }

    protected KioskGridFragment getKioskGridFragment(Bundle args) {
        return KioskGridFragment.newInstance(args);
    }

    /**
     * Returns the title for the tab, depending on tab type and publication date
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same type dispatch as getItem. Unlike getItem, unknown types and
        // unmatched additional tabs fall back to the kiosk string instead of throwing.
        Integer type = mTabsLayout.get(position);
        if (type == REGION_TAB) {
            return mResources.getString(R.string.regions);
        } else if (type == ARCHIVE_TAB) {
            return mResources.getString(R.string.archive);
        } else if (type == PROVISIONAL_TAB) {
            if (mShowSimpleKiosk) {
                return mResources.getString(R.string.kiosk);
            }
            int i = getProvisionalIndexForPosition(position);
            String today = DateHelper.getTodayDate();
            String yesterday = DateHelper.getYesterdayDate();
            String tomorrow = DateHelper.getTomorrowDate();
            // The index comes from getProvisionalIndexForPosition, which is valid here because the
            // simple-kiosk case returned above and this position holds a PROVISIONAL_TAB.
            ProvisionalItem provisional = mProvisionals.get(i);
            String date = provisional.getPublicationDate();
            if (today.equals(date)) {
                return mResources.getString(R.string.today);
            }
            if (yesterday.equals(date)) {
                return mResources.getString(R.string.yesterday);
            }
            if (tomorrow.equals(date)) {
                return mResources.getString(R.string.tomorrow);
            }
            return provisional.getFormattedPublicationDate();
        } else if (type == ADDITIONAL_TAB) {
            for (int i = 0; i < mAdditionalTabs.size(); i++) {
                Tab tab = mAdditionalTabs.valueAt(i);
                if (tab.getIndex() == position) {
                    return tab.getTitle();
                }
            }
            return mResources.getString(R.string.kiosk);
        } else if (type == NARRATED_ARTICLES_TAB) {
            return mResources.getString(R.string.narrated_articles);
        } else if (type == AUDIO_UNIVERSE_TAB) {
            return mResources.getString(R.string.audio_universe);
        }
        return mResources.getString(R.string.kiosk);
    }

    /**
     * Returns sizes for region picker fragments depending on tablet or phone
     */
    @Override
    public float getPageWidth(int position) {
        // On tablets the region picker page at position 0 takes a third of the pager width; every
        // other page uses the superclass width.
        if (mRegionPickerEnable ? (position == 0 && Screen.isTablet()) : false) {
            return 0.33f;
        }
        return super.getPageWidth(position);
    }

    /**
     * Returns the provisional shown at a PROVISIONAL_TAB or ARCHIVE_TAB position by subtracting
     * every earlier page that is not a PROVISIONAL_TAB. Other types and negative positions give
     * -1. For example, in REGION, PROVISIONAL, NARRATED, PROVISIONAL the second provisional tab at
     * position 3 gives 3 - 2 = 1.
     */
    public int getProvisionalIndexForPosition(int position) {
        if (position >= 0 && (mTabsLayout.get(position) == PROVISIONAL_TAB || mTabsLayout.get(position) == ARCHIVE_TAB)) {
            int subtract = 0;
            for (int i = 0; i < position; i++) {
                if (!(mTabsLayout.get(i) == PROVISIONAL_TAB)) {
                    subtract++;
                }
            }
            return position - subtract;
        }
        return -1;
    }

    /**
     * Region tabs are added only when a region above 0 is stored for this kiosk id and a "regions"
     * entry has that id. They go first, so kiosk-wide tabs asking for the same index are pushed to
     * the next free slot.
     */
    protected void initAdditionalTabs() {
        mAdditionalTabs = new SparseArray<Tab>();
        int region = UserConfig.getRegion(mConfig.optString("id"));
        if (region > 0) {
            JSONArray regions = mConfig.optJSONArray("regions");
            if (regions != null) {
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject obj = regions.optJSONObject(i);
                    if (obj != null && region == obj.optInt("id")) {
                        addTabs(obj);
                    }
                }
            }
        }
        addTabs(mConfig);
    }

    @Override
    public void notifyNewKioskContentSelected() {
        // Neighbour pages are reset before the newly selected page is notified.
        updateSisterListPosition();
        // The cast expects the fragment to implement NotifyKioskContent; a null result, when
        // nothing is registered at that position, skips the notification.
        NotifyKioskContent newCurrentAdapter = ((NotifyKioskContent) getRegisteredFragment(mIndexOfCurrentKioskFeed));
        if (newCurrentAdapter != null) {
            newCurrentAdapter.notifyKioskFragmentSelected();
        }
        //if region picker is selected, animate header invisible
        if (mRegionPickerEnable) {
            // The header is hidden and the toolbar alpha animated only when position 0 really
            // holds the registered region picker fragment; every other page shows the header
            // views.
            if (mIndexOfCurrentKioskFeed == 0) {
                if (newCurrentAdapter instanceof RegionPickerFragment) {
                    mActivity.animateShowToolbarAlpha();
                    mActivity.animateHeaderViewsOnKioskSelection(false);
                }
            } else {
                mActivity.animateHeaderViewsOnKioskSelection(true);
            }
        } else {
            mActivity.animateHeaderViewsOnKioskSelection(true);
        }
    }

    @Override
    public void setIndexOfCurrentKioskFeed(int indexOfCurrentKioskFeed) {
        this.mIndexOfCurrentKioskFeed = indexOfCurrentKioskFeed;
        // The archive grid moves the audio overlay to sit above the sections button, and every
        // other page puts it back on the kiosk button. The index must be a valid layout position,
        // or get throws.
        if (mTabsLayout.get(indexOfCurrentKioskFeed) == ARCHIVE_TAB) {
            //move the audio overlay from kiosk fab button to position right above sections button
            mActivity.moveAudioOverlayFromFab();
        } else {
            //reset audio overlay position to kiosk fab button
            mActivity.resetAudioOverlayPosition();
        }
    }

    /**
     * Resets the pages on each side of the selected one. At position 0 with a region picker,
     * nothing is reset, not even the next page; without a picker only the next page is reset,
     * because there is no previous one.
     */
    public void updateSisterListPosition() {
        NotifyKioskContent nextPage = ((NotifyKioskContent) getRegisteredFragment((mIndexOfCurrentKioskFeed + 1)));
        if (mIndexOfCurrentKioskFeed == 0) {
            if (!mRegionPickerEnable) {
                if (nextPage != null) {
                    nextPage.notifyKioskFragmentReset();
                }
            }
        } else {
            NotifyKioskContent previousPage = ((NotifyKioskContent) getRegisteredFragment(mIndexOfCurrentKioskFeed - 1));
            if (previousPage != null) {
                previousPage.notifyKioskFragmentReset();
            }
            if (nextPage != null) {
                nextPage.notifyKioskFragmentReset();
            }
        }
    }

    @Override
    public List<ProvisionalItem> getProvisionals() {
        return mProvisionals;
    }

    /**
     * Variant for additional tabs that also carries the related-only flag and tag strings. Unlike
     * the other overload it adds no provisional lists, and the tag strings are always put, even
     * when empty.
     */
    protected Bundle createKioskGridFragmentBundle(String[] titles, boolean enableArchive, Provisional demoProvision, boolean showSectionsUnderCoverCard, int count, int position, boolean showRelated, String related_tags, String related_match_tags, String related_tags_mode) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvision);
        args.putBoolean("com.velrotor.areader.enable_archive", enableArchive);
        args.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection"));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", showSectionsUnderCoverCard);
        args.putBoolean("com.velrotor.areader.show_related", showRelated);
        if (count > 0) {
            args.putInt("com.velrotor.areader.initial_provisional_count", count);
        }
        args.putInt("extra_position", position);
        args.putInt("off_set_to_first_item", mOffsetToFirstItem);
        args.putString("related_tags", related_tags);
        args.putString("related_match_tags", related_match_tags);
        args.putString("related_tags_mode", related_tags_mode);
        return args;
    }

    @Override
    public int getCount() {
        return mTabsLayout.size();
    }

    protected KioskTitleFragment getKioskTitleFragment(Bundle args) {
        return KioskTitleFragment.newInstance(args);
    }
}
