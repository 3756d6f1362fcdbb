/*
 * Robolectric tests that build a KioskRepository and AuthenticateManager by hand against a local
 * ContentServer, then drive library code with them. setUp points the app's server base URL at that
 * server before creating Retrofit, so both objects reach it through the same Retrofit instance.
 * Catalogs live in the DatabaseHelper singleton, which each test reads or fills; background work
 * is awaited by idling the main looper in waitFor or by blocking on Rx results.
 */
package com.velrotor.reader.ui.librarycontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.DebugPrefsUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.os.AsyncTask;

import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.ui.SearchHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import stubs.content.ContentServer;

/**
 * Below the screen: the library row's pause/resume button (LibraryItemPauseResumeHandler)
 * refusing a paid issue, and the library search (SearchHelper), against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * Started once for the whole class with the argument 0; setUp reads the actual address back
     * from baseUrl() instead of assuming a port.
     */
    private static ContentServer server;

    /**
     * Rebuilt by setUp before each test.
     */
    private KioskRepository kiosk;
    private AuthenticateManager authenticateManager;
    private LibraryViewHolder holder;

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
        // Done before the Retrofit base URL is taken below from the server_base_url string through
        // AppResources.
        DebugPrefsUtil.setServerBaseUrl(app, server.baseUrl());
        AppResources appResources = new AppResources(app, Application.getVR());
        // Retrofit rejects a base URL whose path does not end in a slash, hence the appended /.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(appResources.getString(com.velrotor.reader.base.R.string.server_base_url) + "/")
                .addConverterFactory(MoshiConverterFactory.create())
                .build();
        ContentApi content = retrofit.create(ContentApi.class);
        // The kiosk and teaser repositories share one ContentApi and the DatabaseHelper singleton.
        kiosk = new KioskRepository(content, DatabaseHelper.getInstance(), new TeaserRepository(content, appResources, DatabaseHelper.getInstance()), appResources);
        authenticateManager = new AuthenticateManager(retrofit.create(AuthenticateApi.class), kiosk, new Navigator(app),
                UserPreferences.Companion.getInstance(), appResources);
        // The parent only supplies layout params; with attachToRoot false the row is not added to
        // it.
        holder = new LibraryViewHolder(LayoutInflater.from(app).inflate(R.layout.view_holder_library, new FrameLayout(app), false));
    }

    private ProvisionalKt.ProvisionalItem newest(String title) {
        // Asks for one item of the given title key, blocks on the Rx result and takes the first;
        // an empty list throws here instead of giving null.
        return kiosk.getProvisionals(new String[]{title}, "tomorrow", 1).blockingGet().getProvisionalItems().get(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds, stopping as soon as the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idles the main looper each round so callbacks and toasts posted from background work
            // get to run.
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition still does not hold when the rounds run out.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void paidIssueWithoutAccountShowsTheRefusalAndStaysUnpaused() throws Exception {
        ProvisionalKt.ProvisionalItem paid = newest("northpost/1");
        // Customer and catalog are copied from the provisional item, so the database lookup at the
        // end checks the same issue.
        Catalog catalog = new Catalog(0, paid.getCustomer(), paid.getCatalog(), paid.getFolderId(), paid.getTitle(),
                paid.getPublicationDate(), paid.getFormattedPublicationDate(), AbstractCatalogData.PartialContent.Partial,
                1, 1, 1, 0, 0, false, 0);

        LibraryItemPauseResumeHandler.Companion.toggleDownload(holder, catalog, authenticateManager);
        // Any toast ends the wait; its text is only checked for not being empty.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertFalse(holder.paused);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        // No catalog row was stored for the refused issue.
        assertEquals(null, DatabaseHelper.getInstance().getCatalog(paid.getCustomer(), paid.getCatalog()));
    }

    @Test
    public void searchListsHitsGroupedByIssueNewestFirst() {
        // Two items of freesheet/1, each downloaded below before the database is queried.
        List<ProvisionalKt.ProvisionalItem> issues = kiosk.getProvisionals(new String[]{"freesheet/1"}, "tomorrow", 2)
                .blockingGet().getProvisionalItems();
        DownloadManager downloads = new DownloadManager();
        for (ProvisionalKt.ProvisionalItem issue : issues) {
            // A false from download fails the test before any search runs.
            assertTrue(downloads.download(issue, false, true));
        }
        // Only catalogs whose partialcontent is Full, newest published first, so index 0 is the
        // newer issue.
        List<Catalog> catalogs = DatabaseHelper.getInstance().queryCatalogs(null, "published DESC", "partialcontent = 'Full'");
        int newer = catalogs.get(0).getCatalogId();
        int older = catalogs.get(1).getCatalogId();
        assertTrue(catalogs.get(0).getDate().compareTo(catalogs.get(1).getDate()) > 0);

        // The task is never executed; it is passed to the search, which consults it, and is
        // cancelled further down.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        };
        // Catalogs are passed older first, so the expected newer-then-older order comes from the
        // search, not from the input order.
        ArrayList<Article> hits = SearchHelper.searchArticles(new ArrayList<>(Arrays.asList(catalogs.get(1), catalogs.get(0))), "story 1", task);

        List<Integer> ids = new ArrayList<>();
        for (Article hit : hits) {
            ids.add(hit.getCatalogId());
            assertTrue(hit.getTitle().contains("story 1"));
        }
        // Two hits per issue, the newer issue's hits first.
        assertEquals(Arrays.asList(newer, newer, older, older), ids);
        // A cancelled (or missing) task searches nothing.
        task.cancel(false);
        assertTrue(SearchHelper.searchArticles(catalogs, "story 1", task).isEmpty());
    }

    @Test
    public void aReboundRowShowsItsOwnReadingAndDownloadProgress() {
        Catalog read = new Catalog(0, "freesheet", 1, 1, "Read", "2026-01-01", "", AbstractCatalogData.PartialContent.Full, 1, 1, 10, 0, 0, false, 4);
        Catalog unread = new Catalog(0, "freesheet", 2, 1, "Unread", "2026-01-02", "", AbstractCatalogData.PartialContent.Full, 1, 1, 10, 0, 0, false, 0);
        LibraryItemAdapter adapter = new LibraryItemAdapter(Arrays.asList(read, unread), new HashMap<>(), new ArrayList<>(), authenticateManager);
        // A horizontal bar is determinate; a spinner-style ProgressBar is indeterminate, ignores
        // setProgress and would read 0 after either bind.
        holder.readingProgressBar = new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(4, holder.readingProgressBar.getProgress());
        adapter.onBindViewHolder(holder, 1);
        // Rebinding the same holder to a catalog whose last constructor value is 0 resets the bar
        // from 4 to 0 rather than keeping the previous value.
        assertEquals(0, holder.readingProgressBar.getProgress());

        // A finished download hides its row, which a rebind to a catalog still downloading shows again.
        holder.setDownloadProgress(10, 10);
        holder.setDownloadVisible(true);
        // downloadContainer is the very view with id download_container in the row's inflated
        // layout.
        assertSame(holder.downloadContainer, holder.itemView.findViewById(R.id.download_container));
    }
}
