package com.velrotor.reader;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.core.di.app.GenericComponent;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.NavDrawerItemKiosk;
import com.velrotor.reader.layout.NavDrawerItemLayout;
import com.velrotor.reader.parsers.DeepLinkParserKt;
import com.velrotor.reader.ui.LoginBuyActivity;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the reader's screens: the shared repositories, the toolbar with its auto-hide, the
 * navigation drawer built from NavDrawerItemLayout rows, the spinner, and opening an issue or the
 * login screen.
 */
public abstract class BaseActivity extends BaseKtActivity {

    public static final String EXTRA_NAV_DRAWER_ITEM_ID = "extra_nav_drawer_item_id";
    /**
     * ArchiveSearchActivity's onActivityResult matches this same code to reopen a hit after login.
     */
    public static final int RC_LOGIN = 9001;

    public AuthenticateManager authenticateManager;
    public KioskRepository kioskRepository;

    protected DrawerLayout mDrawerLayout;
    private Toolbar mActionBarToolbar;
    private final List<NavDrawerItemLayout> mNavDrawerItems = new ArrayList<>();
    private final List<View> mHideableHeaderViews = new ArrayList<>();
    private boolean mToolBarAutoHideEnabled;
    private boolean mToolBarShown = true;
    private int mToolBarAutoHideScrolled;
    private BroadcastReceiver mNetworkReceiver;
    /** The drawer item a deep link named before the drawer rows existed; onPostCreate goes to it. */
    private String mPendingNavDrawerItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repositories are set before handleDeepLinking, because openDeepLink reads
        // kioskRepository.
        GenericComponent component = GenericComponentWrapper.Companion.getComponent(getApplication());
        authenticateManager = component.getAuthenticateManager();
        kioskRepository = component.getKioskRepository();
        // Only on a fresh start, so a screen recreated with saved state does not follow the link
        // again.
        if (savedInstanceState == null) {
            handleDeepLinking(getIntent());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toolbar comes first, because setupNavDrawer sets its icon and click.
        getActionBarToolbar();
        setupNavDrawer(savedInstanceState);
        // Runs after setupNavDrawer, so the rows exist. The id is cleared so it is followed once.
        if (mPendingNavDrawerItem != null) {
            goToNavDrawerItem(mPendingNavDrawerItem);
            mPendingNavDrawerItem = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver on each resume, always paired with the unregister in onPause.
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                networkChangedState(NetworksUtility.isNetworkAvailable());
            }
        };
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        // The null check keeps a pause without a registered receiver from throwing in
        // unregisterReceiver.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
        super.onPause();
    }

    /** Called when the connectivity changes while the screen is shown. */
    protected void networkChangedState(boolean isNetworkConnected) {
    }

    public Toolbar getActionBarToolbar() {
        // Looked up once. With no toolbar in the layout this returns null and looks again on the
        // next call.
        if (mActionBarToolbar == null) {
            mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
                int icon = getNavigationIcon();
                if (icon != 0) {
                    mActionBarToolbar.setNavigationIcon(icon);
                }
            }
        }
        return mActionBarToolbar;
    }

    /** The toolbar's navigation icon; 0 leaves the toolbar's own. */
    protected int getNavigationIcon() {
        return 0;
    }

    public boolean getShowFloatingAudioView() {
        return true;
    }

    // Navigation drawer

    /** The drawer item this screen stands for, or null when it is none. */
    protected String getSelfNavDrawerItem() {
        return null;
    }

    /**
     * The drawer item id this screen was started for: the extra its caller passed, else the
     * screen's own item, else the start item.
     */
    public String getNavDrawerItem() {
        // The caller's extra wins over the screen's own item, and the start item comes last.
        String itemId = getIntent() != null ? getIntent().getStringExtra(EXTRA_NAV_DRAWER_ITEM_ID) : null;
        if (itemId == null) {
            itemId = getSelfNavDrawerItem();
        }
        return itemId != null ? itemId : getString(R.string.nav_drawer_item_start_id);
    }

    protected void setupNavDrawer(Bundle savedInstanceState) {
        // The drawer panel (layout nav_drawer) sits in the screen's DrawerLayout, whatever its id.
        View panel = findViewById(R.id.nav_drawer);
        // Screens without a drawer panel get no drawer; the methods below then do nothing.
        mDrawerLayout = panel != null && panel.getParent() instanceof DrawerLayout ? (DrawerLayout) panel.getParent() : null;
        if (mDrawerLayout == null) {
            return;
        }
        Toolbar toolbar = getActionBarToolbar();
        if (toolbar != null) {
            // With a drawer, this replaces any icon from getNavigationIcon.
            toolbar.setNavigationIcon(R.drawable.n);
            toolbar.setNavigationOnClickListener(v -> openNavDrawer());
        }
        // Cleared so that setting up again does not add the rows twice.
        mNavDrawerItems.clear();
        collectNavDrawerItems(mDrawerLayout);
        String selected = getNavDrawerItem();
        for (final NavDrawerItemLayout item : mNavDrawerItems) {
            // A row without an id is never selected.
            item.setSelected(item.getItemId() != null && item.getItemId().equals(selected));
            item.setOnClickListener(v -> {
                closeNavDrawer();
                item.handleClick(BaseActivity.this);
            });
        }
        updateNavDrawerOnUpdatedCredentials();
    }

    /**
     * Depth first in layout order. A NavDrawerItemLayout is not searched further, so rows inside a
     * row are not collected.
     */
    private void collectNavDrawerItems(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NavDrawerItemLayout) {
                mNavDrawerItems.add((NavDrawerItemLayout) child);
            } else if (child instanceof ViewGroup) {
                collectNavDrawerItems((ViewGroup) child);
            }
        }
    }

    /**
     * Enables each drawer item as its configuration says; an item that validates is enabled once
     * the reader is logged in. Kiosk rows, which turn their own flag off, always navigate.
     */
    public void updateNavDrawerOnUpdatedCredentials() {
        boolean loggedIn = User.isLoggedIn();
        for (NavDrawerItemLayout item : mNavDrawerItems) {
            // A row is enabled if its configuration enables it, or it validates and the reader is
            // logged in, or it is a kiosk row.
            item.setEnabled(item.isItemEnabled() || (item.isValidate() && loggedIn) || item instanceof NavDrawerItemKiosk);
        }
    }

    /** Opens the drawer item with the given id, as a click on it would. */
    public void goToNavDrawerItem(String itemId) {
        if (mNavDrawerItems.isEmpty()) {
            // A screen with its own setupNavDrawer (the brand kiosk) has the rows but did not collect them.
            collectNavDrawerItems((ViewGroup) getWindow().getDecorView());
        }
        for (NavDrawerItemLayout item : mNavDrawerItems) {
            // The first row in layout order matches either the exact id or an id ending in "/"
            // plus it; e.g. "archive" matches "kiosk/archive". A null id matches nothing.
            if (itemId != null && (itemId.equals(item.getItemId()) || item.getItemId() != null && item.getItemId().endsWith("/" + itemId))) {
                item.handleClick(this);
                return;
            }
        }
    }

    public boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press leaves the screen.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    // Toolbar auto-hide

    protected void initToolBarAutoHide() {
        mToolBarAutoHideEnabled = true;
    }

    /** Number of pixels scrolled before the toolbar hides. */
    protected int getToolBarAutoHideItemThreshold() {
        return getResources().getDimensionPixelSize(R.dimen.toolbar_auto_hide_threshold);
    }

    protected void registerHideableHeaderView(View view) {
        if (view != null && !mHideableHeaderViews.contains(view)) {
            mHideableHeaderViews.add(view);
        }
    }

    /** Hides the toolbar while the list scrolls down and shows it again when it scrolls up. */
    protected void enableToolBarAutoHide(RecyclerView recyclerView) {
        mToolBarAutoHideEnabled = true;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Clamped at 0, e.g. 30 then -50 gives 0 instead of -20, so scrolling back down
                // starts afresh.
                mToolBarAutoHideScrolled = Math.max(0, mToolBarAutoHideScrolled + dy);
                // Hiding needs a downward scroll past the threshold, while any upward scroll shows
                // the toolbar again.
                if (dy > 0 && mToolBarAutoHideScrolled > getToolBarAutoHideItemThreshold()) {
                    autoShowOrHideToolBar(false);
                } else if (dy < 0) {
                    autoShowOrHideToolBar(true);
                }
            }
        });
    }

    protected void autoShowOrHideToolBar(boolean show) {
        // Disabled, or already in that state: nothing happens, so an animation is not restarted on
        // every scroll step.
        if (!mToolBarAutoHideEnabled || show == mToolBarShown) {
            return;
        }
        mToolBarShown = show;
        onToolBarAutoShowOrHide(show);
    }

    protected void onToolBarAutoShowOrHide(boolean show) {
        for (View view : mHideableHeaderViews) {
            // Moves each view up by its own bottom, e.g. bottom 56 px gives -56, so it leaves the
            // screen entirely.
            view.animate().translationY(show ? 0 : -view.getBottom()).setDuration(200).start();
        }
    }

    // State helpers

    public void setSpinnerState(boolean visible) {
        View spinner = findViewById(R.id.progress_spinner);
        if (spinner != null) {
            spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public void disableOrientationChanges() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void allowOrientationChanges() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return new ViewModelProvider(this, viewModelFactory).get(modelClass);
    }

    public void showErrorDialog(int messageId) {
        // No dialog is shown on a finishing or destroyed screen, since showing one there fails.
        if (isFinishingOrDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // Opening issues

    /** Opens the issue at the page or article, downloading it first when it is not stored. */
    public void open(ProvisionalKt.ProvisionalItem provisional, String articleRef, boolean reorderArticleToFront, int startingPage) {
        // The spinner shows first. Authentication is retried once if it fails.
        setSpinnerState(true);
        openOrStartDownload(provisional, articleRef, reorderArticleToFront, startingPage, true);
    }

    public void openOrStartDownload(ProvisionalKt.ProvisionalItem provisional, String articleRef, boolean reorderArticleToFront,
                                    int startingPage, boolean retryAuthenticateIfAuthenticationFailed) {
        OpenOrStartDownloadTask.Companion.openOrStartDownload(this, provisional, articleRef, reorderArticleToFront,
                startingPage, retryAuthenticateIfAuthenticationFailed);
    }

    /** Spread files are needed unless the issue is opened straight at an article. */
    public boolean shouldDownloadSpreadFiles(ProvisionalKt.ProvisionalItem provisional, String articleRef) {
        // Null and empty both count as no article.
        return articleRef == null || articleRef.isEmpty();
    }

    /** The auto-download suggestion shows once, while its preference asks for it. */
    public boolean shouldShowAutoDownloadSuggestion() {
        // Needs both the resource flag and the preference not yet set.
        return appResources.getBoolean(R.bool.auto_download_suggestion_enabled)
                && !defaultPrefs().getBoolean("auto_download_suggestion_shown", false);
    }

    public void showAutoDownloadSuggestion(final ProvisionalKt.ProvisionalItem provisional, final String articleRef,
                                           final boolean reorderArticleToFront, final int startingPage,
                                           final boolean retryAuthenticateIfAuthenticationFailed) {
        // Marked as shown before the dialog appears, so cancelling or dismissing it still counts
        // as the one showing.
        defaultPrefs().edit().putBoolean("auto_download_suggestion_shown", true).apply();
        // The spinner from open is hidden while the dialog waits for an answer.
        setSpinnerState(false);
        new AlertDialog.Builder(this)
                .setMessage(R.string.auto_download_suggestion_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        openOrStartDownload(provisional, articleRef, reorderArticleToFront, startingPage,
                                retryAuthenticateIfAuthenticationFailed))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private android.content.SharedPreferences defaultPrefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** The login/buy screen, whose result (9001) reopens the issue the reader asked for. */
    public void startLoginBuyActivity(ProvisionalKt.ProvisionalItem provisional, int startingPage, String articleRef, String errorMessage) {
        Intent intent = new Intent(this, LoginBuyActivity.class);
        // Without a provisional the extra is left out, and the login result then reopens nothing.
        if (provisional != null) {
            intent.putExtra("loginbuy.provisional_key", provisional);
        }
        intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", startingPage);
        intent.putExtra("refid", articleRef);
        // An empty message counts as no message.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            intent.putExtra("error_login_key", errorMessage);
        }
        startActivityForResult(intent, RC_LOGIN);
    }

    // Deep links

    /**
     * Opens what a deep link names: a title's issue (latest, by catalog or by date, at a page or
     * article), a drawer item to go to, or the search.
     */
    public void handleDeepLinking(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        // An intent without data or path is not a deep link.
        if (uri == null || uri.getPath() == null) {
            return;
        }
        Map<String, String> link = DeepLinkParserKt.parseDeepLink(uri.getPath());
        String argument = link.get("argument");
        // "search" maps to the archive search row's resource entry name, and "control" to its goto
        // value. Anything else gives null.
        String itemId = "search".equals(argument) ? getResources().getResourceEntryName(R.id.nav_drawer_item_archive_search)
                : "control".equals(argument) ? link.get("goto") : null;
        if (itemId != null) {
            // From onCreate the rows do not exist yet: go there once onPostCreate has set them up.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                goToNavDrawerItem(itemId);
            } else {
                mPendingNavDrawerItem = itemId;
            }
        } else if ("open".equals(argument) && link.containsKey("title")) {
            openDeepLink(link);
        }
    }

    /** Opens the issue a deep link names; written with the kiosk's repositories. */
    protected void openDeepLink(Map<String, String> link) {
        setSpinnerState(true);
        // The lookup runs on the io scheduler. No issue found, or an error, only hides the
        // spinner.
        Maybe.fromCallable(() -> DeepLinkParserKt.findDeepLinkProvisional(kioskRepository, link))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(provisional -> {
                    String page = link.get("page");
                    // Only a page of digits is used; anything else gives 0, e.g. "12" gives 12,
                    // "12a" gives 0.
                    open(provisional, link.get("article"), false, page != null && page.matches("\\d+") ? Integer.parseInt(page) : 0);
                }, e -> setSpinnerState(false), () -> setSpinnerState(false));
    }

    /** Opens the drawer item at the index of the menu configuration (a web card's "gototab" link). */
    public void goToNavDrawerItem(int index) {
        JSONObject item = AppConfig.getInstance().getNavDrawerConfig().getItemAt(index);
        // When getItemAt gives null, nothing happens.
        if (item != null) {
            goToNavDrawerItem(item.optString("id"));
        }
    }

    /** The view model of this class kept under the key, one per key (the brand kiosk's podcast cards). */
    public <T extends ViewModel> T getUniqueViewModel(Class<T> modelClass, String key) {
        // The key separates instances of the same class, so each card keeps its own model.
        return new ViewModelProvider(this, viewModelFactory).get(key, modelClass);
    }

    /** Whether hiding the toolbar also animates the status bar colour; set before initToolBarAutoHide. */
    protected boolean mAnimateStatusBarColorWhenHidingToolBar = true;

    /** Called by a content fragment of this screen once its list exists. */
    public void onContentViewCreated() {
    }

    // SmartLock

    /** The Play services client of the SmartLock credential requests; it reports to onConnected. */
    protected final com.google.android.gms.common.api.GoogleApiClient mCredentialsClient =
            new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            // Forwarded so subclasses only override onConnected.
                            BaseActivity.this.onConnected(bundle);
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    })
                    .build();

    /** Called when the SmartLock client has connected. */
    public void onConnected(Bundle bundle) {
    }

    /** Tells the reader that the network request failed. */
    public void showNetworkErrorMessage() {
        Toast.makeText(this, R.string.network_error_generic, Toast.LENGTH_LONG).show();
    }

    // Floating audio player

    /** Lifts the floating audio player above the archive tab's buttons. */
    public void moveAudioOverlayFromFab() {
        View overlay = findViewById(R.id.audio_overlay);
        if (overlay != null) {
            // A negative translation lifts the overlay by the offset.
            overlay.setTranslationY(-getResources().getDimensionPixelSize(R.dimen.audio_overlay_fab_offset));
        }
    }

    /** Puts the floating audio player back in its place. */
    public void resetAudioOverlayPosition() {
        View overlay = findViewById(R.id.audio_overlay);
        if (overlay != null) {
            // Zero puts it back at its layout position.
            overlay.setTranslationY(0);
        }
    }
}
