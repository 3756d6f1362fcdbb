/*
 * Robolectric tests drive the login and buy screen, the archive search screen and the front page
 * against a ContentServer that is started once for the whole class. Before each test, setUp points
 * the app's server base URL at that server and logs the user out. waitFor polls a condition while
 * draining the main looper, because network replies arrive off the main thread. login() and
 * search() build a screen, type into it and click, then hand it back with the work still running.
 * The registered-account test runs in a fixed order: register on the server, log in, read the
 * front page, then sign out.
 */
package com.velrotor.reader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.ixvelia.wype.KioskLaunch;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.DebugPrefsUtil;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.BuyFragment;
import com.velrotor.reader.ui.LoginBuyActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.content.ContentServer;

/**
 * Login, buy and archive search screens as their callers start them, against the content stand-in.
 * Needs the whole GenericComponent: excluded from test compilation until the lead's integration.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * Shared by every test in the class; it is started in startServer and stopped in stopServer,
     * so it lives exactly as long as the class runs.
     */
    private static ContentServer server;
    /**
     * Taken once per test instance from the companion's getInstance; setUp logs it out and the
     * sign-out test reads isLoggedIn from it.
     */
    private final UserPreferences userPreferences = UserPreferences.Companion.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        // The address the server ends up on is read back through baseUrl() in setUp rather than
        // being fixed here.
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // This must run before any activity is built so that every request goes to this server. It
        // is repeated for each test because the archive search test moves the base URL elsewhere
        // and does not restore it.
        DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), server.baseUrl());
        userPreferences.logout();
    }

    /**
     * Each round sleeps 20 ms and then idles the main looper so that posted callbacks run, for at
     * most 500 rounds, about 10 s in all. The final assert makes a timeout fail the test instead
     * of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Asks the app component's kiosk repository for one title, blocks on the reply and returns the
     * first item. An empty reply throws on get(0).
     */
    private static ProvisionalKt.ProvisionalItem latest(String title) {
        return GenericComponentWrapper.Companion.getComponent((Application) RuntimeEnvironment.getApplication())
                .getKioskRepository().getProvisionals(new String[] {title}).blockingGet().getProvisionalItems().get(0);
    }

    /**
     * putExtras copies all extras from the given intent, so callers build a throwaway Intent just
     * to carry them. A null argument means no extras.
     */
    private static LoginBuyActivity login(Intent extras, String user, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginBuyActivity.class);
        if (extras != null) intent.putExtras(extras);
        // setup() takes the activity through create, start and resume, so the input fields exist
        // before text is typed into them.
        LoginBuyActivity activity = Robolectric.buildActivity(LoginBuyActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.username_input)).setText(user);
        ((EditText) activity.findViewById(R.id.password_input)).setText(password);
        // The click only starts the login; its outcome shows up later, so every caller waits on
        // the error view or on finishing.
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void emptyFieldsAndWrongCredentialsShowTheirErrorAndStay() throws Exception {
        // With both fields empty, the error text is the string resource for empty fields.
        LoginBuyActivity activity = login(null, "", "");
        TextView error = activity.findViewById(R.id.login_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.login_error_empty_fields), error.getText().toString());

        // Each call builds a fresh activity. The refusal text is compared as a literal rather than
        // a resource, and the screen must stay open.
        activity = login(null, "reader", "wrong");
        TextView refused = activity.findViewById(R.id.login_error);
        waitFor(() -> refused.getVisibility() == View.VISIBLE);
        assertEquals("Wrong user name or password", refused.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registeredAccountLogsInAndHandsBackThePendingIssue() throws Exception {
        // Only the last space-separated word of the title is used, parsed as an integer. For a
        // title ending in "12", the account gets "valleytimes-11". A last word that is not a
        // number makes parseInt throw.
        String[] valleyNewest = latest("valleytimes/1").getTitle().split(" ");
        // a title, and a book: Valley Times up to the issue before its newest
        server.registerAccount("reader", "secret", "northpost/1", "valleytimes-" + (Integer.parseInt(valleyNewest[valleyNewest.length - 1]) - 1));
        // This item is passed in under the provisional key, and the result must hand it back.
        ProvisionalKt.ProvisionalItem issue = latest("northpost/1");
        Intent extras = new Intent()
                .putExtra("loginbuy.provisional_key", issue)
                .putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 3);
        LoginBuyActivity activity = login(extras, "reader", "secret");
        // The screen finishes only after a successful login, and only then can the result code and
        // result intent be read.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Only the catalog values are compared, not the two objects.
        assertEquals(issue.getCatalog(), ((ProvisionalKt.ProvisionalItem) result.getSerializableExtra("loginbuy.provisional_key")).getCatalog());
        // The default of 1 means a missing page extra fails this check rather than passing.
        assertEquals(3, result.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1));

        // Relaunched, the front page shows the account's title and book in the owned-titles pager.
        Activity front = KioskLaunch.start(KioskLaunch.launcherIntent()).get();
        // The pager is read only after it exists, because the front page fills in after the
        // account's data loads.
        KioskLaunch.settle(10000, () -> front.findViewById(R.id.frontpage_pager) != null);
        ViewPager owned = front.findViewById(R.id.frontpage_pager);
        assertNotNull(owned);
        // Two pages, one for the title and one for the book registered on the server.
        assertEquals(2, owned.getAdapter().getCount());
        assertEquals(front.getString(R.string.frontpage_viewpager_title_mixed), ((TextView) front.findViewById(R.id.frontpage_viewpager_title_textview)).getText().toString());

        // Opened again while logged in: who is logged in, and signing out.
        activity = Robolectric.buildActivity(LoginBuyActivity.class).setup().get();
        // A plain start with no extras while logged in shows the logged-in line with the user
        // name.
        assertTrue(((TextView) activity.findViewById(R.id.login_title)).getText().toString().startsWith("Du er logget ind som:  reader"));
        // and so does its view made anew, as on a return from the back stack
        Fragment login = activity.getSupportFragmentManager().findFragmentByTag("login");
        // Detaching and reattaching the fragment tagged "login" rebuilds its view. commitNow runs
        // each step at once, so the check below sees the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(login).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(login).commitNow();
        assertTrue(((TextView) activity.findViewById(R.id.login_title)).getText().toString().startsWith("Du er logget ind som:  reader"));
        Button signOut = activity.findViewById(R.id.login_button);
        assertEquals(activity.getString(R.string.sign_out), signOut.getText().toString());
        // The sign-out is checked without waiting, so the logout and the finish must happen during
        // the click itself.
        signOut.performClick();
        assertFalse(userPreferences.isLoggedIn());
        assertTrue(activity.isFinishing());
        Activity signedOut = KioskLaunch.start(KioskLaunch.launcherIntent()).get();
        // The wait is on a different view id because the pager must never appear once signed out.
        KioskLaunch.settle(10000, () -> signedOut.findViewById(R.id.m1) != null);
        assertNull(signedOut.findViewById(R.id.frontpage_pager));
    }

    @Test
    public void buyListShowsWhatBillingReportsAndBuysNothingByItself() throws Exception {
        LoginBuyActivity activity = Robolectric.buildActivity(LoginBuyActivity.class).setup().get();
        // Idling runs whatever setup was posted, so the empty count below is the settled state and
        // not one read too early.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.buy_list);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());

        BuyFragment buy = (BuyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.buy_container);
        // The fragment's billing callback is called directly with an OK result and one product
        // parsed from JSON, as a finished product query would call it.
        buy.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new SkuDetails("{\"productId\":\"wype_month\",\"type\":\"inapp\",\"price\":\"99 kr\",\"description\":\"Month\"}")));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Without measure and layout, the RecyclerView creates no child views and getChildAt(0)
        // returns null. The row text joins the description "Month" and the price "99 kr" with a
        // space.
        list.measure(800, 1600);
        list.layout(0, 0, 800, 1600);
        assertEquals("Month 99 kr", ((Button) list.getChildAt(0)).getText().toString());
    }

    /**
     * Waits until at least one hit arrives, then lays out the list so callers can click rows. The
     * raw values 800 and 1600 carry no mode bits, so they act as UNSPECIFIED specs.
     */
    private static ArchiveSearchActivity search(String query) throws Exception {
        ArchiveSearchActivity activity = Robolectric.buildActivity(ArchiveSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.archive_search_input)).setText(query);
        activity.findViewById(R.id.archive_search_button).performClick();
        RecyclerView hits = activity.findViewById(R.id.archive_search_results);
        waitFor(() -> hits.getAdapter().getItemCount() > 0);
        hits.measure(800, 1600);
        hits.layout(0, 0, 800, 1600);
        return activity;
    }

    @Test
    public void archiveSearchHitOpensTheIssueOrTheLoginScreen() throws Exception {
        // The free title gives four hits, and the first hit opens SpreadActivity directly.
        ArchiveSearchActivity activity = search("Free Sheet: story 1 of page 2");
        RecyclerView hits = activity.findViewById(R.id.archive_search_results);
        assertEquals(4, hits.getAdapter().getItemCount());
        hits.getChildAt(0).performClick();
        // Robolectric logs every start in both lists, one after the other (the start runs off the main thread):
        // wait on the for-result one and take it off, which the paid case waits on.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("com.velrotor.reader.SpreadActivity", shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The same hit on a paid title while logged out opens the login screen for a result
        // instead. That login intent carries the reason text, page 3 and the search result set.
        ArchiveSearchActivity paid = search("North Post: story 2 of page 3");
        ((RecyclerView) paid.findViewById(R.id.archive_search_results)).getChildAt(0).performClick();
        waitFor(() -> shadowOf(paid).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(paid).getNextStartedActivityForResult().intent;
        assertEquals(LoginBuyActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("error_login_key").startsWith("Please log in to read North Post"));
        assertEquals(3, login.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 0));
        assertNotNull(login.getSerializableExtra("com.velrotor.reader.search_result_set"));

        // A stored issue whose pages can't be fetched any more: the open says so and stops its spinner.
        ProvisionalKt.ProvisionalItem stored = paid.kioskRepository.getDemoProvisional("northpost/1").blockingGet().getProvisionalItems().get(0);
        assertTrue(new DownloadManager().enqueue(stored, true, true));
        DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), "http://localhost:1");
        // The spinner is switched on first, so the check below shows that the failed open turned
        // it off.
        paid.setSpinnerState(true);
        paid.openProvisional(stored, null, 1, null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The failure is reported as a toast with the download_failed string.
        assertEquals(paid.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, paid.findViewById(R.id.progress_spinner).getVisibility());
    }
}
