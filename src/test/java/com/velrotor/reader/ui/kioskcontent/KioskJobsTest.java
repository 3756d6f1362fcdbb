/*
 * Robolectric tests drive the kiosk screens end to end against one ContentServer that is started
 * once for the class and stopped after all tests. Before each test, the KioskLaunch components are
 * reset and pointed at that server, so no test inherits wiring from another. Each test builds or
 * launches an activity and polls with KioskLaunch.settle until asynchronous loading produces a
 * visible condition, then asserts. The static helpers find fragments in the support fragment
 * manager, collect visible texts from the activity window or from shown dialogs, and measure view
 * edges in window coordinates. Several tests read package-visible fragment fields such as
 * mProvisionals, mRecyclerView and mAdapter directly.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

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
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
        // The app learns this server's address only through KioskLaunch.pointAt in pointAtServer,
        // never from a fixed port.
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // unreachableServerStopsTheKioskSpinners starts and stops a separate server, so this
        // shared one stays up until every test has run.
        server.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        // Resetting before pointing gives each test fresh components aimed at the shared server,
        // even after a test aimed them at a server it later stopped.
        KioskLaunch.resetComponents();
        KioskLaunch.pointAt(server);
    }

    /**
     * Covers only the activity's own window; dialogs have separate windows, so dialogTexts
     * collects their texts instead.
     */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        KioskLaunch.visibleTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Returns the first fragment that implements IKioskContentFragment, already has a provisional
     * item and is resumed. Created but unresumed fragments are skipped. It returns null until the
     * pager has produced such a fragment, which is why callers poll it inside settle conditions.
     */
    private static IKioskContentFragment contentTab(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof IKioskContentFragment && ((IKioskContentFragment) f).getProvisional() != null && f.isResumed()) {
                return (IKioskContentFragment) f;
            }
        }
        return null;
    }

    /** The view's top edge and bottom edge in the window. */
    static int top(View view) {
        // Window coordinates rather than parent-relative ones let a card inside a RecyclerView be
        // compared with a header that sits outside it.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    static int bottom(View view) {
        // For example, a header at y 0 that is 120 px tall gives 120; a card whose top is at 120
        // still passes the tests' >= check.
        return top(view) + view.getHeight();
    }

    /**
     * Builds an explicit intent for the given activity class with the drawer item id; these tests
     * pass "nav_drawer_item_regions", "nav_drawer_item_titles" or "nav_drawer_item_start".
     */
    private static Intent kiosk(Class<?> type, String navDrawerItem) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, navDrawerItem);
    }

    /**
     * Matches subclasses too, so asking for IxveliaFrontpageKioskFragment can yield a
     * KioskTitleFragment subtype. Unlike contentTab, it checks no lifecycle state and returns null
     * when nothing matches yet.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * ShadowDialog keeps every dialog shown during the current test, including earlier ones, so
     * the texts of all of them accumulate in one list.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            KioskLaunch.visibleTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    // The launcher hands on to the brand's front page: the newest cover of each
    // title, the onboarding page and each pull message once; a title's cover opens the brand kiosk
    // of that title.
    @Test
    public void launcherShowsFrontPageOfTitlesAndOnboardingOnce() throws Exception {
        // The result is cast to FragmentActivity so its fragments can be inspected; the next line
        // checks that it really is the welcome screen activity.
        FragmentActivity activity = (FragmentActivity) KioskLaunch.start(KioskLaunch.launcherIntent()).get();
        assertEquals(WelcomeScreenKioskActivity.class, activity.getClass());
        // The "welcome_screen" fragment is present on the first launch; the check after the second
        // launch expects it to be absent.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("welcome_screen"));
        // settle polls for up to 10000 ms. The assertion after it repeats the check with the
        // collected dialog texts as its message, so a failed wait shows what was shown instead.
        KioskLaunch.settle(10000, () -> dialogTexts().contains("Welcome to the kiosk."));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Welcome to the kiosk."));
        // The front page fragment is held as a KioskTitleFragment, which gives access to its
        // mProvisionals and mRecyclerView fields.
        KioskTitleFragment titles = fragment(activity, IxveliaFrontpageKioskFragment.class);
        // The wait is for three items, one for each of the three title ids expected in the set
        // check below.
        KioskLaunch.settle(10000, () -> titles.mProvisionals.size() == 3);
        // A hidden watermark means the list is not in its empty state; emptyGridShowsWatermark
        // asserts the opposite case.
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_overlay).getVisibility());

        Set<String> opened = new HashSet<>();
        // Only rows that have been laid out have holders; findViewHolderForAdapterPosition returns
        // null for the others. The set check therefore also requires all three rows to be on
        // screen.
        for (int i = 0; i < titles.mRecyclerView.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = titles.mRecyclerView.findViewHolderForAdapterPosition(i);
            View cover = holder != null ? holder.itemView.findViewById(R.id.m1) : null;
            if (cover != null) {
                cover.performClick();
                // getNextStartedActivity removes the recorded intent, so each click is matched
                // with exactly the intent it started.
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(IxveliaBrandKioskActivity.class.getName(), next.getComponent().getClassName());
                // Only the first entry of "extra_titles" is recorded.
                opened.add(next.getStringArrayExtra("extra_titles")[0]);
            }
        }
        // Comparing sets ignores row order, but each of the three title ids must have been opened.
        assertEquals(new HashSet<>(Arrays.asList("northpost/1", "valleytimes/1", "freesheet/1")), opened);

        // A second launch in the same test, so any state the first launch stored still applies.
        FragmentActivity again = (FragmentActivity) KioskLaunch.start(KioskLaunch.launcherIntent()).get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("welcome_screen"));
        // Waiting for the pull message makes sure the second launch's dialogs are up before they
        // are counted.
        KioskLaunch.settle(10000, () -> dialogTexts().contains("Archive search now covers all titles."));
        // getShownDialogs still holds the dialogs from both launches, so a count of one means the
        // welcome message did not come back on the second launch.
        assertEquals(1, Collections.frequency(dialogTexts(), "Welcome to the kiosk."));
    }

    // The drawer's tabbed kiosk with regions: region tab, a tab per issue from today back,
    // the archive; the issue tab lists its sections.
    @Test
    public void tabbedKioskShowsIssueTabsAndTeasers() throws Exception {
        // setup() takes the activity through create, start and resume, so the pager exists right
        // away, though its adapter may come later.
        FragmentActivity activity = Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_regions")).setup().get();
        ViewPager pager = activity.findViewById(R.id.kiosk_view_pager);
        // The adapter and the content tab both arrive asynchronously, so both are polled.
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

        // Cast to the concrete KioskContentFragment to reach mAdapter and mRecyclerView.
        KioskContentFragment today = (KioskContentFragment) contentTab(activity);
        // The list has children only after the adapter has bound and laid out at least one card.
        KioskLaunch.settle(10000, () -> today.mAdapter != null && today.mRecyclerView.getChildCount() > 0);
        assertTrue(today.mAdapter.getCategories().toString(), today.mAdapter.getCategories().contains("Front"));
        // the first card starts below the kiosk header, and so does the archive's first cover
        assertTrue(top(today.mRecyclerView.getChildAt(0)) >= bottom(activity.findViewById(R.id.header_container)));
        // The index comes from the collected tab titles, so the test does not depend on how many
        // issue tabs there are.
        pager.setCurrentItem(tabs.indexOf("Archive"));
        KioskLaunch.settle(10000, () -> archiveTab(activity) != null && archiveTab(activity).mRecyclerView.getChildCount() > 0);
        // The archive check measures the m1 view inside the first row, not the row itself.
        assertTrue(top(archiveTab(activity).mRecyclerView.getChildAt(0).findViewById(R.id.m1)) >= bottom(activity.findViewById(R.id.header_container)));
    }

    /**
     * Returns the first resumed KioskGridFragment, or null until the pager has brought the archive
     * page up.
     */
    private static KioskGridFragment archiveTab(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof KioskGridFragment && f.isResumed()) {
                return (KioskGridFragment) f;
            }
        }
        return null;
    }

    // When the reader comes back to the kiosk and the shown issue's teasers have a newer
    // version than the stored ones, the kiosk offers a refresh.
    @Test
    public void newerTeaserVersionOffersRefresh() throws Exception {
        // The controller is kept so the lifecycle can be driven again later in the test.
        ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_regions")).setup();
        FragmentActivity kiosk = controller.get();
        KioskLaunch.settle(10000, () -> contentTab(kiosk) != null);
        ProvisionalKt.ProvisionalItem issue = contentTab(kiosk).getProvisional();
        // A condition that is never true makes settle run for the full 3000 ms, so the first load
        // finishes before the server's version changes.
        KioskLaunch.settle(3000, () -> false);

        // Because the version changes only after the first load, the stored teasers keep the
        // earlier version and differ from the server's when the reader returns.
        server.setContentVersion(issue.getCustomer(), issue.getCatalog(), 9);
        // Pause, stop, restart, start and resume imitate the reader leaving the kiosk and coming
        // back; the refresh offer is expected only after this return.
        controller.pause().stop().restart().start().resume();
        // "Update" is looked for in the activity window, not among the dialogs.
        KioskLaunch.settle(15000, () -> texts(kiosk).contains("Update"));
        assertTrue(texts(kiosk).toString(), texts(kiosk).contains("Update"));
    }

    // On the region tab, whose rows start below the kiosk header, a tap on another region
    // reloads the tabs with that region's titles and shows the first of them.
    @Test
    public void regionPickReloadsTitles() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_regions")).setup().get();
        KioskLaunch.settle(10000, () -> contentTab(activity) != null);
        // Before any pick, the first content tab belongs to "northpost".
        assertEquals("northpost", contentTab(activity).getProvisional().getCustomer());

        ViewPager pager = activity.findViewById(R.id.kiosk_view_pager);
        // the reader goes from the first issue tab to the region tab
        pager.setCurrentItem(1);
        // A one-second run lets the move to the first issue tab settle before the pager goes back
        // to the region tab at index 0.
        KioskLaunch.settle(1000, () -> false);
        pager.setCurrentItem(0);
        RecyclerView regions = activity.findViewById(R.id.region_recycler_view);
        // More than one row is needed so that there is another region to pick.
        KioskLaunch.settle(10000, () -> regions.getChildCount() > 1);
        assertTrue(top(regions.getChildAt(0)) >= bottom(activity.findViewById(R.id.header_container)));
        // Only laid-out rows are searched. The first row whose I3 text equals "Valley" has its J3
        // view clicked, then the loop stops.
        for (int i = 0; i < regions.getChildCount(); i++) {
            TextView name = regions.getChildAt(i).findViewById(R.id.I3);
            if (name != null && "Valley".contentEquals(name.getText())) {
                regions.getChildAt(i).findViewById(R.id.J3).performClick();
                break;
            }
        }
        // The reload is asynchronous, so the wait is for the shown content tab to belong to
        // "valleytimes".
        KioskLaunch.settle(10000, () -> contentTab(activity) != null && "valleytimes".equals(contentTab(activity).getProvisional().getCustomer()));
        // The pick is stored per drawer item, keyed here by the same "nav_drawer_item_regions" id
        // the intent carries.
        assertEquals(2, UserConfig.getSelectedRegionId("nav_drawer_item_regions"));
        assertEquals("valleytimes", contentTab(activity).getProvisional().getCustomer());
        // After the reload the pager sits at index 1, the first tab after the region tab.
        assertEquals(1, pager.getCurrentItem());
    }

    // A title's grid shows its newest issues, loads one page more when flung to the end
    // and, with the archive button's first year picked, jumps to the title's first issue.
    @Test
    public void gridLoadsMoreOnScrollAndJumpsToDate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class)
                .putExtra(GridActivity.EXTRA_TITLE, "North Post").putExtra(GridActivity.EXTRA_TITLES, new String[]{"northpost/1"});
        // The grid gets a single title id; EXTRA_TITLE supplies only the shown name.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        KioskGridFragment grid = fragment(activity, KioskGridFragment.class);
        KioskLaunch.settle(10000, () -> grid.mProvisionals.size() > 0);
        // Two more seconds let any follow-up load finish, so first counts only the initial batch.
        KioskLaunch.settle(2000, () -> false);
        int first = grid.mProvisionals.size();

        // the reader flings down: the grid goes on scrolling a little after it has asked for more
        KioskLaunch.settle(10000, () -> {
            // Each poll ends once the list has grown. Otherwise it scrolls down by a quarter of
            // the list height.
            if (grid.mProvisionals.size() > first) {
                return true;
            }
            grid.mRecyclerView.scrollBy(0, grid.mRecyclerView.getHeight() / 4);
            // While a load is in flight, a second quarter scroll imitates a fling that carries on.
            // The exact count checked below would then also reveal a second batch.
            if (grid.mAdapter.mIsLoading) {
                grid.mRecyclerView.scrollBy(0, grid.mRecyclerView.getHeight() / 4);
            }
            return false;
        });
        // One more second gives any late extra load time to arrive before the exact count is
        // checked.
        KioskLaunch.settle(1000, () -> false);
        assertEquals(first + 14, grid.mProvisionals.size());

        activity.findViewById(R.id.archive_fab).performClick();
        KioskLaunch.settle(2000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog years = (AlertDialog) ShadowDialog.getLatestDialog();
        // The year picker is taken as the first child of the dialog's custom view container.
        NumberPicker year = (NumberPicker) ((ViewGroup) years.findViewById(android.R.id.custom)).getChildAt(0);
        // Picking the minimum value selects the first year the picker offers.
        year.setValue(year.getMinValue());
        years.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reads the title's full list from the repository, blocking, to learn the expected date.
        // The last item is taken as the first issue.
        List<ProvisionalKt.ProvisionalItem> all = GenericComponentWrapper.Companion.getComponent(activity.getApplication())
                .getKioskRepository().getProvisionals(new String[]{"northpost/1"}).blockingGet().getProvisionalItems();
        String firstDay = all.get(all.size() - 1).getPublicationDate();
        // the grid jumps to the first issue, scrolls up to it and so asks for the newer page
        KioskLaunch.settle(10000, () -> grid.mProvisionals.size() > 1 && !grid.mAdapter.mIsLoading
                && firstDay.equals(grid.mProvisionals.get(grid.mProvisionals.size() - 1).getPublicationDate()));
        assertEquals(firstDay, grid.mProvisionals.get(grid.mProvisionals.size() - 1).getPublicationDate());
        // After the jump the grid must still be strictly ordered from newest to oldest.
        assertNewestToOldest(grid.mProvisionals);

        // The count after the jump. Scrolling up, with negative dy, must then add newer issues.
        int jumped = grid.mProvisionals.size();
        KioskLaunch.settle(10000, () -> {
            if (grid.mProvisionals.size() > jumped) {
                return true;
            }
            grid.mRecyclerView.scrollBy(0, -grid.mRecyclerView.getHeight() / 4);
            return false;
        });
        assertTrue(grid.mProvisionals.size() > jumped);
        assertNewestToOldest(grid.mProvisionals);
    }

    /**
     * Compares publication date strings with compareTo, so it relies on their text order following
     * date order. Strictly greater is required, so two adjacent issues with equal dates also fail.
     */
    private static void assertNewestToOldest(List<ProvisionalKt.ProvisionalItem> list) {
        for (int i = 1; i < list.size(); i++) {
            assertTrue(list.get(i - 1).getPublicationDate() + " before " + list.get(i).getPublicationDate(),
                    list.get(i - 1).getPublicationDate().compareTo(list.get(i).getPublicationDate()) > 0);
        }
    }

    // A grid without issues shows the empty-state watermark.
    @Test
    public void emptyGridShowsWatermark() {
        // Only a title id is given, one with no issues to show and no EXTRA_TITLE.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class)
                .putExtra(GridActivity.EXTRA_TITLES, new String[]{"nosuchpaper/9"});
        Activity activity = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        View watermark = activity.findViewById(R.id.watermark_overlay);
        KioskLaunch.settle(10000, () -> watermark.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        // The empty-state message is looked for in the activity window's texts.
        assertTrue(texts(activity).contains("There are no issues to show right now."));
    }

    // The title kiosk shows each title's newest issue in the configured order; a tap opens
    // the title's grid.
    @Test
    public void titleKioskOpensGridOfTappedTitle() throws Exception {
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_titles")).setup().get();
        // fragment() does not wait, so half a second gives the title fragment time to be added
        // first.
        KioskLaunch.settle(500, () -> false);
        KioskTitleFragment titles = fragment(activity, KioskTitleFragment.class);
        assertNotNull(titles);
        KioskLaunch.settle(10000, () -> titles.mProvisionals.size() == 3);
        // The first and third positions pin the configured order at both ends of the list.
        assertEquals("northpost", titles.mProvisionals.get(0).getCustomer());
        assertEquals("freesheet", titles.mProvisionals.get(2).getCustomer());
        // This kiosk is measured against the toolbar, not header_container.
        assertTrue(top(titles.mRecyclerView.getChildAt(0)) >= bottom(activity.findViewById(R.id.toolbar_actionbar)));

        // Position 0 must be laid out; otherwise the holder is null and this line throws.
        titles.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.m1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("northpost/1", next.getStringArrayExtra("extra_titles")[0]);
    }

    // When the server can't be reached, the archive's date search, a grid
    // tab and an issue tab stop their spinners; the grid shows its empty state, the issue its cards.
    @Test
    public void unreachableServerStopsTheKioskSpinners() throws Exception {
        // A separate server that can be stopped mid-test without touching the shared one. The next
        // test's pointAtServer re-points the components.
        ContentServer down = ContentServer.start(0);
        KioskLaunch.resetComponents();
        KioskLaunch.pointAt(down);
        FragmentActivity activity = Robolectric.buildActivity(KioskActivity.class, kiosk(KioskActivity.class, "nav_drawer_item_regions")).setup().get();
        ViewPager pager = activity.findViewById(R.id.kiosk_view_pager);
        KioskLaunch.settle(10000, () -> contentTab(activity) != null);
        // Fetched while the server is still up, so the tab built by hand later has a real issue
        // even after the server stops.
        ProvisionalKt.ProvisionalItem issue = GenericComponentWrapper.Companion.getComponent(activity.getApplication())
                .getKioskRepository().getProvisionals(new String[]{"valleytimes/1"}, "tomorrow", 1).blockingGet().getProvisionalItems().get(0);
        // From here on, every request to this server fails.
        down.stop();

        int archive = 0;
        // Searches the tab titles in order until "Archive" is found.
        while (!"Archive".equals(String.valueOf(pager.getAdapter().getPageTitle(archive)))) {
            archive++;
        }
        pager.setCurrentItem(archive);
        // The archive button must be shown before it can be clicked.
        KioskLaunch.settle(10000, () -> archiveTab(activity) != null && archiveTab(activity).getView().findViewById(R.id.archive_fab).isShown());
        archiveTab(activity).getView().findViewById(R.id.archive_fab).performClick();
        KioskLaunch.settle(2000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date search's spinner is looked up on the activity, not inside the archive fragment.
        View spinner = activity.findViewById(R.id.kiosk_progressbar);
        KioskLaunch.settle(10000, () -> spinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, spinner.getVisibility());

        // The loop keeps the last grid titled "Free". If none exists, free stays null and the
        // lookup below throws.
        KioskGridFragment free = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof KioskGridFragment && "Free".equals(((KioskGridFragment) f).getTitle())) {
                free = (KioskGridFragment) f;
            }
        }
        View freeSpinner = free.getView().findViewById(R.id.progress_bar);
        KioskLaunch.settle(10000, () -> freeSpinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, freeSpinner.getVisibility());
        // Without data the grid falls back to its empty-state watermark.
        assertEquals(View.VISIBLE, free.getView().findViewById(R.id.watermark_overlay).getVisibility());

        // Arguments for a content fragment built by hand: the issue fetched earlier plus empty RSS
        // and YouTube lists.
        Bundle args = new Bundle();
        args.putSerializable(KioskContentFragment.PROVISIONAL, issue);
        args.putSerializable(KioskContentFragment.RSS_ITEMS, new ArrayList<>());
        args.putSerializable(KioskContentFragment.YOUTUBE_ITEMS, new ArrayList<>());
        KioskContentFragment tab = KioskContentFragment.newInstance(args);
        // commitNow adds the fragment synchronously, so its view exists before the wait starts.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.kiosk_fragment_container, tab).commitNow();
        KioskLaunch.settle(10000, () -> tab.mAdapter != null);
        assertNotNull(tab.mAdapter);
        // Checking != VISIBLE accepts both GONE and INVISIBLE.
        assertTrue(tab.mProgressbar.getVisibility() != View.VISIBLE);
    }

    // Offline, the kiosk hands on to the library with the offline message.
    @Test
    public void offlineOpensLibrary() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the ConnectivityManager report no connection before the
        // activity is created.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(WelcomeScreenKioskActivity.class,
                kiosk(WelcomeScreenKioskActivity.class, "nav_drawer_item_start")).setup().get();
        // setup() has already run onCreate, so the hand-off intent is recorded by now. The library
        // activity is compared by class name string.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velrotor.reader.ui.LibraryActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
