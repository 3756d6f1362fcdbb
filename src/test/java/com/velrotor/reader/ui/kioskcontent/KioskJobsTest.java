package com.velrotor.reader.ui.kioskcontent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvelia.wype.KioskLaunch;
import com.ixvelia.wype.ui.kiosk.brand.IxveliaBrandKioskActivity;
import com.ixvelia.wype.ui.kiosk.frontpage.IxveliaFrontpageKioskFragment;
import com.ixvelia.wype.ui.welcomescreen.WelcomeScreenKioskActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import stubs.content.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kiosk's jobs from the launcher on, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest {

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        KioskLaunch.resetComponents();
        KioskLaunch.pointAt(server);
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        KioskLaunch.visibleTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static IKioskContentFragment contentTab(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof IKioskContentFragment && ((IKioskContentFragment) f).getProvisional() != null && f.isResumed()) {
                return (IKioskContentFragment) f;
            }
        }
        return null;
    }

    private static Intent kiosk(Class<?> type, String navDrawerItem) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, navDrawerItem);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            KioskLaunch.visibleTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    // Jobs 6, 30, 38: the launcher hands on to the brand's front page: the newest cover of each
    // title, the onboarding page and each pull message once; a title's cover opens the brand kiosk
    // of that title.
    @Test
    public void launcherShowsFrontPageOfTitlesAndOnboardingOnce() throws Exception {
        FragmentActivity activity = (FragmentActivity) KioskLaunch.start(KioskLaunch.launcherIntent()).get();
        assertEquals(WelcomeScreenKioskActivity.class, activity.getClass());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("welcome_screen"));
        KioskLaunch.settle(10000, () -> dialogTexts().contains("Welcome to the kiosk."));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Welcome to the kiosk."));
        KioskTitleFragment titles = fragment(activity, IxveliaFrontpageKioskFragment.class);
        KioskLaunch.settle(10000, () -> titles.mProvisionals.size() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_overlay).getVisibility());

        Set<String> opened = new HashSet<>();
        for (int i = 0; i < titles.mRecyclerView.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = titles.mRecyclerView.findViewHolderForAdapterPosition(i);
            View cover = holder != null ? holder.itemView.findViewById(R.id.m1) : null;
            if (cover != null) {
                cover.performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(IxveliaBrandKioskActivity.class.getName(), next.getComponent().getClassName());
                opened.add(next.getStringArrayExtra("extra_titles")[0]);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("northpost/1", "valleytimes/1", "freesheet/1")), opened);

        FragmentActivity again = (FragmentActivity) KioskLaunch.start(KioskLaunch.launcherIntent()).get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("welcome_screen"));
        KioskLaunch.settle(10000, () -> dialogTexts().contains("Archive search now covers all titles."));
        assertEquals(1, Collections.frequency(dialogTexts(), "Welcome to the kiosk."));
    }

    // Jobs 1, 10: the drawer's tabbed kiosk with regions: region tab, a tab per issue from today back,
    // the archive; the issue tab lists its sections.
    @Test
    public void tabbedKioskShowsIssueTabsAndTeasers() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_regions")).setup().get();
        ViewPager pager = activity.findViewById(R.id.kiosk_view_pager);
        KioskLaunch.settle(10000, () -> pager.getAdapter() != null && contentTab(activity) != null);

        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        assertEquals("Regions", tabs.get(0));
        assertEquals("Today", tabs.get(1));
        assertTrue(tabs.toString(), tabs.contains("Archive"));
        // the region tab, one tab per issue (the kiosk's count of 4), the archive
        assertTrue(tabs.toString(), tabs.size() >= 6);

        KioskContentFragment today = (KioskContentFragment) contentTab(activity);
        KioskLaunch.settle(10000, () -> today.mAdapter != null);
        assertTrue(today.mAdapter.getCategories().toString(), today.mAdapter.getCategories().contains("Front"));
    }

    // Job 2: when the shown issue's teasers have a newer version than the stored ones, the kiosk
    // offers a refresh.
    @Test
    public void newerTeaserVersionOffersRefresh() throws Exception {
        FragmentActivity first = Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_regions")).setup().get();
        KioskLaunch.settle(10000, () -> contentTab(first) != null);
        ProvisionalKt.ProvisionalItem issue = contentTab(first).getProvisional();
        KioskLaunch.settle(3000, () -> false);

        server.setContentVersion(issue.getCustomer(), issue.getCatalog(), 9);
        Activity again = Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_regions")).setup().get();
        KioskLaunch.settle(15000, () -> texts(again).contains("Update"));
        assertTrue(texts(again).toString(), texts(again).contains("Update"));
    }

    // Job 11: picking another region reloads the tabs with that region's titles.
    @Test
    public void regionPickReloadsTitles() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_regions")).setup().get();
        KioskLaunch.settle(10000, () -> contentTab(activity) != null);
        assertEquals("northpost", contentTab(activity).getProvisional().getCustomer());

        ((KioskActivity) activity).newRegionSelected(2, "Valley");
        KioskLaunch.settle(10000, () -> contentTab(activity) != null && "valleytimes".equals(contentTab(activity).getProvisional().getCustomer()));
        assertEquals(2, UserConfig.getSelectedRegionId("nav_drawer_item_regions"));
        assertEquals("valleytimes", contentTab(activity).getProvisional().getCustomer());
    }

    // Jobs 3, 4: a title's grid shows its newest issues, loads more when scrolled to the end and
    // jumps to the issues before a picked date.
    @Test
    public void gridLoadsMoreOnScrollAndJumpsToDate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class)
                .putExtra(GridActivity.EXTRA_TITLE, "North Post").putExtra(GridActivity.EXTRA_TITLES, new String[]{"northpost/1"});
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        KioskGridFragment grid = fragment(activity, KioskGridFragment.class);
        KioskLaunch.settle(10000, () -> grid.mProvisionals.size() > 0);
        KioskLaunch.settle(2000, () -> false);
        int first = grid.mProvisionals.size();

        // the reader scrolls down a screen at a time until the grid asks for more
        KioskLaunch.settle(10000, () -> {
            if (grid.mAdapter.mIsLoading || grid.mProvisionals.size() > first) {
                return true;
            }
            grid.mRecyclerView.scrollBy(0, grid.mRecyclerView.getHeight());
            return false;
        });
        KioskLaunch.settle(10000, () -> grid.mProvisionals.size() > first);
        assertEquals(first + 14, grid.mProvisionals.size());

        Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
        picked.add(Calendar.DAY_OF_YEAR, -20);
        grid.findProvisionalOnTheSelectedDate(picked, true);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        String pickedDay = day.format(picked.getTime());
        // The list now starts at the picked date (older pages may load after it, as the short list leaves the grid's end in view).
        KioskLaunch.settle(10000, () -> grid.mProvisionals.get(0).getPublicationDate().compareTo(pickedDay) <= 0);
        String newest = grid.mProvisionals.get(0).getPublicationDate();
        assertTrue(newest + " after " + pickedDay, newest.compareTo(pickedDay) <= 0);
    }

    // Rule of job 3: a grid without issues shows the empty-state watermark.
    @Test
    public void emptyGridShowsWatermark() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class)
                .putExtra(GridActivity.EXTRA_TITLES, new String[]{"nosuchpaper/9"});
        Activity activity = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        View watermark = activity.findViewById(R.id.watermark_overlay);
        KioskLaunch.settle(10000, () -> watermark.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        assertTrue(texts(activity).contains("There are no issues to show right now."));
    }

    // Job 5: the title kiosk shows each title's newest issue in the configured order; a tap opens
    // the title's grid.
    @Test
    public void titleKioskOpensGridOfTappedTitle() throws Exception {
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_titles")).setup().get();
        KioskLaunch.settle(500, () -> false);
        KioskTitleFragment titles = fragment(activity, KioskTitleFragment.class);
        assertNotNull(titles);
        KioskLaunch.settle(10000, () -> titles.mProvisionals.size() == 3);
        assertEquals("northpost", titles.mProvisionals.get(0).getCustomer());
        assertEquals("freesheet", titles.mProvisionals.get(2).getCustomer());

        titles.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.m1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("northpost/1", next.getStringArrayExtra("extra_titles")[0]);
    }

    // Rule of job 1: offline, the kiosk hands on to the library with the offline message.
    @Test
    public void offlineOpensLibrary() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(WelcomeScreenKioskActivity.class,
                kiosk(WelcomeScreenKioskActivity.class, "nav_drawer_item_start")).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velrotor.reader.ui.LibraryActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
