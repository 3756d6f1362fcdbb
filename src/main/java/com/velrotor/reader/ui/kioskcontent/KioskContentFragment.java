/*
 * Shows one kiosk tab: onAttach takes the host as scroll listener, onCreate reads the fragment
 * arguments and saved state, and onCreateView builds the RecyclerView with a linear (mobile) or
 * staggered grid layout and then starts loading. Teasers are fetched from the repository on an io
 * thread and delivered on the main thread, where an adapter of a configurable class is created by
 * reflection and attached. The chosen category filter lives in mSelectedCategory; it survives
 * recreation through the saved state, is reapplied whenever an adapter is built, and is offered in
 * an options menu. Scroll movement is reported to the host together with this tab's position.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KioskContentFragment extends BaseFragment implements IKioskContentFragment, NotifyKioskContent {

    private static final String TAG = KioskContentFragment.class.getSimpleName();

    /**
     * Bundle keys read in onCreate, except OFF_SET_TO_FIRST_ITEM, which onCreateView reads.
     */
    public static final String PROVISIONAL = "provisional_id_content";
    public static final String DEMO_PROVISIONAL = "demo_provisional_id_content";
    public static final String IS_FIRST_KIOSK_TAB = "is_first_kiosk_tab";
    public static final String CONTENT_ADAPTER_CLASS = "extra_content_adapter_class";
    public static final String SECTIONS_UNDER_COVER_CARD = "sections_under_cover_card";
    public static final String OFF_SET_TO_FIRST_ITEM = "off_set_to_first_item";
    public static final String RSS_ITEMS = "rss_items";
    public static final String YOUTUBE_ITEMS = "youtube_items";
    public static final String POSITION = "position";
    public static final String LOAD_COVER_IMAGE_ON_TAB_SELECTION = "extra_load_cover_image_on_tab_selection";

    /**
     * These ids serve both as menu item ids and, as decimal strings, as the stored value of
     * mSelectedCategory. Adapter category names are stored in that same field by their title.
     */
    public static final int CATEGORY_ALL = 100;
    /**
     * Every category submenu entry belongs to this group; onOptionsItemSelected handles only items
     * from it.
     */
    public static final int CATEGORY_GROUP = 1;
    public static final int CATEGORY_RSS = 101;

    protected RecyclerView mRecyclerView;
    protected ProgressBar mProgressbar;

    protected KioskContentAdapter mAdapter;

    protected ProvisionalKt.ProvisionalItem mProvisional;
    protected List<FullRSS> mRssItems;
    protected List<YoutubeContentItem> mYouTubeItems;
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    protected String mTitle;
    protected boolean mIsFirstKioskTab = false;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected KioskFragment.OnScrolledListener mOnScrolledListener;
    /**
     * Stays -1 when the POSITION argument is absent and is passed to the host with every scroll
     * report.
     */
    private int mPosition;
    protected JSONObject mConfig;
    private boolean mIsSectionsUnderCoverCard;
    /**
     * Starts as All and is overwritten from saved state in onCreate, so setupAdapter restores the
     * previous filter after recreation.
     */
    private String mSelectedCategory = Integer.toString(CATEGORY_ALL);
    private String mContentAdapterClass;
    private boolean mLoadCoverImageOnTabSelection;

    /**
     * Assigned through KioskContentFragment_MembersInjector; it must be set before loadTeasers
     * runs.
     */
    TeaserRepository teaserRepository;

    public static KioskContentFragment newInstance(final Bundle fragmentArgs) {
        final KioskContentFragment f = new KioskContentFragment();
        f.setArguments(fragmentArgs);
        return f;
    }

    /**
     * The adapter returns -1 when no card has this title, and in that case the list does not move.
     */
    private void scrollToTeaserListCard(final String title) {
        final int scrollTo = mAdapter.getPositionOfCategoryCard(title);
        if (scrollTo > -1) {
            mLayoutManager.scrollToPosition(scrollTo);
        }
    }

    private void setupOnScrollListener() {
        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // On mobile, the raw vertical offset is reported, but only while the list has
                    // at least one child view.
                    if (Application.isMobileEdition()) {
                        if (mRecyclerView.getChildAt(0) != null) {
                            int offset = mRecyclerView.computeVerticalScrollOffset();
                            mOnScrolledListener.scrollContent(getFragmentPosition(KioskContentFragment.this), offset, dy);
                        }
                    } else {
                        // The cast holds because onCreateView builds a StaggeredGridLayoutManager
                        // whenever the edition is not mobile.
                        StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) mLayoutManager;
                        // Passing null lets the layout manager allocate the array, one entry per
                        // span.
                        int[] firstVisibleItemPositions = lm.findFirstVisibleItemPositions(null);
                        // Once scrolled past the first item, report the largest possible offset
                        int offset;
                        // Only the first span's entry is checked. With two spans reporting [3, 4],
                        // the host receives Integer.MAX_VALUE; with [0, 1], it receives the
                        // computed offset.
                        if ((firstVisibleItemPositions.length > 0) && (firstVisibleItemPositions[0] > 0)) {
                            offset = Integer.MAX_VALUE;
                        } else {
                            offset = mRecyclerView.computeVerticalScrollOffset();
                        }
                        mOnScrolledListener.scrollContent(getFragmentPosition(KioskContentFragment.this), offset, dy);
                    }
                }
            });
        }
    }

    /**
     * Returns null when the fragment has no activity. Otherwise the class named by
     * CONTENT_ADAPTER_CLASS must declare a public constructor with exactly these nine parameter
     * types.
     */
    protected KioskContentAdapter getKioskContentAdapter(List<Teaser> teasers) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            try {
                // The adapter class is configurable, so it is created by reflection
                Class clazz = Class.forName(mContentAdapterClass);
                Constructor ctr = clazz.getConstructor(BaseActivity.class, ProvisionalKt.ProvisionalItem.class, List.class, List.class, List.class, boolean.class, ProvisionalKt.ProvisionalItem.class, boolean.class, OnListCollapsedListener.class);
                // The array order must match the parameter types above. The collapse listener is
                // created only for the mobile edition; other editions pass null.
                return (KioskContentAdapter) ctr.newInstance(new Object[]{activity, mProvisional, teasers, mYouTubeItems, mRssItems, mIsFirstKioskTab, mDemoProvisional, mIsSectionsUnderCoverCard, Application.isMobileEdition() ? new OnListCollapsedListener() {
                    @Override
                    public void onListCollapsed(String title) {
                        scrollToCategoryCard(KioskContentFragment.this, title);
                    }
                } : null});
            } catch (ClassNotFoundException e) {
                // Every reflective failure is rethrown unchecked, so a misconfigured adapter class
                // crashes the tab. Failures inside the adapter's own constructor arrive as
                // InvocationTargetException.
                throw new RuntimeException("Class not found: " + mContentAdapterClass, e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Constructor arguments does not match in " + mContentAdapterClass, e);
            } catch (IllegalAccessException e) {
                L.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            } catch (java.lang.InstantiationException e) {
                L.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                L.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * With no provisional, an adapter is built at once with a null teaser list and the spinner is
     * hidden. With a provisional, both steps happen later in the fetch callbacks.
     */
    protected void loadData() {

        if (mProvisional != null) {
            // An empty list is created here and filled only when the fetch succeeds.
            final List<Teaser> teasers = new ArrayList<>();
            loadTeasers(teasers);
        } else {
            setupAdapter(null);
            setSpinnerState(false);
        }
    }

    /**
     * bindFragment ties the subscription to the fragment's lifecycle, so it ends at the matching
     * lifecycle event instead of calling back into a torn-down view.
     */
    @SuppressLint("CheckResult")
    protected void loadTeasers(final List<Teaser> teasers) {
        // The result is delivered on the thread given to observeOn, because the success callback touches
        // views.
        teaserRepository.getTeasers(mProvisional.getCustomer(), mProvisional.getCatalog())
                .compose(com.trello.rxlifecycle3.android.RxLifecycleAndroid.bindFragment(lifecycle()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teasersResult -> {
                    // A JSON config value overrides the resource default. When it is false, the
                    // fetched teasers are dropped and the adapter is built with the empty list.
                    if (mConfig.optBoolean("show_teaser_cards", Application.getVR().getBoolean(R.bool.show_teaser_cards))) {
                        teasers.addAll(teasersResult);
                    }
                    setupAdapter(teasers);
                    setSpinnerState(false);
                }, (t) -> {
                    L.e(TAG, "Getting teasers failed", t);
                    // On failure the adapter is still built with the empty list and the spinner is
                    // hidden, so the tab is not left loading.
                    setupAdapter(teasers);
                    setSpinnerState(false);
                });
    }

    protected void loadTopPhoto() {
        // This acts only when tab-selection loading was requested in the arguments. A configured
        // cover image URL takes precedence over the provisional's own URL.
        if (mLoadCoverImageOnTabSelection && mProvisional != null) {
            String coverImageUrl = getAppResources().getOptionalString(R.string.cover_image_url);

            // Fall back to the provisional's own cover image
            if (TextUtils.isEmpty(coverImageUrl)) {
                coverImageUrl = mProvisional.getCoverImageUrl();
            }

            androidx.fragment.app.FragmentActivity activity = getActivity();
            // The instanceof test alone already rules out null. Hosts other than KioskActivity get
            // no cover image.
            if (activity != null && activity instanceof KioskActivity) {
                ((KioskActivity) activity).loadTopPhoto(coverImageUrl);
            }
        }
    }

    public void notifyContentAdapterDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyKioskFragmentReset() {
        scrollToTop();
    }

    @Override
    public void notifyKioskFragmentSelected() {
        // Every edition scrolls to the top, but only non-mobile editions reload the cover image
        // when the tab is selected.
        scrollToTop();

        if (!Application.isMobileEdition()) {
            loadTopPhoto();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnScrolledListener. Otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            mOnScrolledListener = (KioskFragment.OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnScrolledListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is read here because loadTeasers consults it when the fetch completes.
        mConfig = AppConfig.getInstance().getConfig().getJsonConfig();

        // Arguments must be present; newInstance sets them. The list casts are unchecked and rely
        // on the caller storing the right types.
        mProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable(PROVISIONAL);
        mDemoProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable(DEMO_PROVISIONAL);
        mRssItems = (List<FullRSS>) getArguments().getSerializable(RSS_ITEMS);
        mYouTubeItems = (List<YoutubeContentItem>) getArguments().getSerializable(YOUTUBE_ITEMS);
        mIsFirstKioskTab = getArguments().getBoolean(IS_FIRST_KIOSK_TAB);
        mIsSectionsUnderCoverCard = getArguments().getBoolean(SECTIONS_UNDER_COVER_CARD);
        mLoadCoverImageOnTabSelection = getArguments().getBoolean(LOAD_COVER_IMAGE_ON_TAB_SELECTION);
        mPosition = getArguments().getInt(POSITION, -1);
        // When no adapter class is given, the plain KioskContentAdapter is used.
        mContentAdapterClass = getArguments().getString(CONTENT_ADAPTER_CLASS, KioskContentAdapter.class.getName());

        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mSelectedCategory = savedInstanceState.getString("selected_category");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is built only when it has no visible items, which keeps a second copy from
        // being added on top of an existing one.
        if (!menu.hasVisibleItems()) {
            inflater.inflate(R.menu.kiosk_categories, menu);
            MenuItem menuItem = menu.findItem(R.id.menu_categories);
            SubMenu submenu = menuItem.getSubMenu();

            MenuItem mi = submenu.add(CATEGORY_GROUP, CATEGORY_ALL, 0, Application.getVR().getString(R.string.category_all));
            if (mSelectedCategory.equals(Integer.toString(CATEGORY_ALL))) {
                mi.setChecked(true);
            }

            if (mRssItems != null && mRssItems.size() > 0) {
                mi = submenu.add(CATEGORY_GROUP, CATEGORY_RSS, 0, Application.getVR().getString(R.string.category_rss));
                if (mSelectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                    mi.setChecked(true);
                }
            }

            // This needs mAdapter to be set. setHasOptionsMenu is called only from setupAdapter
            // after a non-null adapter has been assigned.
            List<String> categories = mAdapter.getCategories();
            for (String category : categories) {
                // Category entries all share id 0, so onOptionsItemSelected recognises them by
                // their title.
                mi = submenu.add(CATEGORY_GROUP, 0, 0, category);
                if (mSelectedCategory.equals(category)) {
                    mi.setChecked(true);
                }
            }
            // Exclusive checking keeps exactly one entry checked when the user picks another.
            submenu.setGroupCheckable(CATEGORY_GROUP, true, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        L.d(TAG, "Called onCreateView with provisional " + mProvisional);
        View view = null;
        if (Application.isMobileEdition()) {
            view = layoutInflater.inflate(R.layout.fragment_kiosk_content_mobile, viewGroup, false);
        } else {
            view = layoutInflater.inflate(R.layout.fragment_kiosk_content, viewGroup, false);
        }

        mProgressbar = (ProgressBar) view.findViewById(R.id.loading_spinner);
        // The spinner stays visible until the no-provisional branch or a fetch callback hides it.
        setSpinnerState(true);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_recycler_view);
        // The top padding comes from the arguments and is 0 when the key is absent; the other
        // padding values are kept.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), getArguments().getInt(OFF_SET_TO_FIRST_ITEM), mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());

        if (Application.isMobileEdition()) {
            mRecyclerView.setWillNotDraw(false);
            mRecyclerView.setHasFixedSize(false);
            mLayoutManager = new LinearLayoutManager(getContext());
        } else {
            mRecyclerView.setHasFixedSize(true);
            int spanCount = Application.getVR().getInteger(R.integer.kiosk_span_count);
            mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        setupOnScrollListener();
        // Loading starts only after the layout manager and scroll listener are attached, because
        // setupAdapter sets the adapter on this RecyclerView.
        loadData();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(TAG, "Called onDestroy with provisional " + mProvisional);
        Application.getRefWatcher(getActivity()).watch(this);
        // Detaching the adapter here releases its hold on the RecyclerView when the fragment is
        // destroyed.
        mRecyclerView.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == CATEGORY_GROUP) {
            item.setChecked(true);
            if (item.getItemId() == CATEGORY_ALL) {
                mSelectedCategory = Integer.toString(CATEGORY_ALL);
                mAdapter.setCategoryFilter(null);
            } else if (item.getItemId() == CATEGORY_RSS) {
                mSelectedCategory = Integer.toString(CATEGORY_RSS);
                mAdapter.setRssFilter();
            } else {
                mSelectedCategory = item.getTitle().toString();
                mAdapter.setCategoryFilter(mSelectedCategory);
            }
            return true;
        } else {
            // Items outside the category group return false so that other handlers can process
            // them.
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("selected_category", mSelectedCategory);
    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            if (isAdded()) {
                L.d(TAG, "Fragment " + mTitle + " scrolling to top");
                // Stopping any fling first keeps the jump to position 0 from being carried away by
                // ongoing momentum.
                mRecyclerView.stopScroll();
                if (mLayoutManager != null) {
                    mLayoutManager.scrollToPosition(0);
                }
                // The jump is repeated 100 ms later, again only if a layout manager exists.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLayoutManager != null) {
                            mLayoutManager.scrollToPosition(0);
                        }
                    }
                }, 100);
            } else {
                L.w(TAG, "Fragment " + mTitle + " is not added");
            }
        }
    }

    protected void setupAdapter(final List<Teaser> teasers) {
        // A null adapter, which happens when the fragment is detached, leaves the menu, filter and
        // list untouched.
        mAdapter = getKioskContentAdapter(teasers);
        if (mAdapter != null) {
            List<String> categories = mAdapter.getCategories();
            boolean enableMenu;
            // The menu needs more than one category. For example, a single category "News" leaves
            // it off. Mobile also tolerates a null list; other editions additionally require the
            // show_category_menu resource.
            if (Application.isMobileEdition()) {
                enableMenu = (categories != null && categories.size() > 1);
            } else {
                enableMenu = (categories.size() > 1 && Application.getVR().getBoolean(R.bool.show_category_menu));
            }
            setHasOptionsMenu(enableMenu);

            // The stored choice is mapped back to a filter, so a category picked before rotation
            // is applied to the new adapter.
            if (mSelectedCategory.equals(Integer.toString(CATEGORY_ALL))) {
                mAdapter.setCategoryFilter(null);
            } else if (mSelectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                mAdapter.setRssFilter();
            } else {
                mAdapter.setCategoryFilter(mSelectedCategory);
            }
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public void setSpinnerState(final boolean shouldShow) {
        // INVISIBLE rather than GONE keeps the spinner's layout space reserved.
        int visibility = shouldShow ? View.VISIBLE : View.INVISIBLE;
        mProgressbar.setVisibility(visibility);
    }

    @Override
    public void updateArticleTeasers() {
        // This reads the adapter attached to the RecyclerView rather than mAdapter, so it does
        // nothing until an adapter has been set.
        if (mRecyclerView != null) {
            KioskContentAdapter adapter = (KioskContentAdapter) mRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.updateArticleTeasers();
            }
        }
    }

    @Override
    public void updateRssTeasers() {
        if (mRecyclerView != null) {
            KioskContentAdapter adapter = (KioskContentAdapter) mRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.updateRssTeasers();
            }
        }
    }

    /**
     * These static accessors are what the anonymous scroll and collapse listeners call on this
     * fragment.
     */
    static int getFragmentPosition(KioskContentFragment fragment) {
        return fragment.mPosition;
    }

    static void scrollToCategoryCard(KioskContentFragment fragment, String title) {
        fragment.scrollToTeaserListCard(title);
    }

    @Override
    public ProvisionalKt.ProvisionalItem getProvisional() {
        return mProvisional;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public void injectDaggerComponent() {
        // This needs an attached activity, because the component is looked up from its
        // application.
        GenericComponentWrapper.Companion.getComponent(getActivity().getApplication())
                .inject(this);
    }
}
