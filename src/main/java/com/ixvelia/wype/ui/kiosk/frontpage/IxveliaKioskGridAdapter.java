/*
 * Lays out the front-page grid and, on the start screen, adds a full-width pager row for the
 * user's owned books and magazines. The constructor moves book provisionals (customers in the
 * owned map or the book_titles resource) out of the grid list and decides whether the pager row is
 * shown. That row sits at position mSpanCount, so getItemCount, getItemViewType, getFrontPageType
 * and onBindViewHolder all shift by one when it is present. onCreateViewHolder builds the pager
 * from both the grid provisionals and the removed books.
 */
package com.ixvelia.wype.ui.kiosk.frontpage;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvelia.wype.R;
import com.ixvelia.wype.ui.kiosk.frontpage.viewpager.IxveliaFrontPageViewpagerAdapter;
import com.ixvelia.wype.ui.kiosk.frontpage.viewpager.ViewPagerCardHolder;
import com.google.android.material.tabs.TabLayout;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.ui.kioskcontent.DemoCardHelper;
import com.velrotor.reader.ui.kioskcontent.DemoCardViewHolder;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder;
import com.velrotor.reader.ui.kioskcontent.KioskGridAdapter;
import com.velrotor.reader.ui.kioskcontent.LoadingMoreViewHolder;
import com.velrotor.reader.ui.kioskcontent.SectionsCardHelper;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class IxveliaKioskGridAdapter extends KioskGridAdapter {

    /**
     * View type of the owned-titles pager row, which the fragment's span lookup makes full width.
     */
    public static final int OWNED_TITLES = 6;
    /**
     * The same map object the fragment fills and updates; its keys are the customers of owned
     * books.
     */
    HashMap<String, Integer> mOwnedBooksHash;
    /**
     * True only on the start navigation item for a logged-in user with a book or magazine list.
     * When true it adds one position to the grid.
     */
    boolean shouldMakeOwnedTitles;
    ArrayList<String> ownedTitles;
    JSONObject mConfig;
    /**
     * Provisionals moved out of the grid in the constructor; they are passed only to the pager
     * adapter.
     */
    ArrayList<ProvisionalKt.ProvisionalItem> listOfBookProvisionals;
    /**
     * Entries of magasin_list. Stays null when that preference is empty, "all" or "null", or when
     * the constructor returns early.
     */
    String[] ownedMagazines;

    public IxveliaKioskGridAdapter(BaseActivity activity, ArrayList<ProvisionalKt.ProvisionalItem> listOfProvisionals, ProvisionalKt.ProvisionalItem demoProvisional, boolean isSectionsUnderCoverCard, boolean archiveEnabled,HashMap<String, Integer> ownedBooksHash) {
        super(activity, listOfProvisionals, demoProvisional, isSectionsUnderCoverCard, archiveEnabled);

        mOwnedBooksHash = ownedBooksHash;
        ownedTitles = new ArrayList<>();
        listOfBookProvisionals = new ArrayList<>();
        mConfig = AppConfig.getInstance().getNavigationItem().getJsonConfig();



        for (ProvisionalKt.ProvisionalItem provisional : mListOfProvisionals) {
            // A provisional counts as a book when its customer is owned or is listed in
            // book_titles. It is then marked fromTitles and removed from mListOfProvisionals, so
            // no grid cell shows it.
            if (mOwnedBooksHash.containsKey(provisional.getCustomer()) || Arrays.asList(mResources.getStringArray(R.array.book_titles)).contains(provisional.getCustomer())) {
                provisional.setFromTitles(true);
                listOfBookProvisionals.add(provisional);
            }
        }
        if (listOfBookProvisionals.size() > 0)
            mListOfProvisionals.removeAll(listOfBookProvisionals);


        shouldMakeOwnedTitles = false;
        // The pager row is considered only for the nav_drawer_item_start navigation item. For any
        // other item, and for logged-out users, shouldMakeOwnedTitles stays false.
        if (mConfig.optString("id").equals("nav_drawer_item_start")) {

            UserPreferences userPreferences = UserPreferences.Companion.getInstance();
            if (!userPreferences.isLoggedIn())
                return;

            if (!TextUtils.isEmpty(userPreferences.getString("book_list")) && !userPreferences.getString("book_list").equals("null")) {
                // ownedTitles becomes the owned book customers followed by the magazine ids. For
                // example, {a=3} with "m1,m2" gives [a, m1, m2].
                ownedTitles.addAll(mOwnedBooksHash.keySet());
                shouldMakeOwnedTitles = true;
            }
            if (!TextUtils.isEmpty(userPreferences.getString("magasin_list")) && !userPreferences.getString("magasin_list").equals("all") && !userPreferences.getString("magasin_list").equals("null")) {
                ownedTitles.addAll(Arrays.asList(userPreferences.getString("magasin_list").split(",")));
                ownedMagazines = userPreferences.getString("magasin_list").split(",");
                shouldMakeOwnedTitles = true;
            }
        }
    }

    /**
     * Picks the pager heading from the owned counts. Books alone use the plural text for more than
     * one book, magazines alone use the plural for more than one magazine, and both together use
     * the mixed text. With no magazines and zero or one book, the singular book text is used.
     */
    private void setOwnedViewpagerTitle(View indicatorLayout) {

        TextView titleTextView = indicatorLayout.findViewById(R.id.frontpage_viewpager_title_textview);
        if (ownedMagazines == null) {
            if (mOwnedBooksHash.size() > 1)
                titleTextView.setText(R.string.frontpage_viewpager_title_book);
            else
                titleTextView.setText(R.string.frontpage_viewpager_title_book_singular);
        } else if (mOwnedBooksHash.size() == 0) {
            if (ownedMagazines.length > 1)
                titleTextView.setText(R.string.frontpage_viewpager_title_magasin);
            else
                titleTextView.setText(R.string.frontpage_viewpager_title_magasin_singular);
        } else {
            titleTextView.setText(R.string.frontpage_viewpager_title_mixed);

        }
    }

    @Override
    protected int getFrontPageType(int position) {
        // Removes the owned-titles row from the position before mapping it to a provisional, as
        // binding in onBindViewHolder does.
        position -= shouldMakeOwnedTitles ? 1 : 0;
        ProvisionalKt.ProvisionalItem provisional = mListOfProvisionals.get(getIndexOfProvisional(position));

        if (provisional.isFromTitles()) return TITLE;
        return mIsSectionsUnderCoverCard && provisional.getFrontPages().size() > 1 ? FRONT_PAGE_WITH_SECTIONS : FRONT_PAGE;
    }

    @Override
    public int getItemCount() {
        // Example: 5 grid items, mSpanCount 2, archive on, a demo and the pager row give 5 + 2 + 1
        // + 1 + 1 = 10 positions.
        return mListOfProvisionals.size() + (mSpanCount) + ((mArchiveEnabled) ? 1 : 0) + ((mDemoProvisional != null) ? 1 : 0) + (shouldMakeOwnedTitles ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The owned-titles row sits right after the first mSpanCount positions. If it is shown,
        // the demo check at mSpanCount + 1 follows it; with neither the row nor issues, the demo
        // card sits at mSpanCount.
        if (position == mSpanCount && shouldMakeOwnedTitles) {
            return OWNED_TITLES;
        } else if (mDemoProvisional != null && position == mSpanCount + (shouldMakeOwnedTitles ? 1 : Math.min(1, mListOfProvisionals.size()))) {
            // With mSpanCount 2, the demo sits at 3 when the pager is shown or at least one item
            // exists, and at 2 when neither is true.
            return DEMO_CARD_VIEW;
        } else if (mArchiveEnabled && position >= getItemCount() - 1) {
            return LOADING_CONTENT;
        } else {
            // Every other position is a provisional card, and getFrontPageType removes the pager
            // offset itself.
            return getFrontPageType(position);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // OWNED_TITLES has no case here, so binding does nothing for it; its pager is fully built
        // in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case FRONT_PAGE:
            case TITLE:
                // The pager offset is removed before mapping to a provisional, as getFrontPageType
                // does, so the card's type and its bound item come from the same list index.
                ProvisionalKt.ProvisionalItem provisional = mListOfProvisionals.get(getIndexOfProvisional(position - (shouldMakeOwnedTitles ? 1 : 0)));
                new IxveliaFrontPageCardHelper(mActivity, provisional).setupCardView((FrontPageCardViewHolder) holder, false);
                break;
            case LOADING_CONTENT:
                ((LoadingMoreViewHolder) holder).loadingView.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
                break;
            case DEMO_CARD_VIEW:
                new DemoCardHelper(mActivity).bind((DemoCardViewHolder) holder, this, mDemoProvisional);
                break;
            case FRONT_PAGE_WITH_SECTIONS:
                ProvisionalKt.ProvisionalItem provisional2 = mListOfProvisionals.get(getIndexOfProvisional(position - (shouldMakeOwnedTitles ? 1 : 0)));
                // Cards with sections use the base FrontPageCardHelper plus the sections list,
                // while plain and title cards use the Ixvelia helper.
                new FrontPageCardHelper(mActivity, provisional2).setupCardView((FrontPageCardViewHolder) holder, false);
                new SectionsCardHelper(mActivity, provisional2).bindRecycler((FrontPageCardViewHolder) holder);
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case FRONT_PAGE:
                view = layoutInflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_only, parent, false);
                return new FrontPageCardViewHolder(view);
            case DEMO_CARD_VIEW:
                view = layoutInflater.inflate(R.layout.demo_issue_card, parent, false);
                return new DemoCardViewHolder(view);
            case FRONT_PAGE_WITH_SECTIONS:
                view = layoutInflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_and_sections, parent, false);
                return new FrontPageCardViewHolder(view);
            case TITLE:
                view = layoutInflater.inflate(R.layout.ixvelia_kiosk_frontpage_title, parent, false);
                return new FrontPageCardViewHolder(view);
            // Any unmatched type, including LOADING_CONTENT, gets the loading-more footer. Switch
            // cases match by value, so the OWNED_TITLES case placed after default is still
            // reached.
            default:
                view = layoutInflater.inflate(R.layout.kiosk_loading_more_item, parent, false);
                return new LoadingMoreViewHolder(view);
            case OWNED_TITLES:
                view = layoutInflater.inflate(R.layout.ixvelia_frontpage_with_viewpager, parent, false);
                ViewPager viewPager = view.findViewById(R.id.frontpage_pager);
                // The pager receives every provisional: the remaining grid items followed by the
                // books moved out in the constructor.
                ArrayList<Object> entities = new ArrayList<>(mListOfProvisionals);
                if (listOfBookProvisionals.size() > 0)
                    entities.addAll(listOfBookProvisionals);
                IxveliaFrontPageViewpagerAdapter viewpagerAdapter = new IxveliaFrontPageViewpagerAdapter(parent.getContext(), ownedTitles, (ArrayList) entities, mActivity, Screen.isLandscape());
                viewPager.setAdapter(viewpagerAdapter);
                // With a single owned title there is nothing to page through, so no tab indicator
                // is attached.
                if (ownedTitles.size() > 1) {
                    TabLayout indicator = view.findViewById(R.id.placement_indicator_layout);
                    indicator.setupWithViewPager(viewPager, true);
                }

                setOwnedViewpagerTitle(view);
                return new ViewPagerCardHolder(view);
        }
    }
}
