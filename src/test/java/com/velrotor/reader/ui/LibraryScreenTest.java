/*
 * Robolectric tests for LibraryActivity. Each test first stores issues fetched from a
 * ContentServer shared by the class, then drives the list, favourites, deleting a selection,
 * search, a background download and the empty view. newestFreeIssues builds its own Retrofit
 * ContentApi and KioskRepository from the base URL that setUp writes. DownloadManager then stores
 * each issue in DatabaseHelper, where the tests read the expected rows back. row() measures and
 * lays out a list before reading a view holder, and waitFor polls while idling the main looper,
 * because database and network work finish off the main thread.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.DebugPrefsUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import stubs.content.ContentServer;

/** On the screen: LibraryActivity as the drawer starts it, after issues were downloaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    private static ContentServer server;
    /**
     * Filled by downloadTwoIssues from the database, newest first by the published column. Index 0
     * is the row expected at the top.
     */
    private List<Catalog> stored;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // newestFreeIssues reads the URL back through AppResources, so this must run first.
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl());
        // Any auto delete period but "0" shows the favourite buttons.
        ReaderPreferenceUtilities.putString("auto_delete", "7");
    }

    /**
     * Retrofit requires a base URL that ends in "/", hence the appended slash. The reply is
     * awaited with blockingGet, so this runs on the test thread.
     */
    private static List<ProvisionalKt.ProvisionalItem> newestFreeIssues(int count) {
        AppResources appResources = new AppResources((Application) RuntimeEnvironment.getApplication(), Application.getVR());
        ContentApi content = new Retrofit.Builder()
                .baseUrl(appResources.getString(com.velrotor.reader.base.R.string.server_base_url) + "/")
                .addConverterFactory(MoshiConverterFactory.create()).build().create(ContentApi.class);
        KioskRepository kiosk = new KioskRepository(content, DatabaseHelper.getInstance(), new TeaserRepository(content, appResources, DatabaseHelper.getInstance()), appResources);
        return kiosk.getProvisionals(new String[]{"freesheet/1"}, "tomorrow", count).blockingGet().getProvisionalItems();
    }

    private void downloadTwoIssues() {
        for (ProvisionalKt.ProvisionalItem issue : newestFreeIssues(2)) {
            // Each download must report success. The size check below then fails if anything other
            // than these two catalogs is stored.
            assertTrue(new DownloadManager().download(issue, false, true));
        }
        stored = DatabaseHelper.getInstance().queryCatalogs(null, "published DESC", null);
        assertEquals(2, stored.size());
    }

    /**
     * Same polling as elsewhere: up to 500 rounds of 20 ms sleep plus a main looper idle, then one
     * final assert.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView list(LibraryActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Exact 480 by 2000 specs let the list bind holders for the visible rows. An off-screen
     * position gives a null holder, and .itemView then throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsIssuesNewestFirstAndKeepsFavouritesAndDeletesTheSelection() throws Exception {
        downloadTwoIssues();
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The list view is checked for null first because it may not be inflated yet.
        waitFor(() -> list(activity, R.id.library_recycler_view) != null && list(activity, R.id.library_recycler_view).getAdapter().getItemCount() == 2);
        RecyclerView library = list(activity, R.id.library_recycler_view);
        assertEquals(stored.get(0).getTitle(), ((TextView) row(library, 0).findViewById(R.id.library_title)).getText().toString());
        assertEquals(stored.get(1).getTitle(), ((TextView) row(library, 1).findViewById(R.id.library_title)).getText().toString());

        // The favourite flag is written asynchronously, so the database is polled rather than read
        // once.
        row(library, 1).findViewById(R.id.favorite_button).performClick();
        waitFor(() -> DatabaseHelper.getInstance().getCatalog(stored.get(1).getCustomer(), stored.get(1).getCatalogId()).isFavorite());

        // A long click enters DELETING. A click on the view with id W1 then removes the top issue
        // from the database, returns the state to NORMAL and leaves one row.
        row(library, 0).findViewById(R.id.click_target).performLongClick();
        assertEquals(LibraryActivity.StateOfLibrary.DELETING, activity.getLibraryState());
        activity.findViewById(R.id.W1).performClick();
        waitFor(() -> DatabaseHelper.getInstance().getCatalog(stored.get(0).getCustomer(), stored.get(0).getCatalogId()) == null);
        waitFor(() -> activity.getLibraryState() == LibraryActivity.StateOfLibrary.NORMAL);
        assertEquals(1, library.getAdapter().getItemCount());
    }

    @Test
    public void searchListsHitsByIssueOpensTheArticleAndShortQueriesClear() throws Exception {
        downloadTwoIssues();
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        SearchView search = activity.findViewById(R.id.b4);
        // The test waits until this SearchView becomes visible before using it.
        waitFor(() -> search.getVisibility() == View.VISIBLE);
        // Opening the search view opens the search page.
        search.setIconified(false);
        ShadowLooper.idleMainLooper();

        search.setQuery("story 1", false);
        RecyclerView hits = list(activity, R.id.library_search_recycler_view);
        // Four hits for "story 1". The header ids show the first two belong to the newest issue
        // and the third to the other one.
        waitFor(() -> hits.getAdapter().getItemCount() == 4);
        LibraryCardSearchAdapter adapter = (LibraryCardSearchAdapter) hits.getAdapter();
        assertEquals(stored.get(0).getCatalogId(), adapter.getHeaderId(0));
        assertEquals(stored.get(0).getCatalogId(), adapter.getHeaderId(1));
        assertEquals(stored.get(1).getCatalogId(), adapter.getHeaderId(2));

        row(hits, 0).findViewById(R.id.j2).performClick();
        // The started intent carries the first article's ref and a list of two articles.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(adapter.articles.get(0).getArticleRef(), opened.getStringExtra("extra_article_ref"));
        assertEquals(2, ((List<?>) opened.getSerializableExtra("extra_articles")).size());

        // A query this short empties the hits at once, with no wait.
        search.setQuery("st", false);
        assertEquals(0, hits.getAdapter().getItemCount());

        // Closing the search while a search still runs drops that search.
        search.setQuery("story 2", false);
        activity.onBackPressed();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Once the completed count catches up with the task count, no AsyncTask is still running
        // that could touch the screen after it closes.
        waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        ShadowLooper.idleMainLooper();
        assertEquals(LibraryActivity.StateOfLibrary.NORMAL, activity.getLibraryState());
        assertEquals(View.GONE, activity.findViewById(R.id.h2).getVisibility());
    }

    @Test
    public void aDownloadInTheBackgroundShowsItsProgressAndPausesAndResumes() throws Exception {
        // The issue's data is stored and its pages left to the download service, as an auto
        // download does; then the network drops, so the library's start of the downloads fails.
        ProvisionalKt.ProvisionalItem issue = newestFreeIssues(1).get(0);
        DownloadManager downloads = new DownloadManager();
        assertTrue(downloads.enqueue(issue, true, true));
        DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), "http://localhost:1");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The download status is read fresh from DownloadManager on each poll.
        BooleanSupplier failed = () -> downloads.getDownloadInfo(issue.getCustomer(), issue.getCatalog()).status == DownloadInfo.STATUS_FAILED;
        // The wait covers both the failed status and the row's download container being shown,
        // since the two arrive separately.
        waitFor(() -> failed.getAsBoolean() && list(activity, R.id.library_recycler_view) != null
                && list(activity, R.id.library_recycler_view).getAdapter().getItemCount() == 1 && row(list(activity, R.id.library_recycler_view), 0).findViewById(R.id.download_container).getVisibility() == View.VISIBLE);
        View row = row(list(activity, R.id.library_recycler_view), 0);
        Catalog catalog = DatabaseHelper.getInstance().getCatalog(issue.getCustomer(), issue.getCatalog());
        ProgressBar progress = row.findViewById(R.id.download_progress_bar);
        // The progress bar's maximum is the catalog's page count, and it has not moved from 0.
        assertEquals(catalog.getPageCount(), progress.getMax());
        assertEquals(0, progress.getProgress());

        ImageButton button = row.findViewById(R.id.pause_resume_button);
        // The icon is identified by the resource it was created from, read through its shadow.
        assertEquals(R.drawable.ic_download_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Pausing switches the icon to resume and sets STATUS_PAUSED. The base URL is then put
        // back so the resumed download can reach the server and end in STATUS_SUCCESS.
        button.performClick();
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_download_resume);
        assertEquals(DownloadInfo.STATUS_PAUSED, downloads.getDownloadInfo(issue.getCustomer(), issue.getCatalog()).status);
        DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), server.baseUrl());
        button.performClick();
        waitFor(() -> downloads.getDownloadInfo(issue.getCustomer(), issue.getCatalog()).status == DownloadInfo.STATUS_SUCCESS);
        assertTrue(DatabaseHelper.getInstance().isCatalogDownloaded(catalog, null));
    }

    @Test
    public void emptyLibraryShowsTheEmptyView() throws Exception {
        // Nothing is downloaded here, so the empty view shows and the SearchView id checked below
        // stays GONE.
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.library_empty_view) != null
                && activity.findViewById(R.id.library_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.b4).getVisibility());
    }
}
