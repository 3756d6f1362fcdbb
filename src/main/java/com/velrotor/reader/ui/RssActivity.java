/*
 * Shows RSS feed items as one swipeable page per category, with sliding tabs and a toolbar that
 * hides as the current page's list scrolls. On creation it shows a progress bar and loads feeds on
 * a background task, which reads the parser's items, starts a separate background save of them,
 * and when offline keeps only items already in storage. The resulting pager adapter is attached on
 * the main thread, or an empty view is shown if loading failed or nothing is left. Toolbar
 * auto-hide is re-bound whenever the page changes or the current page's fragment is first created.
 * Activity results from the login and detail screens are chained or forwarded to the current
 * page's fragment.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.RSSItem;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RssActivity extends BaseActivity {

    private static final String TAG = "RssActivity";
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private RssFragmentAdapter adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);
        overridePendingTransition(0, 0);
        getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.rss_title);

        // The status bar colour is kept fixed while the toolbar hides; the header animation is
        // done in onToolBarAutoShowOrHide.
        mAnimateStatusBarColorWhenHidingToolBar = false;
        initToolBarAutoHide();

        progressBar = (ProgressBar) findViewById(R.id.rss_progress_bar);
        viewPager = (ViewPager) findViewById(R.id.rss_view_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.rss_sliding_tabs);
        // The tab strip is optional in the layout, so it is configured only if found.
        if (tabLayout != null) {
            tabLayout.setCustomTabView(R.layout.rss_tab_indicator, android.R.id.text1);
            Resources resources = getResources();
            tabLayout.setSelectedIndicatorColors(resources.getColor(R.color.rss_tab_indicator_color));
            tabLayout.setOnPageChangeListener(getPageChangeListener());
        }

        progressBar.setVisibility(View.VISIBLE);
        loadFeeds();
    }

    private void loadFeeds() {
        // Produces the whole pager adapter off the main thread; a null result means the feed could
        // not be read and is handled in onPostExecute.
        new AsyncTask<Void, Void, RssFragmentAdapter>() {

            @Override
            protected RssFragmentAdapter doInBackground(Void... voids) {
                try {
                    FullRSSParser parser = FullRSS.getParser();
                    // Copied into a new list so removing offline-unavailable items does not change
                    // the parser's own list.
                    List<FullRSS> items = new ArrayList<>(parser.getItems());
                    // Saving runs as its own background task and is not awaited, so the items
                    // shown do not depend on whether storage has finished.
                    saveItems(parser);
                    // Offline, an item is kept only if content under its storage key has already
                    // been stored, since nothing else could be loaded for it.
                    if (NetworksUtility.isConnected() == false) {
                        ListIterator<FullRSS> itemIterator = items.listIterator();
                        while (itemIterator.hasNext()) {
                            if (!Storage.getInstance().exists(itemIterator.next().getStorageKey())) {
                                itemIterator.remove();
                            }
                        }
                    }
                    // Collects distinct categories in order of first appearance; items in
                    // categories A, B, A give the list [A, B], one page per entry.
                    List<String> categories = new ArrayList<>();
                    if (items.size() > 0) {
                        for (RSSItem item : items) {
                            if (!categories.contains(item.getCategory())) {
                                categories.add(item.getCategory());
                            }

                        }
                    }
                    // The adapter is built on the background thread and only handed to the
                    // ViewPager in onPostExecute on the main thread.
                    return new RssFragmentAdapter(getSupportFragmentManager(), items, categories);
                }
                catch (IOException e) {
                    L.error(TAG, "IOException: " + e.getMessage(), e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RssFragmentAdapter result) {
                progressBar.setVisibility(View.GONE);
                adapter = result;

                // A failed load (null) and a load with no pages both show the empty view; the
                // pager is left unset only in the null case.
                if (adapter == null || adapter.getCount() == 0) {
                    View emptyView = findViewById(R.id.rss_empty_view);

                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                if (adapter != null) {
                    // Fragments are created lazily by the pager, so auto-hide can only attach to
                    // the current page's RecyclerView once that page's fragment exists.
                    adapter.addItemInstantiatedListener(new RegisteringFragmentStatePagerAdapter.OnItemInstantiatedListener() {
                        @Override
                        public void onItemInstantiated(int position) {
                            if (position == viewPager.getCurrentItem()) {
                                updateToolBarAutoHide();
                            }
                        }
                    });
                    // With a single category the tab strip stays hidden, presumably as set in the
                    // layout.
                    if (adapter.getCount() > 1) {
                        tabLayout.setVisibility(View.VISIBLE);
                    }
                    viewPager.setAdapter(adapter);
                    tabLayout.setViewPager(viewPager);
                }
            }
        }.execute();
    }

    /**
     * Binds toolbar auto-hide to the visible page only, so scrolling a neighbouring, off-screen
     * page cannot move the toolbar.
     */
    public void updateToolBarAutoHide() {
        if (adapter == null) {
            return;
        }

        // First clears the scroll listener on every registered page's list; pages not yet
        // instantiated return null and are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = adapter.getRegisteredFragment(i);
            if (fragment != null && fragment instanceof RssContentFragment) {
                RecyclerView recyclerView = ((RssContentFragment) fragment).getRecyclerView();
                if (recyclerView != null) {
                    recyclerView.setOnScrollListener(null);
                }
            }
        }

        int pos = viewPager.getCurrentItem();
        Fragment fragment = adapter.getRegisteredFragment(pos);

        // If the current page's fragment is not registered yet, nothing is enabled here; the
        // item-instantiated listener calls this method again when it appears.
        if (fragment != null && fragment instanceof RssContentFragment) {
            RecyclerView recyclerView = ((RssContentFragment) fragment).getRecyclerView();
            if (recyclerView != null) {
                L.debug(TAG, "Enabling toolbar auto hide for position " + pos);
                enableToolBarAutoHide(recyclerView);
            } else {
                L.warning(TAG, "Null when enabling toolbar auto hide for position " + pos);
            }
        }
    }

    private ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateToolBarAutoHide();
                // Make sure the toolbar is visible
                autoShowOrHideToolBar(true);

                // Reads out the new page's title for accessibility services after a swipe or tab
                // tap.
                tabLayout.announceForAccessibility(adapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /*
     * Save items to storage
     */
    private void saveItems(final FullRSSParser parser) {
        // Runs the store on the shared AsyncTask executor so the feed-loading task can continue
        // without waiting for it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The storage call does not declare IOException; this keeps the catch legal
                    if (false) {
                        throw (IOException) null;
                    }
                    // Any failure while storing is only logged; the displayed list is unaffected.
                    FullRSS.storeItems(parser);
                } catch (IOException e) {
                    L.error(TAG, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Matches the zero-duration transition set in onCreate so leaving the screen is not
        // animated either.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenView("RSSList");
    }

    @Override
    protected void onToolBarAutoShowOrHide(boolean show) {
        // The header bar slides by the bottom edge of the toolbar view inside it; a toolbar whose
        // bottom is at 168 px moves the header up 168 px over 300 ms.
        View toolBar = findViewById(R.id.rss_header_bar);
        View view = findViewById(R.id.rss_toolbar);

        if (show) {
            toolBar.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        } else {
            toolBar.animate()
                    .translationY(-view.getBottom())
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        }
    }

    @Override
    protected int getToolBarAutoHideItemThreshold() {
        return 1;
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_rss";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Callback from LoginBuyActivity
        if (requestCode == RC_LOGIN) {
            // The spinner stays on while the login result is handled and is switched off here only
            // when login did not succeed.
            setSpinnerState(true);
            if (resultCode == Activity.RESULT_OK) {
                updateNavDrawerOnUpdatedCredentials();

                // Forward callback to RssDetailActivity
                Intent forwardToRssDetailIntent = new Intent(this, RssDetailActivity.class);
                // The extras put into the login intent by the card's login dialog (item guid and
                // list) come back in the result and are passed on, so login continues straight to
                // the detail screen.
                forwardToRssDetailIntent.putExtras(data.getExtras());
                // Uses the detail request code, so the detail screen's result later goes through
                // the RC_VIEW_RSS branch below.
                startActivityForResult(forwardToRssDetailIntent, KioskActivity.RC_VIEW_RSS);
            } else {
                setSpinnerState(false);
            }
        }

        if (requestCode == KioskActivity.RC_VIEW_RSS) {
            // Forward callback from RssDetailActivity to RssContentFragment
            if (adapter != null && viewPager != null) {
                // Only the fragment of the page shown now receives the detail result; other pages
                // do not see it.
                Fragment frag = adapter.getRegisteredFragment(viewPager.getCurrentItem());

                if (frag != null && frag instanceof RssContentFragment) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void injectDaggerComponent() {
        // Asks the app's Dagger component to inject this activity's fields.
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }
}
