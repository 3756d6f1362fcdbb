/*
 * Shows a grid of publication items for a set of titles and lets the user page through them and
 * jump to a date. The list is fetched from kioskRepository with RxJava, running on the io
 * scheduler and delivered on the Android main thread, and bound to the fragment lifecycle.
 * mProvisionals is the one list shared by the adapter, the endless scroll listener and the date
 * search, so it is cleared and refilled in place rather than replaced. The host must implement
 * OnScrolledListener and the fragment needs arguments. When the archive is on, an async task first
 * loads the earliest date, and only then are endless paging and the archive button wired up.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Single;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.Provisional;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment;
import com.velrotor.reader.fragments.dialogs.YearPickerDialogFragment;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.EndlessScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class KioskGridFragment extends BaseFragment implements KioskFragment, NotifyKioskContent {

    public static final String POSITION = "extra_position";
    public static final String TITLES = "com.velrotor.areader.titles_in_grid_kiosk_fragment";
    public static final String LOAD_COVER_IMAGE_ON_TAB_SELECTION = "extra_load_cover_image_on_tab_selection";
    public static final String SECTIONS_UNDER_COVER_CARD = "com.velrotor.areader.sections_under_cover_card";
    public static final String INITIAL_PROVISIONAL_COUNT = "com.velrotor.areader.initial_provisional_count";
    public static final String TOOLBAR_TOP_PADDING = "com.velrotor.areader.toolbar_top_padding";
    public static final String ENABLE_ARCHIVE = "com.velrotor.areader.enable_archive";
    public static final String KIOSK_DEMO_PROVISONAL = "com.velrotor.areader.kiosk_demo_provisional";
    public static final String SHOW_RELATED_PUBLICATIONS = "com.velrotor.areader.show_related";
    public static final String RELATED_TAGS = "related_tags";
    public static final String RELATED_MATCH_TAGS = "related_match_tags";
    public static final String RELATED_TAGS_MODE= "related_tags_mode";
    public static final String RELATED_LIMIT = "related_limit";
    public static final String PROVISIONALS_TO_EXCLUDE = "com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals";
    public static final String PROVISIONAL_LIST_KEY = "com.velrotor.reader.archive_kiosk_fragment_provisional_list";

    public KioskRepository kioskRepository;

    private static final String TAG = KioskGridFragment.class.getSimpleName();
    private final String RESTORE_PROVISIONAL_LIST_KEY = "com.velrotor.reader.list_of_provisionals_in_archive_kiosk_fragment";

    /**
     * The list the grid shows. onCreate replaces it when restoring saved state. Fetch results are
     * copied into this same object, so the endless scroll listener's reference stays current; it
     * is still handed the list again after each insert.
     */
    protected ArrayList<ProvisionalItem> mProvisionals = new ArrayList<ProvisionalItem>();
    /**
     * May become null in onCreate when the arguments carry no exclusion list, so every use checks
     * for null. Removal relies on ProvisionalItem equality.
     */
    protected ArrayList<ProvisionalItem> mExcludes = new ArrayList<ProvisionalItem>();
    protected ProvisionalItem mDemoProvisional;
    private ArchiveSearchActivity.GetDatesFromTitles mLoadDateIntervalTask;
    private FloatingActionButton mArchiveFab;
    private EndlessScrollListener mEndlessScrollListenerWithItemCount;
    /**
     * Item count for the first fetch: the INITIAL_PROVISIONAL_COUNT argument, or 4 on tablets and
     * 2 otherwise.
     */
    private int mCount;
    private boolean mShowErrorMessage;
    /**
     * Days the date search has moved forward. It limits the recursion in
     * checkForProvisionalOnSelectedDate and is reset to 0 before each search.
     */
    private int maxAmountOfDaysToSearchInfuture = 0;
    /**
     * Earliest selectable date. It is set only when the date interval task completes, and both the
     * archive button and endless paging wait for it.
     */
    private Date mMinDate;
    /**
     * Latest selectable date, set in onCreate only when the archive is enabled. setupEndlessScroll
     * formats it, which works because that runs only on the archive path.
     */
    private Date mMaxDate;
    private View mWaterMarkOverlay;
    private VolatileResources mResources;
    private String mTitle = Application.getVR().getString(R.string.kiosk_grid_title);
    private boolean mLoadCoverImageOnTabSelection;
    private boolean mIsShowRelatedPublications;
    private String mRelatedTags;
    private String mRelatedMatchTags;
    private String mRelatedTagsMode;
    private int mRelatedLimit;
    private boolean mUseToolbarTopPadding;

    public Calendar mCalender = Calendar.getInstance();
    protected BaseActivity mActivity;
    protected RecyclerView mRecyclerView;
    protected KioskGridAdapter mAdapter;
    protected GridLayoutManager mLayoutManager;
    protected ProgressBar mProgressBar;
    protected JSONObject mConfig;
    protected String[] mTitles;
    protected OnScrolledListener mOnScrolledListener;
    protected boolean mIsSectionsUnderCoverCard;
    public boolean mArchiveEnable;
    protected int mPosition;
    protected boolean mVisible;
    /**
     * Columns in the grid: 2 on tablets, 1 on phones. The loading card spans all of them.
     */
    protected int mAmountOfGridSpans = (Screen.isTablet() || Screen.isLargeTablet()) ? 2 : 1;


    public static KioskGridFragment newInstance(Bundle args){
        KioskGridFragment fragment = new KioskGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public KioskGridFragment() {
        // Required empty public constructor
    }

    // Returns the position of the provisional published on the given date, moving one day ahead (up to a year) while none is found
    private int checkForProvisionalOnSelectedDate(Calendar calendar) {
        // -1 means no match and is what the caller checks for. The comparison is exact string
        // equality against the yyyy-MM-dd text from createDateString.
        int positionToScrollTo = -1;
        String dateFromCalendar = createDateString(calendar);
        for (int i = 0; i < mProvisionals.size(); i++) {
            ProvisionalItem provisional = mProvisionals.get(i);
            String publicationDate = provisional.getPublicationDate();
            if (publicationDate.equals(dateFromCalendar)) {
                positionToScrollTo = i;
                break;
            }
        }
        // Recurses only while nothing matched, the day counter is at most 365 and there are items
        // to search. Counting the first call, that checks the start day plus up to 366 later days.
        // An empty list returns -1 at once, leaving mShowErrorMessage unchanged.
        if (positionToScrollTo == -1 && maxAmountOfDaysToSearchInfuture <= 365 && mProvisionals.size() > 0) {
            maxAmountOfDaysToSearchInfuture++;
            // Marks that the match is not on the requested day, which the caller turns into a
            // Snackbar.
            mShowErrorMessage = true;
            // Advances the calendar it was given, so callers pass a copy they can afford to
            // change.
            calendar.add(Calendar.DATE, 1);
            positionToScrollTo = checkForProvisionalOnSelectedDate(calendar);
        }
        return positionToScrollTo;
    }

    private String createDateString(Calendar calendar) {
        // A new formatter for each call, since SimpleDateFormat instances are not thread-safe.
        // Formatting in the fixed Copenhagen zone keeps the day the same whatever the device zone
        // is.
        SimpleDateFormat dtFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dtFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        return dtFormatter.format(calendar.getTime());
    }

    private void setFabVisibility() {
        if (mArchiveFab != null && mArchiveEnable) {
            // Resets any vertical offset before show or hide. Only the archive button is handled,
            // and only when archive mode is on.
            mArchiveFab.setTranslationY(0);
            if (mVisible && mProvisionals.size() > 0) {
                mArchiveFab.show();
            } else {
                mArchiveFab.hide();
            }
        }
    }

    /**
     * Needs mMinDate and mMaxDate to be non-null. It is called only after the date interval task
     * has set mMinDate.
     */
    private void setupEndlessScroll() {
        SimpleDateFormat dtFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dtFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        String min = dtFormatter.format(mMinDate);
        String max = dtFormatter.format(mMaxDate);
        // The listener gets the shared item list, the date bounds as yyyy-MM-dd strings and this
        // tab's position. It calls onLoadMore with a date, a direction and a page when the user
        // nears an end.
        mEndlessScrollListenerWithItemCount = new EndlessScrollListener(mLayoutManager, mProvisionals, min, max, mPosition) {

            public AsyncTask<Void, Void, List<Provisional>> loadTask;

            public boolean isLoading() {
                // A load counts as running from onLoadMore's setLoading(true) until its reply or
                // error sets it back; this keeps overlapping scroll events from starting duplicate
                // requests.
                return mAdapter.mIsLoading;
            }

            @Override
            public void onLoadMore(String date, ApiDateDirections direction, int page) {
                // The adapter's loading flag is the guard, so a second scroll event during a
                // request does nothing.
                if (!isLoading()) {
                    L.debug(TAG, "onLoadMore " + date);

                    // Setting the flag before subscribing closes the window for a second request.
                    // The progress bar stays up until success or error clears it.
                    mAdapter.setLoading(true);
                    mProgressBar.setVisibility(View.VISIBLE);

                    KioskGridFragment fragment = KioskGridFragment.this;
                    fragment.kioskRepository.getProvisionalsInDirection(fragment.mTitles, date, 14, direction.getValue(), page)
                            .compose(fragment.bindToLifecycle())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(provisional -> onLoadSuccess(direction, provisional), e -> onLoadError(e));
                }
            }

            @Override
            public void onLoadComplete() { }

            private void onLoadError(Throwable e) {
                // The error is dropped, but clearing the flag lets the next scroll retry.
                mAdapter.setLoading(false);
                mProgressBar.setVisibility(View.GONE);
            }

            private void onLoadSuccess(ApiDateDirections direction, ProvisionalKt provisional) {
                mAdapter.setLoading(false);
                mProgressBar.setVisibility(View.GONE);

                List<ProvisionalItem> provisionalItems = provisional.getProvisionalItems();
                // FUTURE results go to the top and PAST results to the bottom, as
                // insertProvisionals decides.
                insertProvisionals(provisionalItems, direction);

                mEndlessScrollListenerWithItemCount.setProvisionals(mProvisionals);
            }
        };

        // Replaces the plain listener from setupOnScrollListener, so the activity's scroll
        // callback is handed to this listener as well.
        mRecyclerView.setOnScrollListener(mEndlessScrollListenerWithItemCount);

        mEndlessScrollListenerWithItemCount.setOnScrolledListener(mOnScrolledListener);
    }

    private void setupFab() {
        if (mArchiveFab != null) {
            // A resource flag picks the picker: year picker when true, date picker otherwise.
            if (mResources.getBoolean(R.bool.use_year_picker)) {
                mArchiveFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showYearPicker();
                    }
                });
            } else {
                mArchiveFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePicker();
                    }
                });
            }
            // Stricter than setFabVisibility: the button also stays hidden until mMinDate is
            // known.
            if (mVisible && mMinDate != null && mProvisionals.size() > 0) {
                mArchiveFab.show();
            } else {
                mArchiveFab.hide();
            }
        }
    }

    protected void executeFetchingArchiveDateInterval(){
        // Starts a new task only if none exists or the last one finished. Repeated tab selections
        // therefore do not run parallel lookups.
        if (mLoadDateIntervalTask == null || mLoadDateIntervalTask.getStatus() == AsyncTask.Status.FINISHED) {
            mLoadDateIntervalTask =
                    new ArchiveSearchActivity.GetDatesFromTitles(mTitles) {
                        @Override
                        protected void onPostExecute(Pair<String, String> stringStringPair) {
                            super.onPostExecute(stringStringPair);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                // The pair's first value is taken as the earliest date in
                                // yyyy-MM-dd form.
                                mMinDate = sdf.parse(stringStringPair.first);
                            }
                            //We want to catch any problem that may occur - therefore we use the broad exception
                            catch (Exception e) {
                                L.error(TAG, e.getMessage(), e);
                                mMinDate = mCalender.getTime();
                            }
                            // Paging and the button are set up only now, because both need
                            // mMinDate.
                            setupEndlessScroll();
                            setupFab();
                        }
                    };
            mLoadDateIntervalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Executes fetching of provisionals depending on whether related publications are shown
    protected void executeFetchingProvisionals() {
        Single<ProvisionalKt> provisionalElement;
        // Related mode uses the user's stored titles when the resource flag allows it and the
        // split gives an array; otherwise it uses this fragment's titles. Normal mode asks for
        // mCount items from "tomorrow".
        if (mIsShowRelatedPublications) {

            String[] includedTags = UserConfig.splitTitles(UserConfig.getStoredTitles());

            if (mResources.getBoolean(R.bool.related_use_user_titles) && includedTags != null) {
                provisionalElement = kioskRepository.getRelatedProvisionals(includedTags, new String[0], mRelatedTags, mRelatedMatchTags, mRelatedTagsMode, mRelatedLimit);
            } else {
                provisionalElement = kioskRepository.getRelatedProvisionals(mTitles, new String[0], mRelatedTags, mRelatedMatchTags, mRelatedTagsMode, mRelatedLimit);
            }
        } else {
            provisionalElement = kioskRepository.getProvisionals(mTitles, "tomorrow", mCount);
        }
        // bindToLifecycle ends the subscription with the fragment, so the callbacks do not run on
        // a destroyed view.
        provisionalElement.compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(provisional -> {
                    List<ProvisionalItem> provisionalItems = provisional.getProvisionalItems();

                    if(mExcludes != null) {
                        // We need to check if we are fetching provisionals that we want to exclude - and if so remove them
                        provisionalItems.removeAll(mExcludes);
                    }

                    // Clear and addAll keep the same list object that the scroll listener holds.
                    mProvisionals.clear();
                    mProvisionals.addAll(provisionalItems);

                    // Builds a new adapter over the refreshed list. It also shows the empty-state
                    // watermark when nothing is left after exclusion.
                    setupAdapter();

                    mProgressBar.setVisibility(View.GONE);
                    setFabVisibility();
                    if (mVisible) {
                        loadTopPhoto();
                    }
                },
                error -> {
                    // On failure the adapter is still built over the current list, so the grid and
                    // watermark reflect what is there.
                    setupAdapter();
                    mProgressBar.setVisibility(View.GONE);
                });
    }

    // Scrolls the grid to the provisional published on the selected date
    public void findProvisionalOnTheSelectedDate(final Calendar calendarArchiveVersion, final boolean isClicked) {
        // Copies the caller's time into a new calendar in the Copenhagen zone. The forward search
        // can advance this copy without changing the caller's calendar.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        calendar.setTimeInMillis(calendarArchiveVersion.getTimeInMillis());


        // The activity spinner stays on until the reply or the error handler turns it off.
        mActivity.setSpinnerState(true);
        kioskRepository.getProvisionals(mTitles, createDateString(calendar), 6)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(provisional -> {
                    // We clear the list and add the new ones if the list is not empty
                    List<ProvisionalItem> provisionalItems = provisional.getProvisionalItems();
                    // An empty reply keeps the current items, so a date with nothing around it
                    // does not blank the grid.
                    if (!provisionalItems.isEmpty()) {
                        mProvisionals.clear();
                    }

                    // After the clear, appending as PAST makes the list exactly the reply minus
                    // exclusions.
                    insertProvisionals(provisionalItems, ApiDateDirections.PAST.INSTANCE);
                    mEndlessScrollListenerWithItemCount.setProvisionals(mProvisionals);
                    // A full refresh is needed because the clear above was never reported to the
                    // adapter.
                    mAdapter.notifyDataSetChanged();

                    // Resets the day counter so each search gets its own limit.
                    maxAmountOfDaysToSearchInfuture = 0;
                    int positionToScrollTo = checkForProvisionalOnSelectedDate(calendar);
                    // Scroll the the grid position
                    if (positionToScrollTo > -1) {
                        mRecyclerView.smoothScrollToPosition(positionToScrollTo);
                    }
                    mActivity.setSpinnerState(false);

                    // Set only when the match is later than the chosen day, or none was found
                    // after moving forward.
                    if (mShowErrorMessage) {
                        String message = null;
                        ProvisionalItem selectedNotNewProvisional = null;

                        String selectedDate = DateHelper.formatDate(createDateString(mCalender), mResources.getString(R.string.publication_date_format));
                        // No match in the loaded items gives the plain message. A later match
                        // gives the second message only for a click, naming both dates. Example:
                        // the user picks day D and the first item is dated D+2, so the search
                        // stops at D+2 and the message names D and D+2.
                        if (positionToScrollTo < 0 || positionToScrollTo >= mProvisionals.size() ) {
                            message = mResources.getFormattedString(R.string.no_provisional_on_date, selectedDate);
                        } else {
                            if (isClicked) {
                                selectedNotNewProvisional = mProvisionals.get(positionToScrollTo);
                                String date = DateHelper.formatDate(selectedNotNewProvisional.getPublicationDate(), mResources.getString(R.string.publication_date_format));
                                message = mResources.getFormattedString(R.string.no_provisional_on_date_showing_next, selectedDate, date);
                            }
                        }

                        View view = getView();
                        if (message != null && view != null) {
                            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                        }
                        // Cleared so the next search starts without a pending message.
                        mShowErrorMessage = false;
                    }
                }, error -> mActivity.setSpinnerState(false));
    }

    protected void initiateVariables(View view) {
        // The column count is fixed here. setupAdapter's span lookup assumes the same count.
        mLayoutManager = new GridLayoutManager(Application.getAppContext(), mAmountOfGridSpans);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.kiosk_recycler_view);
        mArchiveFab = (FloatingActionButton) view.findViewById(R.id.archive_fab);
        // On first creation mMinDate is still null, so the button starts invisible and is shown
        // later by setupFab. INVISIBLE keeps its layout space.
        if (mArchiveEnable && mMinDate != null) {
            mArchiveFab.setVisibility(View.VISIBLE);
        } else {
            mArchiveFab.setVisibility(View.INVISIBLE);
        }
        setupEmptyStateWaterMark(view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Toolbar padding wins; otherwise an offset from the arguments is used, and with neither
        // the layout's own padding stays.
        if (mUseToolbarTopPadding) {
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), ResourcesUtilities.getToolbarTopPadding(), mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
        } else if (getArguments().containsKey(KioskContentFragment.OFF_SET_TO_FIRST_ITEM)) {
            // a kiosk tab starts below the kiosk's header, as the content tabs do
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), getArguments().getInt(KioskContentFragment.OFF_SET_TO_FIRST_ITEM), mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host activity that does not implement the interface fails here with a clear
            // message instead of later during a scroll.
            mOnScrolledListener = (OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnScrolledListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get relative fragment information
        mActivity = (BaseActivity) getActivity();
        mResources = Application.getVR();
        mConfig = AppConfig.getInstance().getConfig().getJson();
        // Dates are handled in the Europe/Copenhagen time zone
        mCalender = Calendar.getInstance();
        mCalender.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        // Get relative information to setup the fragment
        mPosition = getArguments().getInt(POSITION, -1);
        if(getArguments().containsKey(TITLES)) {
            mTitles = getArguments().getStringArray(TITLES);
        }
        // The argument overrides the app-wide archive setting.
        mArchiveEnable = getArguments().getBoolean(ENABLE_ARCHIVE, mResources.getBoolean(R.bool.enable_archive));
        mLoadCoverImageOnTabSelection = getArguments().getBoolean(LOAD_COVER_IMAGE_ON_TAB_SELECTION, false);
        mIsSectionsUnderCoverCard = getArguments().getBoolean(SECTIONS_UNDER_COVER_CARD, false);
        mIsShowRelatedPublications = getArguments().getBoolean(SHOW_RELATED_PUBLICATIONS, false);
        mRelatedTags = getArguments().getString(RELATED_TAGS, "");
        mRelatedMatchTags = getArguments().getString(RELATED_MATCH_TAGS, "");
        mRelatedTagsMode = getArguments().getString(RELATED_TAGS_MODE, "");
        mRelatedLimit = getArguments().getInt(RELATED_LIMIT, 30);
        int initialProvisionalCount = (Screen.isTablet() || Screen.isLargeTablet()) ? 4 : 2;
        mCount = getArguments().getInt(INITIAL_PROVISIONAL_COUNT, initialProvisionalCount);
        // Null when the argument is absent, hence the null checks at each use.
        mExcludes = (ArrayList<ProvisionalItem>) getArguments().getSerializable(PROVISIONALS_TO_EXCLUDE);
        mUseToolbarTopPadding = getArguments().getBoolean(TOOLBAR_TOP_PADDING, false);
        // The demo item is passed to the adapter only until the demo catalog has been downloaded.
        if(!ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded")) {
            mDemoProvisional = (ProvisionalItem) getArguments().getSerializable(KIOSK_DEMO_PROVISONAL);
        }

        // Saved state wins over the arguments. Items from the arguments are filtered by the
        // exclusion list before use.
        if (savedInstanceState != null) {
            mProvisionals = (ArrayList<ProvisionalItem>) savedInstanceState.getSerializable(RESTORE_PROVISIONAL_LIST_KEY);
        } else if (getArguments().containsKey(PROVISIONAL_LIST_KEY)) {
            ArrayList<ProvisionalItem> provisionals = (ArrayList<ProvisionalItem>) getArguments().getSerializable(PROVISIONAL_LIST_KEY);
            if (provisionals != null) {
                if (mExcludes != null) {
                    provisionals.removeAll(mExcludes);
                }
                mProvisionals.addAll(provisionals);
            }
        }

        // Max date is determined by the first provisional
        if(mArchiveEnable) {
            mMaxDate = mCalender.getTime();
            // When the list came from the arguments, the newest item sets the upper bound. Hour 23
            // keeps that whole day inside the picker range. On restore or parse failure the bound
            // stays at now.
            if(mProvisionals.size() > 0 && savedInstanceState == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                try {
                    mMaxDate = sdf.parse(mProvisionals.get(0).getPublicationDate());
                    mMaxDate.setHours(23);
                } catch (ParseException e) {
                    L.i(TAG, e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_kiosk_grid, container, false);
        // Initiate the variables
        initiateVariables(view);

        // The archive path wires its own scroll listener after the date task. Otherwise only
        // scroll reports to the host are needed.
        if (mArchiveEnable) {
            executeFetchingArchiveDateInterval();
        } else {
            setupOnScrollListener();
        }

        // Fetches only when there is nothing to show and titles are known. Restored or passed-in
        // items are shown without a network call.
        if(mProvisionals.size() == 0 && mTitles != null) {
            executeFetchingProvisionals();
        } else {
            setupAdapter();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment does not hold the activity after detach.
        mOnScrolledListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only upgrades the flag, so a tab already marked visible by setUserVisibleHint stays
        // visible.
        if(!mVisible) {
            mVisible = getUserVisibleHint();
        }

        if (mVisible) {
            setFabVisibility();
            loadTopPhoto();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate in place of the arguments' list.
        outState.putSerializable(RESTORE_PROVISIONAL_LIST_KEY, mProvisionals);
    }

    public void scrollToTop() {
        if(null != mRecyclerView) {
            if (isAdded()) {
                L.verbose(TAG, "Fragment " + mTitle + " scrolling to top");
                mRecyclerView.scrollToPosition(0);
                // Repeats the jump 100 ms later, after the work already queued on the view has
                // run.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0);
                    }
                }, 100);
            } else {
                L.warn(TAG, "Fragment " + mTitle + " is not added");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May run before the view exists. setFabVisibility checks for the button, and loadTopPhoto
        // needs items.
        mVisible = isVisibleToUser;
        setFabVisibility();
        if (mVisible) {
            loadTopPhoto();
        }
    }

    protected void setupAdapter() {
        // A new adapter each time over the shared list; earlier adapters are discarded.
        mAdapter = new KioskGridAdapter(mActivity, mProvisionals, mDemoProvisional, mIsSectionsUnderCoverCard, mArchiveEnable);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // The loading card takes up all spans of the row
                if (mAdapter.getItemViewType(position) != KioskGridAdapter.LOADING_CONTENT) {
                    return 1;
                } else {
                    return mAmountOfGridSpans;
                }
            }
        });

        if (mWaterMarkOverlay != null) {
            // The watermark shows only when the list is empty.
            mWaterMarkOverlay.setVisibility(mProvisionals.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void setupEmptyStateWaterMark(final View view) {
        mWaterMarkOverlay = view.findViewById(R.id.watermark_overlay);
        final Point displaySize = new Point();
        final Activity activity = getActivity();
        if(activity != null) {
            final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            defaultDisplay.getSize(displaySize);
            final int divisor = mResources.getInteger(R.integer.watermark_padding_divisor);
            // Pushes the watermark down by the screen height over a resource divisor. For example,
            // 1920 px tall with a divisor of 4 gives 480 px.
            mWaterMarkOverlay.setPadding(0, displaySize.y / divisor, 0, 0);
        }
        ((TextView) view.findViewById(R.id.watermark_text)).setText(ResourcesUtilities.getText(R.string.kiosk_empty_state_text));
    }

    protected void setupOnScrollListener() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reports nothing while the grid has no children, because the offset would be
                // meaningless.
                if(mRecyclerView.getChildAt(0) != null) {
                    final int scrollY = mRecyclerView.computeVerticalScrollOffset();
                    mOnScrolledListener.scrollContent(mPosition, scrollY, dy);
                }
            }
        };

        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(onScrollListener);
        }
    }

    protected void showDatePicker() {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setDateRange(mMinDate, mMaxDate);
        // Setting this fragment as the target lets the dialog reach it through getTargetFragment.
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "datePicker");
    }

    protected void showYearPicker() {
        YearPickerDialogFragment fragment = new YearPickerDialogFragment();
        fragment.setDateRange(mMinDate, mMaxDate);
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "yearPicker");
    }

    /**
     * Changes the passed list by removing excluded items. Directions other than FUTURE and PAST
     * add nothing.
     */
    public void insertProvisionals(List<ProvisionalItem> provisionalItems, ApiDateDirections apiDateDirections) {
        if(mExcludes != null) {
            // We need to check if we are fetching provisionals that we want to exclude - and if so remove them
            provisionalItems.removeAll(mExcludes);
        }

        if (provisionalItems.size() > 0) {
            // Taken before adding, so for PAST it is where the new block starts. Example: 10 items
            // plus 4 more gives the range 10 to 13, while FUTURE with 3 items gives 0 to 2.
            int positionInserted = mProvisionals.size();
            if (apiDateDirections instanceof ApiDateDirections.FUTURE) {
                mProvisionals.addAll(0, provisionalItems);
                // The adapter may be null
                if (mAdapter != null) {
                    // Give the adapter a copy of the updated list before notifying it
                    mAdapter.mListOfProvisionals = new ArrayList<>(mProvisionals);
                    mAdapter.notifyItemRangeInserted(0, provisionalItems.size());
                }
                L.debug(TAG, "Provisional count inserted at the top: " + provisionalItems.size());
            } else if (apiDateDirections instanceof ApiDateDirections.PAST) {
                mProvisionals.addAll(provisionalItems);
                if (mAdapter != null) {
                    mAdapter.mListOfProvisionals = new ArrayList<>(mProvisionals);
                    mAdapter.notifyItemRangeInserted(positionInserted, provisionalItems.size());
                }
                L.debug(TAG, "Provisional count inserted at the bottom: " + provisionalItems.size());
            }
        }
    }

    @Override
    public void notifyKioskFragmentSelected() {
        // Reruns the wiring on every selection. The task guard keeps the archive path from
        // starting a second lookup while one is running.
        if (mArchiveEnable) {
            executeFetchingArchiveDateInterval();
        } else {
            setupOnScrollListener();
        }
        scrollToTop();
        loadTopPhoto();
    }

    @Override
    public void notifyKioskFragmentReset() {
        scrollToTop();
    }

    protected void loadTopPhoto() {
        if (mLoadCoverImageOnTabSelection) {
            // Does nothing when cover loading is off or there are no items.
            if (mProvisionals == null || mProvisionals.isEmpty()) return;
            String topPhotoUrl = mResources.getString(R.string.top_photo_url);
            // A configured URL takes priority; otherwise the newest item's cover is used.
            if (TextUtils.isEmpty(topPhotoUrl)) {
                topPhotoUrl = mProvisionals.get(0).getCoverImageUrl();
            }
            if (mActivity instanceof KioskActivity) {
                ((KioskActivity) mActivity).loadTopPhoto(topPhotoUrl);
            }
        }
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public void injectDaggerComponent() {
        // Injects this fragment's members through the app component. kioskRepository is used
        // without null checks, so this must run before any fetch.
        GenericComponentWrapper.Companion.getComponent(getActivity().getApplication()).inject(this);
    }
}
