/*
 * Shows the bookmark list in a RecyclerView backed by BookmarksContentAdapter, with a bottom bar
 * that slides in while items are selected. The selection count reaches the screen through
 * updateCount, which toggles the bar and sets its plural label. Scrolling, pausing and the
 * show-selected button all act on the adapter's selection. Each onResume turns the spinner on and
 * reloads the bookmarks, and setSpinnerState shows or hides the progress bar.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

public class BookmarksActivity extends BaseActivity {

    private BookmarksContentAdapter adapter;

    private ProgressBar spinner;

    private LinearLayout bottomBar;

    private TextView countText;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * The last requested bar state; setBarVisible compares against it so that repeated calls with
     * the same value start no new animation.
     */
    private boolean barVisible;

    protected void setBarVisible(boolean visible) {
        if (visible == barVisible) return;
        barVisible = visible;

        animateBar(visible);
    }

    public void updateCount(int count) {
        // A count of 0 hides the bar and leaves the old label text in place, unseen.
        setBarVisible(count > 0);
        if (count > 0) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument. For example, 3 picks the form for 3 and fills in "3".
            String text = Application.getVR().getQuantityString(R.plurals.bookmarks_selected, count, count);
            countText.setText(text);
        }
    }

    protected void animateBar(boolean visible) {
        if (visible) {
            // The bar is first moved down by its own height, then slides up to 0 while fading to
            // alpha 1 over 300 ms; hiding reverses both.
            bottomBar.setTranslationY(bottomBar.getHeight());
            bottomBar.animate()
                    .translationY(0)
                    .alpha(1)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        } else {
            bottomBar.animate()
                    .translationY(bottomBar.getHeight())
                    .alpha(0)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        }
    }

    public void scrollToSelected() {
        int selectedIndex = adapter.getSelectedPosition();
        // -1 means nothing is selected, so no scroll happens.
        if (selectedIndex > -1) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns off the exit transition, matching the call in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmarks);

        // Get the ActionBar
        getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.bookmarks_title);

        recyclerView = (RecyclerView) findViewById(R.id.bookmarks_list);

        spinner = (ProgressBar) findViewById(R.id.bookmarks_progress);
        bottomBar = (LinearLayout) findViewById(R.id.selected_bar);
        countText = (TextView) findViewById(R.id.selected_count);

        Button selectedButton = (Button) findViewById(R.id.show_selected_button);
        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToSelected();
            }
        });

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        overridePendingTransition(0, 0);

        mAnimateStatusBarColorWhenHidingToolBar = false;
        registerHideableHeaderView(findViewById(R.id.headerbar));
        enableToolBarAutoHide(recyclerView);

        adapter = new BookmarksContentAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll that starts, whether by drag or by settling, clears the selection and
                // hides the bar.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.clearSelection();
                    updateCount(0);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The selection does not survive leaving the screen.
        adapter.clearSelection();
        updateCount(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingUtilities.INSTANCE.trackScreenView("BookmarkList");

        // The spinner goes on before loadBookmarks and only turns off when setSpinnerState(false)
        // is called.
        setSpinnerState(true);

        adapter.loadBookmarks();
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_bookmarks";
    }

    @Override
    protected int getToolBarAutoHideItemThreshold() {
        return 1;
    }

    @Override
    public void injectDaggerComponent() {
        // Dagger injection through the component from GenericComponentWrapper for this
        // application.
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    @Override
    public void setSpinnerState(boolean visible) {
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
