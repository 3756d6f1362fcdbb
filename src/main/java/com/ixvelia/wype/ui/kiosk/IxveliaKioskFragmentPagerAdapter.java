/*
 * Builds and serves the kiosk's tab list for a view pager. buildTabLayout fills mTabsLayout with
 * tab-type codes, and getItem and getPageTitle read that list by pager position to pick a fragment
 * and a title. Archive tabs get a brand grid fragment built from the provisionals before them, and
 * other tab types go to the base adapter. Additional tabs share one type code, so their titles
 * rely on the positions written back onto each Tab during the build. The factory overrides supply
 * the brand's content, grid and front page fragments.
 */
package com.ixvelia.wype.ui.kiosk;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixvelia.wype.R;
import com.ixvelia.wype.ui.kiosk.brand.IxveliaBrandKioskFragment;
import com.ixvelia.wype.ui.kiosk.brand.IxveliaBrandKioskGridFragment;
import com.ixvelia.wype.ui.kiosk.frontpage.IxveliaFrontpageKioskFragment;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.config.Tab;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;

import java.util.ArrayList;

public class IxveliaKioskFragmentPagerAdapter extends KioskFragmentPagerAdapter {

    // Tab types: 0 region picker, 1 recent, 2 additional tab, 3 archive, 4 narrated articles, 5 audio universe
    @Override
    protected void buildTabLayout() {
        mTabsLayout = new ArrayList<>();
        // The phone count is the default. Tablets take the tablet count only when there are
        // teasers, a simple kiosk forces one tab, and the result is capped at the number of
        // provisionals. For example, a tablet with teasers, a tablet count of 4 and 3 provisionals
        // ends at 3 tabs.
        int numberOfTabs = Application.getVR().getInteger(R.integer.number_of_tabs_on_phone);
        int tabletNumberOfTabs = mHasTeasers ? Application.getVR().getInteger(R.integer.number_of_tabs_on_tablet)
                : Application.getVR().getInteger(R.integer.number_of_tabs_on_phone);
        if (mShowSimpleKiosk) {
            numberOfTabs = 1;
        } else if (Screen.isTablet()) {
            numberOfTabs = tabletNumberOfTabs;
        }
        int provisionalCount = mProvisionals.size();
        if (numberOfTabs > provisionalCount) {
            numberOfTabs = provisionalCount;
        }

        if (mRegionPickerEnable) {
            mTabsLayout.add(REGION_TAB);
        }
        if (mShowSimpleKiosk) {
            mTabsLayout.add(PROVISIONAL_TAB);
        } else {
            // With 3 tabs and 5 provisionals this yields recent, recent, archive. One provisional
            // yields a single recent tab, and zero provisionals adds nothing because the count was
            // capped to 0.
            for (int i = 0; i < numberOfTabs; i++) {
                // The last tab becomes the archive unless there is only a single provisional
                if (i >= numberOfTabs - 1 && provisionalCount != 1) {
                    mTabsLayout.add(ARCHIVE_TAB);
                } else {
                    mTabsLayout.add(PROVISIONAL_TAB);
                }
            }
        }
        if (mShowNarratedArticleTab && provisionalCount > 0) {
            // Narrated tab goes right after the first content tab, shifted by one when the region
            // picker occupies index 0; it reads the first provisional, so it needs one.
            int narratedTabIndex = mRegionPickerEnable ? 2 : 1;
            mTabsLayout.add(narratedTabIndex, NARRATED_ARTICLES_TAB);
        }
        // Each additional tab is inserted at its configured position when that index already
        // exists, shifting later tabs right. Otherwise it is appended and its position is
        // rewritten to the index it took, which getPageTitle later matches; with 3 tabs, a
        // position of 7 becomes 3. ArrayList.add always returns true, so the else branch always
        // appends.
        if (mAdditionalTabs != null) {
            for (int i = 0; i < mAdditionalTabs.size(); i++) {
                Tab tab = mAdditionalTabs.valueAt(i);
                if (tab.getPosition() < mTabsLayout.size()) {
                    mTabsLayout.add(tab.getPosition(), ADDITIONAL_TAB);
                } else if (mTabsLayout.add(ADDITIONAL_TAB)) {
                    tab.setPosition(mTabsLayout.size() - 1);
                }
            }
        }
        // Added after the additional tabs, so when enabled the audio tab is the last one.
        if (mShowAudioUniverseTab) {
            mTabsLayout.add(AUDIO_UNIVERSE_TAB);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (mTabsLayout.get(position) == ARCHIVE_TAB) {
            ArrayList<ProvisionalKt.ProvisionalItem> previousProvisionals = new ArrayList<>();
            // Only provisionals before the index the base maps this position to are collected; an
            // index outside the list leaves the list empty.
            int provisionalIndexForPosition = getProvisionalIndexForPosition(position);
            if (provisionalIndexForPosition >= 0 && provisionalIndexForPosition < mProvisionals.size()) {
                for (int i = 0; i < provisionalIndexForPosition; i++) {
                    previousProvisionals.add(mProvisionals.get(i));
                }
            }
            // The demo issue is offered only when three things hold. The pager holds a single tab
            // besides an optional region picker, the config's demo_issue flag (the resource
            // default when the key is absent) is true, and the demo catalog has not been
            // downloaded yet.
            boolean showDemoIssue = getCount() == (mRegionPickerEnable ? 2 : 1)
                    && mConfig.optBoolean("demo_issue", mResources.getBoolean(R.bool.demo_issue))
                    && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false);
            // Reading the first provisional is reached only with at least two provisionals.
            // buildTabLayout adds an archive tab only when the provisional count is not 1, and a
            // count of 0 produces no content tabs.
            return getKioskGridFragment(createKioskGridFragmentBundle(new String[]{mProvisionals.get(0).getCustomer()
                    + "/" + mProvisionals.get(0).getFolderId()}, mProvisionals, previousProvisionals,
                    mConfig.optBoolean("archive", mResources.getBoolean(R.bool.archive)),
                    showDemoIssue ? mDemoProvisional : null,
                    mIsSectionsUnderCoverCard, -1, position));
        }
        // Every other tab type is built by the base adapter.
        return super.getItem(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Integer tabType = mTabsLayout.get(position);
        if (tabType == REGION_TAB) {
            return mResources.getString(R.string.toregion);
        }
        if (tabType == ARCHIVE_TAB) {
            return mResources.getString(R.string.archive_title);
        }
        if (tabType == PROVISIONAL_TAB) {
            if (mShowSimpleKiosk) {
                return mResources.getString(R.string.defaultPublicationsTerm);
            }
            return mResources.getString(R.string.recent);
        }
        // Additional tabs are told apart only by the position stored on each Tab, so this depends
        // on buildTabLayout having set those positions. No match falls back to the default
        // publications term.
        if (tabType == ADDITIONAL_TAB) {
            for (int i = 0; i < mAdditionalTabs.size(); i++) {
                Tab tab = mAdditionalTabs.valueAt(i);
                if (tab.getPosition() == position) {
                    return tab.getTitle();
                }
            }
            return mResources.getString(R.string.defaultPublicationsTerm);
        }
        if (tabType == NARRATED_ARTICLES_TAB) {
            return mResources.getString(R.string.narrated_article_kiosk_tab_title);
        }
        if (tabType == AUDIO_UNIVERSE_TAB) {
            return mResources.getString(R.string.audio_universe_kiosk_tab_title);
        }
        return mResources.getString(R.string.defaultPublicationsTerm);
    }

    public IxveliaKioskFragmentPagerAdapter(FragmentManager fragmentManager,
            KioskActivity.KioskFragmentPagerAdapterArguments arguments, KioskActivity activity) {
        super(fragmentManager, arguments, activity);
    }

    /**
     * Returns the brand content fragment in place of the base type; the grid factory below is also
     * what getItem uses for archive tabs.
     */
    @Override
    protected KioskContentFragment getKioskContentFragment(Bundle bundle) {
        return IxveliaBrandKioskFragment.newInstance(bundle);
    }

    @Override
    protected KioskGridFragment getKioskGridFragment(Bundle bundle) {
        return IxveliaBrandKioskGridFragment.newInstance(bundle);
    }

    @Override
    protected KioskTitleFragment getKioskTitleFragment(Bundle bundle) {
        return IxveliaFrontpageKioskFragment.newInstance(bundle);
    }
}
