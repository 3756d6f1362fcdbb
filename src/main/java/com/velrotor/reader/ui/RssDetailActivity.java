/*
 * Shows a list of RSS articles full screen in a ViewPager with one RssDetailFragment per article.
 * It starts at the article whose guid came with the intent, or at the position saved on
 * recreation. Toolbar buttons, keys, the back button and outside touches go either to the pager's
 * current fragment or to every registered fragment, so sharing acts on one page while text zoom
 * stays equal on all pages. Article views are tracked when a different page is selected, on a
 * fresh start at the first article, on restart and when the screen turns on, through a receiver
 * registered in onCreate and unregistered in onDestroy. Theme and boolean resources decide the
 * page transitions and whether neighbouring pages peek in.
 */
package com.velrotor.reader.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.adapters.RssPagerAdapter;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.RssDetailFragment;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.HackyViewPager;
import com.velrotor.reader.view.animation.DepthPageTransformer;
import com.velrotor.reader.view.animation.ZoomOutPageTransformer;

import java.util.ArrayList;

/**
 * This Activity consists of one ViewPager with one Fragment per article.
 */
public class RssDetailActivity extends BaseActivity {

    private static final String TAG = "RssDetailActivity";

    /**
     * Articles taken from the intent or the restored state; page positions index directly into
     * this list.
     */
    private ArrayList<FullRSS> rssList;
    private String trackingSource;
    private HackyViewPager viewPager;
    /**
     * Holds only fragments that currently exist, so a lookup by position returns null for pages
     * not yet created or already released.
     */
    private RegisteringFragmentStatePagerAdapter pagerAdapter;
    private Bundle savedState;
    private BroadcastReceiver screenReceiver;
    /**
     * Last page position that was tracked. It starts at -1 so that the first selection always
     * counts.
     */
    private int currentPosition = -1;

    /**
     * Reads a boolean flag attribute from the current theme.
     */
    private boolean isThemeFlagSet() {
        Resources.Theme theme = this.getTheme();
        TypedValue onOffFlag = new TypedValue();
        // resolveAttribute returns false when the theme does not define the attribute, which reads
        // as unset; otherwise any nonzero data value counts as set.
        return theme != null && theme.resolveAttribute(R.attr.a, onOffFlag, true) && onOffFlag.data != 0;

    }

    private void trackRssView(int currentPosition) {
        // Throws if the position lies outside rssList.
        FullRSS rssItem = rssList.get(currentPosition);
        TrackingUtilities.INSTANCE.trackRssView(rssItem);

    }

    public void shareCurrentArticle() {
        // The fragment for the current page may not be registered yet, in which case sharing does
        // nothing.
        RssDetailFragment detailFragment = (RssDetailFragment)
                pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());

        if (detailFragment != null) {
            detailFragment.shareRss();
        }
    }

    /**
     * Changes the text zoom of every registered article fragment by amount,
     * so all pages keep the same font size.
     */
    public void changeTextZoomBy(int amount) {
        SparseArray<Fragment> fragments = pagerAdapter.getRegisteredFragments();

        // Go through all fragments in the adapter, to sync font size
        for (int i = 0; i < fragments.size(); i++) {
            // SparseArray keys are page positions and may have gaps, so entries are walked by
            // index and fetched through keyAt.
            RssDetailFragment fragment = ((RssDetailFragment) fragments.get(fragments.keyAt(i)));

            if (fragment != null) {
                fragment.changeTextZoom(amount);
            }
        }
    }

    @Override
    protected int getNavigationIcon() {
        // The theme flag also chooses between the two navigation drawables.
        if (isThemeFlagSet())
            return R.drawable.m;
        else
            return R.drawable.g;
    }

    @Override
    public void onBackPressed() {
        RssDetailFragment detailFragment = (RssDetailFragment)
                pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        // The current page gets the first chance to consume the back press. The activity handles
        // it only when the page declines or does not exist.
        if (detailFragment != null &&
                detailFragment.goBack()) {
            // Handled by the fragment
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that later steps in onCreate can tell a fresh start from a recreation.
        savedState = savedInstanceState;

        L.debug(TAG, "RssDetailActivity onCreate started");

        // Set the view
        setContentView(R.layout.e);

        //Setup toolbar
        Toolbar toolbar = getActionBarToolbar();
        // The up arrow is routed to onBackPressed, so it behaves like the back button and lets the
        // current page consume it first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Each toolbar button is optional in the layout, so listeners are attached only to the
            // buttons found.
            ImageView zoomOut = (ImageView) toolbar.findViewById(R.id.Y3);
            ImageView share = (ImageView) toolbar.findViewById(R.id.X3);
            ImageView zoomIn = (ImageView) toolbar.findViewById(R.id.O3);
            if (zoomOut != null) {
                zoomOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Zoom out lowers the text zoom of all pages by 10, and zoom in raises it
                        // by 10.
                        changeTextZoomBy(-10);
                    }
                });
            }
            if (zoomIn != null) {
                zoomIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeTextZoomBy(10);
                    }
                });
            }
            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareCurrentArticle();
                    }
                });
                // The share button keeps its listener but is hidden when the resource flag is
                // off.
                if (!appResources.getBoolean(R.bool.s))
                    share.setVisibility(View.GONE);
            }
        }
        if (Application.isDebug()) {
        }

        screenReceiver = createScreenReceiver();

        // Each extra is read through ActivityUtility from the intent, or from the saved state when
        // the activity is recreated.
        rssList = (ArrayList<FullRSS>) ActivityUtility.getExtra(getIntent(), savedInstanceState, "extra_rss_list");
        trackingSource = (String) ActivityUtility.getExtra(getIntent(), savedInstanceState, "tracking_source");

        // Instantiate a ViewPager
        viewPager = (HackyViewPager) findViewById(R.id.V3);

        // Page transitions and side previews apply only when the theme flag is off; with the flag
        // on, the pager just gets a solid background.
        if (!isThemeFlagSet()) {
            if (appResources.getBoolean(R.bool.f0)) { // Zoom out transition
                // Set the transformation
                viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            }

            // If both transition flags are true, this second call replaces the zoom-out
            // transformer, so the depth transition wins.
            if (appResources.getBoolean(R.bool.b0)) { // Zoom in/out transition
                // Set the transformation
                viewPager.setPageTransformer(true, new DepthPageTransformer());
            }

            // Neighbouring pages show at the edges only when both flags are on. The side padding
            // narrows each page, and turning off padding clipping lets the adjacent pages draw
            // into it.
            if (appResources.getBoolean(R.bool.c0)) { // Show next article next to current article

                if (appResources.getBoolean(R.bool.M)) { // Simple card teasers are shown

                    // Margin between pages
                    viewPager.setPageMargin((int) appResources.getDimension(R.dimen.l));

                    // Layout parameters to display the next and back pages
                    viewPager.setClipToPadding(false);
                    int sidePadding = (int) appResources.getDimension(R.dimen.m);
                    viewPager.setPadding(sidePadding, 0, sidePadding, 0);
                }
            }
        } else {
            viewPager.setBackgroundColor(appResources.getColor(R.color.D));
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ignores selection of the page already tracked, so reselecting the same position
                // does not count twice.
                if (currentPosition != position) {
                    trackRssView(position);
                    currentPosition = position;
                }
            }
        });

        // Full screen, keep the screen on and receive touches outside the window
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_NOT_TOUCH_MODAL together with FLAG_WATCH_OUTSIDE_TOUCH makes the window receive
        // ACTION_OUTSIDE for touches beyond its bounds, which onTouchEvent turns into a back
        // press.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        int iPos = 0;

        if (savedState == null) {
            // Finds the start page by guid. If no article matches, iPos stays 0 and the first
            // article is shown; the guid of the third article gives iPos 2.
            String iGuid = getIntent().getStringExtra("extra_rss_guid");
            for (int i = 0; i < rssList.size(); i++) {
                if (rssList.get(i).getGuid().equals(iGuid)) {
                    iPos = i;
                    break;
                }
            }
            if (iPos >= 0) {
                // The start page is given to the pager before its adapter exists, so the adapter
                // is attached with that page already chosen.
                viewPager.setCurrentItemWhenAdapterIsNull(iPos);
            }
        } else {
            // On recreation the saved position is used instead of searching again.
            iPos = savedState.getInt("extra_position", 0);
        }

        pagerAdapter = new RssPagerAdapter(getSupportFragmentManager(), rssList);
        viewPager.setAdapter(pagerAdapter);

        // Track the first item when the activity is created
        if (savedState == null && iPos == 0) {
            // A fresh start at position 0 is tracked here. currentPosition is set only after the
            // adapter, so any page selection fired while the adapter was attached still passes the
            // check against -1.
            trackRssView(iPos);
        }

        currentPosition = iPos;

        // Track the current article again when the screen is turned on
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Paired with the unregister call in onDestroy. The receiver acts only on screen-on;
        // screen-off is received and ignored.
        registerReceiver(screenReceiver, screenStateFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int eventCode = event.getKeyCode();
        // Left and right keys move one page, and any step past either end is left to the pager.
        switch (eventCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                viewPager.setCurrentItem((viewPager.getCurrentItem() - 1));
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
                return true;

            case KeyEvent.KEYCODE_MINUS:
                changeTextZoomBy(10);
                return true;

            case KeyEvent.KEYCODE_SLASH:
                changeTextZoomBy(-10);
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreen("RSS");

        // Hide the action bar if there is one
        ActionBar actionBar = getActionBar();
        // getActionBar returns the framework action bar, separate from the support toolbar set up
        // in onCreate. When one exists it is hidden and the pager requests full screen.
        if (actionBar != null) {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            actionBar.hide();
        }

        L.debug(TAG, "onResume done");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This value is read back as "extra_position" in onCreate on recreation.
        outState.putInt("extra_position", viewPager.getCurrentItem());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the stopped state counts as a new view of the article on screen.
        trackRssView(viewPager.getCurrentItem());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Go back when a touch happens outside the window
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // ACTION_OUTSIDE arrives only because of the window flags set in onCreate.
            onBackPressed();
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        // onUserInteraction captures TouchEvent in Activity.
        TrackingUtilities.EngagementDurationHandler engagementHandler = TrackingUtilities.INSTANCE.getEngagementDurationHandler();
        // The engagement handler may be absent, in which case interactions are not counted.
        if (engagementHandler != null) {
            engagementHandler.registerInteraction();
        }
    }

    public BroadcastReceiver createScreenReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads viewPager when the broadcast arrives, so it tracks whichever page is
                // showing when the screen comes back on.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    trackRssView(viewPager.getCurrentItem());
                }
            }
        };
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }
}
