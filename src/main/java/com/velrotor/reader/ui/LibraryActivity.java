/*
 * Shows the reader's library of catalogs and switches it between a normal view, a search page and
 * a delete mode. Catalogs, top-story covers, search results, the query, the current state and the
 * searchable flag live in LibraryViewModel, so they survive recreation. On start, restoreFragments
 * either rebuilds the screen from the fragments the fragment manager restored or calls
 * loadCatalogs, which queries the database in the background and installs a fresh LibraryFragment.
 * Opening the search view pushes LibrarySearchFragment onto the back stack, and queries of three
 * or more characters run a background search that refills the result list. Every state switch goes
 * through onStateChanged, and the back-stack size picks the toolbar's navigation icon.
 */
package com.velrotor.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.notification.NotificationHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibrarySearchFragment;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the adapter's callbacks for covers, front pages, removals, selection and state changes,
 * and listens to back-stack changes to swap the navigation icon.
 */
public class LibraryActivity extends BaseActivity implements LibraryItemAdapter.LibraryCallBackInterface,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Passed to queryCatalogs as a filter, so only catalogs whose partialcontent column holds the
     * Full constant's name are loaded, giving the clause partialcontent = 'Full'.
     */
    private static final String partialContentFilter = "partialcontent = '" +
            AbstractCatalogData.PartialContent.Full.name() + "'";
    private static final String LOG_TAG = LibraryActivity.class.getSimpleName();

    /**
     * The same tags are used when adding fragments and when restoreFragments looks them up after
     * recreation, so they must stay equal in both places; the search tag also names the back-stack
     * entry.
     */
    private final String libraryFragmentTag = "com.velrotor.areader.LIBRARY_FRAGMENT_TAG";
    private final String searchFragmentTag = "com.velrotor.areader.SEARCH_FRAGMENT_TAG";

    private ProgressBar spinner;
    private SearchView searchView;

    /**
     * Kept so a newer load, or onDestroy, can cancel a load still in flight.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    private LibrarySearchFragment searchFragment;
    private Toolbar headerToolbar;
    private Toolbar actionBarToolbar;

    /**
     * Holds the query of the last search whose results were delivered, until focus loss reports it
     * once and resets it to null.
     */
    private String searchQuery;
    private AsyncTask<Void, Void, ArrayList<Article>> searchTask;
    private LibraryFragment libraryFragment;
    private DrawerLayout drawerLayout;
    /**
     * A snapshot of the auto_delete preference; onResume compares it with the current value to see
     * whether it changed while the screen was away.
     */
    private String autoDeletePreference;
    private LibraryViewModel viewModel;

    /**
     * DELETING and LOCKED_DELETING both put the fragment into delete mode and show the header
     * toolbar; onSelectionCleared only leaves DELETING, and back press leaves either one.
     */
    public enum StateOfLibrary { NORMAL, SEARCHING, DELETING, LOCKED_DELETING }

    public LibraryActivity() {
        super();
        // Read in the constructor, before onCreate, through the static Application access rather
        // than this activity's resources.
        autoDeletePreference = ReaderPreferenceUtilities.getString("auto_delete", Application.getVR().getResourceString(R.string.x));
    }

    /**
     * Returns the screen to NORMAL; the query is set to null, not empty, so restoreFragments will
     * not treat the search as still open. A search still running is cancelled, so its result never
     * reaches the closed search page.
     */
    private void resetSearch(boolean resetSearchView) {
        // Cancelling with interruption means a cancelled AsyncTask runs onCancelled instead of
        // onPostExecute, so the spinner is hidden here instead.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
            setSpinnerState(false);
        }
        if (resetSearchView) {
            searchView.onActionViewCollapsed();
        }
        applyHeaderTitle(ResourcesUtilities.getString(R.string.n1));
        onStateChanged(StateOfLibrary.NORMAL);
        searchView.setQuery("", false);
        viewModel.setSearchQuery(null);
        searchFragment = null;
        // Pops the search entry, so onBackStackChanged sees an empty back stack and restores the
        // drawer icon.
        getSupportFragmentManager().popBackStack();
    }

    private void loadCatalogs() {
        // A previous load is cancelled without interruption; its onPostExecute then returns early
        // through isCancelled, so only the newest load replaces the fragment. Loads run on the
        // serial executor, so two never fill the shared list at once.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DatabaseHelper db = DatabaseHelper.getInstance();
                // Cleared first so a true value left by an earlier load cannot survive a load that
                // finds nothing to show.
                viewModel.setSearchable(false);
                viewModel.getCatalogs().clear();
                // The view model's own list object is emptied and refilled in place, newest
                // published first.
                viewModel.getCatalogs().addAll(db.queryCatalogs(null, "published DESC", partialContentFilter));
                // Covers are built only in the mobile edition, keyed by catalog key, and only for
                // a top-story article with a non-empty title and at least one image; its first
                // image becomes the cover.
                if (Application.isMobileEdition()) {
                    viewModel.getTopStoryCovers().clear();
                    for (Catalog catalog : viewModel.getCatalogs()) {
                        Article article = DatabaseHelper.getInstance().getTopStoryArticle(catalog);
                        if (article != null && article.getImages().size() > 0 && !TextUtils.isEmpty(article.getTitle())) {
                            viewModel.getTopStoryCovers().put(catalog.getKey(),
                                    new TopStoryCoverData(article.getCustomer(), article.getCatalogId(), article.getRefId(),
                                            article.getTitle(), article.getImages().get(0)));
                            // The searchable flag here means at least one catalog has content to
                            // show; it decides whether the search view is visible after loading.
                            viewModel.setSearchable(true);
                        }
                    }

                }

                // When no cover was made, or this is not the mobile edition, searchability falls
                // back to whether any catalog is downloaded.
                if (!viewModel.isSearchable()) {
                    updateDownloadedFlag(viewModel.getCatalogs());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Besides a superseded load, an activity that is going away gets no fragment
                // transaction.
                if (isCancelled() || isFinishing() || isDestroyed()) {
                    return;
                }

                libraryFragment = LibraryFragment.newInstance();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.b2, libraryFragment, libraryFragmentTag);
                fragmentTransaction.commit();

                // The search view is shown only once the load has decided whether anything is
                // searchable.
                searchView.setVisibility(viewModel.isSearchable() ? View.VISIBLE : View.GONE);
                setSpinnerState(false);
            }
        };
        // The serial executor keeps loads one after another, while searches use the thread pool
        // and do not queue behind them.
        loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * An empty title hides the title text and lets the search view fill the toolbar's width; any
     * other title shrinks the search view to its content so the title fits beside it.
     */
    private void applyHeaderTitle(String titleText) {
        TextView tv = (TextView) actionBarToolbar.findViewById(R.id.s2);
        tv.setText(titleText);

        if (TextUtils.isEmpty(titleText)) {
            tv.setVisibility(View.GONE);
            searchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            tv.setVisibility(View.VISIBLE);
            searchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void setupSearchListeners() {

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is emptied so the expanded search view takes the whole toolbar.
                LibraryActivity.this.applyHeaderTitle("");
                searchView.setQueryHint(ResourcesUtilities.getString(R.string.g3));
                // An empty query, unlike the null that resetSearch sets, marks the search page as
                // open for restoreFragments.
                viewModel.setSearchQuery("");

                if (searchFragment == null) {
                    searchFragment = LibrarySearchFragment.newInstance();
                }
                // Adding to the back stack makes the entry count greater than zero, so
                // onBackStackChanged switches the navigation icon to the one that closes the
                // search.
                getSupportFragmentManager().beginTransaction().replace(R.id.b2, searchFragment, searchFragmentTag).addToBackStack(searchFragmentTag).commit();

                onStateChanged(StateOfLibrary.SEARCHING);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning true consumes the close event, so the view does not run its own
                // clear-and-collapse; only the stored query is emptied and the search page stays
                // open.
                viewModel.setSearchQuery("");
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(final String query) {
                // The query is stored only while the search page exists, so typing before it opens
                // does not mark a search as open.
                if (searchFragment != null) {
                    viewModel.setSearchQuery(query);
                }
                // Short queries never search: with "ab" control reaches the clearing branch below,
                // while "abc" shows the spinner and starts a search.
                if (query.length() >= 3) {
                    setSpinnerState(true);

                    // An unfinished search is cancelled with interruption; a cancelled task skips
                    // onPostExecute, so only the newest query's results reach the page.
                    if (searchTask != null) {
                        if (searchTask.getStatus() == AsyncTask.Status.RUNNING || searchTask.getStatus() == AsyncTask.Status.PENDING)
                            searchTask.cancel(true);
                    }
                    searchTask = new AsyncTask<Void, Void, ArrayList<Article>>() {

                        @Override
                        protected ArrayList<Article> doInBackground(Void... params) {


                            // Without a library fragment the catalogs have not been loaded into
                            // the screen, so the search yields an empty list.
                            if (libraryFragment != null) {

                                // Searches the catalogs held by the view model for the query; the
                                // running task is handed along with them.
                                ArrayList<Article> filterList = SearchHelper.searchArticles(viewModel.getCatalogs(), query, searchTask);
                                return filterList;
                            } else {
                                return new ArrayList<>();
                            }
                        }

                        @Override
                        protected void onPostExecute(ArrayList<Article> articles) {
                            // Results replace the shared article list in place before the page is
                            // told to redraw, and the query is kept for tracking on focus loss.
                            viewModel.getArticles().clear();
                            viewModel.getArticles().addAll(articles);
                            searchFragment.updateResults();
                            searchQuery = query;
                            setSpinnerState(false);
                        }
                    };

                    // Runs on the thread pool, so a search is not held up by a catalog load on the
                    // serial executor.
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    return true;
                }

                // Dropping below three characters while searching empties the results instead of
                // leaving those of a longer query shown.
                if (viewModel.getState() == StateOfLibrary.SEARCHING) {
                    // If we were previously searching and we now does not evaluate to a search, do a clear
                    viewModel.getArticles().clear();
                    searchFragment.clearSearch();
                }

                // Returning false leaves short-query text changes to the view's default handling.
                return false;

            }


            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searching already happens as text changes, so submit only drops focus, which
                // hides the keyboard and fires the tracking listener.
                searchView.clearFocus();
                return true;
            }

        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each delivered search is tracked at most once, with its result count, because
                // the query is reset right after reporting.
                if (!hasFocus && searchQuery != null) {
                    TrackingUtilities.INSTANCE.trackSearch(null, searchQuery, AbstractTracker.Action.Local, viewModel.getArticles().size());
                    searchQuery = null;
                }
            }
        });
    }

    /**
     * Runs in onCreate after the view model is fetched; fragments re-added by the fragment manager
     * are reused instead of reloading from the database.
     */
    private void restoreFragments() {
        libraryFragment = (LibraryFragment) getSupportFragmentManager().findFragmentByTag(libraryFragmentTag);

        if (libraryFragment != null) {
            // A non-null query means the search page was open when the activity was recreated, so
            // the search view is expanded and refilled with the saved text.
            if (viewModel.getSearchQuery() != null) {
                searchFragment = (LibrarySearchFragment) getSupportFragmentManager().findFragmentByTag(searchFragmentTag);
                searchView.onActionViewExpanded();
                searchView.setQuery(viewModel.getSearchQuery(), false);
                onStateChanged(StateOfLibrary.SEARCHING);
                applyHeaderTitle("");
            }
            // Reapplies the saved state to the new views, which sets delete mode and the header
            // toolbar again.
            onStateChanged(viewModel.getState());
            searchView.setVisibility(viewModel.isSearchable() ? View.VISIBLE : View.GONE);
            setSpinnerState(false);
        } else {
            // No library fragment means a first start, so catalogs are loaded from the database.
            loadCatalogs();
        }
    }

    /**
     * Sets searchable when at least one catalog is downloaded, stopping at the first match; an
     * empty list leaves it false.
     */
    private void updateDownloadedFlag(List<Catalog> catalogs) {
        viewModel.setSearchable(false);
        for (Catalog catalog : catalogs) {
            if (DatabaseHelper.getInstance().isCatalogDownloaded(catalog, null)) {
                viewModel.setSearchable(true);
                break;
            }
        }
    }

    @Override
    public void onTopStoryClicked(Catalog catalog, String refId) {
        // Reload the catalog from the database before opening it
        new AsyncTask<Void, Void, Catalog>() {

            @Override
            protected Catalog doInBackground(Void... voids) {
                return DatabaseHelper.getInstance().getCatalog(catalog.getCustomer(), catalog.getId());
            }

            @Override
            protected void onPostExecute(Catalog catalog) {
                // The lookup ends after the activity may have left, so nothing is started then.
                if (ActivityUtility.isFinishingOrDestroyed(LibraryActivity.this)) {
                    return;
                }
                // A null catalog means it is no longer in the database, so a message is shown and
                // the list is reloaded.
                if (catalog != null) {
                    Intent intent = LibraryCoverImageCardHelper.createArticleIntent(LibraryActivity.this, catalog.getCustomer(), catalog.getId(), refId);
                    startActivity(intent);
                } else {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getText(R.string.K3), Toast.LENGTH_SHORT).show();
                    loadCatalogs();
                }
            }
        }.execute();
    }

    public void clearSearchFocus() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onItemsRemoved(ArrayList<Catalog> catalogs) {
        // Deletes the removed catalogs in the background, then leaves delete mode on the main
        // thread.
        new AsyncTask<List<Catalog>, Void, Void>() {

            @Override
            protected Void doInBackground(List<Catalog>... params) {
                // Holds only the latest catalog's outcome; a failed delete is logged with the
                // catalog's title and the loop goes on with the next one.
                boolean result = true;
                DownloadManager downloadManager = new DownloadManager();
                for (Catalog catalog : params[0]) {
                     result = downloadManager.deleteCatalog(catalog);
                     if (result) {
                         TrackingUtilities.INSTANCE.trackCatalogDeleted(catalog, false);
                     } else {
                         L.warn(LOG_TAG, LibraryActivity.this.getApplicationContext().getString(R.string.C0, catalog.getTitle()));
                     }
                }
                // Notifications for the whole removed list are dropped, whether or not each delete
                // succeeded.
                NotificationHelper.removeNotifications(params[0]);
                if (libraryFragment != null) {
                    // Searchability is recomputed, since the deleted catalogs may have been the
                    // only downloaded ones.
                    updateDownloadedFlag(viewModel.getCatalogs());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (ActivityUtility.isFinishingOrDestroyed(LibraryActivity.this)) {
                    return;
                }
                // Undoes the spinner and orientation lock that the confirm button set up before
                // clearing the selection.
                setSpinnerState(false);
                if (libraryFragment != null && viewModel.getCatalogs().size() == 0) {
                    libraryFragment.setEmptyViewVisible(true);
                    // We have no catalogs after edit state was finished...
                    // Invalidate options menu
                    invalidateOptionsMenu();
                }
                searchView.setVisibility(viewModel.isSearchable() ? View.VISIBLE : View.GONE);
                onStateChanged(StateOfLibrary.NORMAL);
                allowOrientationChanges();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalogs);
    }

    @Override
    public void onSelectionCleared() {
        // Only plain DELETING returns to NORMAL; LOCKED_DELETING stays when the selection empties.
        if (viewModel.getState() == StateOfLibrary.DELETING) {
            onStateChanged(StateOfLibrary.NORMAL);
        }
    }

    /**
     * True means the search page is on the back stack, so the icon closes the search; false makes
     * it open the navigation drawer.
     */
    protected void updateNavigationIcon(boolean enable) {
        if (enable) {
            actionBarToolbar.setNavigationIcon(R.drawable.v);
            actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetSearch(true);
                }
            });
        } else {
            actionBarToolbar.setNavigationIcon(R.drawable.n);
            actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    @Override
    public void onBackStackChanged() {
        // Called on every back-stack change and once from onPostCreate, so the icon always matches
        // whether the search page is showing.
        updateNavigationIcon(getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    /**
     * Slides the header toolbar in from one toolbar height above over 250 ms, or back up the same
     * distance; the visibility checks skip an animation when the toolbar is already in the target
     * state.
     */
    public void animateHeaderToolbar(boolean show) {
        if (show) {
            if (headerToolbar.getVisibility() == View.INVISIBLE) {
                ValueAnimator deleteTitleAnimation = ValueAnimator.ofFloat(-headerToolbar.getHeight(), 0);
                deleteTitleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        headerToolbar.setTranslationY((Float)animation.getAnimatedValue());
                    }
                });
                deleteTitleAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Made visible at the start so the slide-in can be seen.
                        headerToolbar.setVisibility(View.VISIBLE);
                    }
                });
                deleteTitleAnimation.setDuration(250);
                deleteTitleAnimation.start();
            }
        } else {
            if (headerToolbar.getVisibility() == View.VISIBLE) {
                ValueAnimator deleteTitleAnimationOff = ValueAnimator.ofFloat(0, -headerToolbar.getHeight());
                deleteTitleAnimationOff.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        headerToolbar.setTranslationY((Float)animation.getAnimatedValue());
                    }
                });
                deleteTitleAnimationOff.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // INVISIBLE rather than GONE keeps the toolbar laid out, so getHeight
                        // still gives the distance for the next slide-in.
                        headerToolbar.setVisibility(View.INVISIBLE);
                    }
                });
                deleteTitleAnimationOff.setDuration(250);
                deleteTitleAnimationOff.start();
            }
        }
    }

    /**
     * Single path for state switches: the fragment's delete mode and the header toolbar follow the
     * new state before it is stored; with no library fragment yet, only the toolbar and the stored
     * state change.
     */
    @Override
    public void onStateChanged(StateOfLibrary state) {
        if (libraryFragment != null) {
            libraryFragment.setDeleteMode(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        }
        animateHeaderToolbar(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        viewModel.setState(state);
    }

    /**
     * Shows the message in a dismissable dialog with an OK button.
     */
    public void showInfoMessage(String message) {
        new AlertDialog.Builder(this)
                .setTitle(appResources.getString(R.string.X0))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    @SuppressLint("NewApi")
    public void onFrontPageClicked(Catalog catalog, ImageView imageView) {
        // The catalog is read again from the database before the spread screen opens; a null
        // result shows a message and reloads, as in onTopStoryClicked.
        new AsyncTask<Void, Void, Catalog>() {

            @Override
            protected Catalog doInBackground(Void... voids) {
                return DatabaseHelper.getInstance().getCatalog(catalog.getCustomer(), catalog.getId());
            }

            @Override
            protected void onPostExecute(Catalog catalog) {
                if (ActivityUtility.isFinishingOrDestroyed(LibraryActivity.this)) {
                    return;
                }
                if (catalog != null) {

                    Intent intent = new Intent(LibraryActivity.this, SpreadActivity.class);
                    intent.putExtra("com.velrotor.reader.catalog", catalog);
                    // The catalog and the calling class name go to SpreadActivity as extras, and
                    // it is started for a result with request code 0.
                    intent.putExtra("com.velrotor.reader.class_name", LibraryActivity.class.toString());

                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getText(R.string.K3), Toast.LENGTH_SHORT).show();
                    loadCatalogs();
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Back closes the search first, then leaves delete mode, and only in NORMAL runs the
        // default handling; the transition animation is removed in all three cases.
        if (viewModel.getState() == StateOfLibrary.SEARCHING) {
            resetSearch(true);
        } else if (viewModel.getState() == StateOfLibrary.DELETING || viewModel.getState() == StateOfLibrary.LOCKED_DELETING){
            onStateChanged(StateOfLibrary.NORMAL);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before applyHeaderTitle, which needs the search view and action-bar
        // toolbar.
        setContentView(R.layout.j);
        overridePendingTransition(0, 0);

        spinner = (ProgressBar) findViewById(R.id.h2);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) findViewById(R.id.b4);

        // Takes the searchable configuration that SearchManager holds for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        actionBarToolbar = getActionBarToolbar();
        headerToolbar = (Toolbar) findViewById(R.id.L4);

        ImageButton cancelImageButton = (ImageButton) findViewById(R.id.X1);
        ImageButton confirmImageButton = (ImageButton) findViewById(R.id.W1);
        drawerLayout = (DrawerLayout) findViewById(R.id.g1);

        applyHeaderTitle(ResourcesUtilities.getString(R.string.n1));

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStateChanged(StateOfLibrary.NORMAL);
            }
        });

        confirmImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner and orientation lock set here are undone in onItemsRemoved once
                // deletion finishes.
                setSpinnerState(true);
                disableOrientationChanges();
                libraryFragment.clearSelection();
            }
        });

        // The view model must exist before restoreFragments, which reads its query, state and
        // searchable flag.
        viewModel = new ViewModelProvider(this).get(LibraryViewModel.class);
        restoreFragments();

        getSupportFragmentManager().addOnBackStackChangedListener(LibraryActivity.this);
        setupSearchListeners();

        // The message extra is shown once and then removed from the intent, so a recreated
        // activity reading the same intent does not show it again.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("com.velrotor.areader.info.message.to.display.in.kiosk")) {
            showInfoMessage(getIntent().getStringExtra("com.velrotor.areader.info.message.to.display.in.kiosk"));
            getIntent().removeExtra("com.velrotor.areader.info.message.to.display.in.kiosk");
        }

        // A download manager is started on every creation of this screen.
        new DownloadManager().start();
    }

    @Override
    protected void onDestroy() {
        // Cancels without interruption; the load then runs onCancelled instead of onPostExecute,
        // so no fragment transaction follows destruction.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearSearchFocus();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the first navigation icon from the back stack, which after recreation may already
        // hold the search entry.
        onBackStackChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenView("Library");

        // The fragment refreshes only when the preference differs from the snapshot; the snapshot
        // is updated only when a fragment existed, so an unhandled change is caught again on a
        // later resume.
        if (!autoDeletePreference.equals(ReaderPreferenceUtilities.getString("auto_delete", appResources.getString(R.string.x)))) {
            if (libraryFragment != null) {
                libraryFragment.refresh();
                autoDeletePreference = ReaderPreferenceUtilities.getString("auto_delete", appResources.getString(R.string.x));
            }
        }
    }

    public StateOfLibrary getLibraryState() { return viewModel.getState(); }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_library";
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    /**
     * Called from the search and load tasks as well as the delete flow; hidden means GONE, so the
     * spinner takes no room.
     */
    @Override
    public void setSpinnerState(boolean shouldBeVisible) {
        spinner.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
    }
}
