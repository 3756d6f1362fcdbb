/*
 * Drives the kiosk home screen from this kiosk's nav-drawer config entry. It loads the provisional
 * issue list and, depending on config and resources, teaser, narrated-audio, video, RSS and demo
 * data through Rx chains, then shows them in a tabbed pager or in a single grid or title fragment.
 * The adapter takes a snapshot of the activity fields when it is built, so loaders write fields
 * such as mListOfProvisionals, mRssItems and mYouTubeItems before recreateAdapter runs. Content
 * fragments report scrolling through scrollContent, which moves a parallax top photo and a header
 * that grows, shrinks, slides and fades between a transparent and a solid toolbar. Lifecycle
 * callbacks save and restore header geometry, pause and resume the slow pan of the top photo, and
 * start SmartLock credential retrieval, push and pull messages and the consent dialog.
 */
package com.velrotor.reader.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.Flowable;
import io.reactivex.Single;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.model.templatepackage.TemplateManifest;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.ArticleDataHolder;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;
import com.velrotor.reader.model.network.UpdateTeasersAndCatalogTask;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.kioskcontent.IKioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel;
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.HackyViewPager;

import com.bumptech.glide.request.target.SimpleTarget;

import io.reactivex.disposables.Disposable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: the region picker calls newRegionSelected or sameRegionSelected, the
 * sliding tabs report page offsets through pageScrolled, and kiosk fragments report their scroll
 * through scrollContent.
 */
public class KioskActivity extends BaseActivity implements RegionPickerFragment.RegionPickerCallBack, 
        SlidingTabLayout.SlidingTabLayoutPageOffsetListener,
        KioskFragment.OnScrolledListener
{

    /**
     * Tag of the single grid or title fragment. The create methods look it up before adding, so a
     * fragment the fragment manager restores after recreation is not replaced by a second one.
     */
    private static final String KIOSK_FRAGMENT_TAG = "com.velrotor.areader.KIOSK_FRAGMENT_TAG";
    /**
     * These keys are written in onSaveInstanceState and read back in onCreate and onPostCreate to
     * rebuild the header height, translation, transparency and the photo scroll after recreation.
     */
    private static final String KIOSK_TOP_PHOTO_TRANSLATION = "kiosk_top_photo_translation";
    private static final String KIOSK_HEADER_CONTAINER_TRANSLATION = "kiosk_header_container_translation";
    private static final String KIOSK_HEADER_CONTAINER_TRANSPARENT = "kiosk_header_container_transparent";
    private static final String KIOSK_HEADER_CONTAINER_HEIGHT = "kiosk_header_container_height";
    private static final String KIOSK_FIRST_ITEM_OFFSET = "kiosk_first_item_offset";

    private static final String TAG = KioskActivity.class.getSimpleName();
    /**
     * Static screen size in pixels, filled in initVariables from the default display. It sizes the
     * top photo, the empty-state watermark padding and the horizontal photo shift in moveTopImage.
     */
    private static int mScreenHeight;
    private static int mScreenWidth;

    /**
     * Flag for a changed latest provisional
     */
    public static final int NEW_PROVISIONAL = 1;
    /**
     * The load codes are distinct powers of two. Loaders emit one of them or 0,
     * executeLoadKioskData keeps only positive codes, and showRefreshDataSnackbar picks its text
     * by checking which codes are in the list.
     */
    public static final int NEW_TEASER_CONTENT = 2;
    public static final int NEW_VIDEO_CONTENT = 4;
    public static final int NEW_RSS_CONTENT = 8;
    public static final String KIOSK_VIEW_PAGER_POSITION = "kiosk_view_pager_position";
    public static final String KIOSK_KEEP_ADAPTER_STATE = "kiosk_keep_adapter_state";
    /**
     * Preference flag, read with a default of true. onCreate clears it after the start kiosk has
     * opened on the region picker page once, so that page is only forced on the first start.
     */
    public static final String KIOSK_FIRST_START_SHOW_REGION_PICKER = "com.velrotor.areader.show.region.picker.first.start";
    public static final String KIOSK_SAVE_SOLID_TOOLBAR_STATE = "com.velrotor.areader.show.solid.toolbar";
    public static final String KIOSK_SAVE_STATE_TIME = "kiosk_save_state_time";
    public static final String SUPPORTS_LOGIN = "com.velrotor.areader.kiosk.supports_login";
    public static final String SUPPORTS_SUBSCRIPTION_NUMBER = "com.velrotor.areader.kiosk.supports_subscription_number";
    public static final String SUPPORTS_BUY = "com.velrotor.areader.kiosk.supports_buy";
    public static final String SUPPORTS_VOUCHER = "com.velrotor.areader.kiosk.supports_voucher";
    /**
     * Request code passed to startResolutionForResult in resolveResult. onActivityResult matches
     * it and reads the returned Credential from the result intent.
     */
    private static final int RC_READ_CREDENTIALS = 1001;
    public static final int RC_VIEW_SPREAD = 1003;
    public static final int RC_VIEW_ARTICLE = 1002;
    public static final int RC_VIEW_RSS = 1003;

    /**
     * Duration in milliseconds of the height animation in animateTopPhotoHeight, which shrinks a
     * full-screen top photo to its normal height.
     */
    public static final int TOP_PHOTO_ANIMATION_DURATION = 200;
    /**
     * Delay before the top photo height animation starts
     */
    public static final int TOP_PHOTO_FULLSCREEN_DURATION = 300;

    /**
     * Filled by Dagger in injectDaggerComponent. executeUpdateCatalogAndTeasersTask passes it to
     * the teaser update task.
     */
    @Inject TeaserRepository teaserRepository;
    @Inject
    AudioRepository audioRepository;

    protected int mViewPagerPosition = 0;

    private RectF mDisplayRect = new RectF();
    private Matrix mMatrix;
    /**
     * Starts at 2.0 but is overwritten in initVariables by getTopPhotoScale. It is used as both
     * the x and y scale of the photo matrix and of the pan listener.
     */
    private float mScaleFactor = 2.0f;
    /**
     * Normal top photo height. onCreate sets it to the screen height divided by an integer
     * resource. It is also the scroll distance at which the photo counts as hidden.
     */
    private int mPhotoHeightPixels;
    private ImageView mTopPhotoView;
    private FrameLayout mTopPhotoViewContainer;
    /**
     * URL last passed on to Glide. loadTopPhoto compares against it so that a repeated call with
     * the same URL neither clears the image nor starts a new request.
     */
    private String mTopPhotoUrl;
    private BroadcastReceiver mPowerSaveModeReceiver;
    /**
     * Handle of the current executeLoadKioskData chain. It is disposed before a new chain starts,
     * so a stale load cannot apply its results after a newer one.
     */
    private Disposable loadingTask;

    /**
     * Starts as an empty list so size() and isEmpty() work before the first load.
     * executeLoadKioskData replaces it only when checkForNewEntries reports a change.
     */
    protected List<ProvisionalKt.ProvisionalItem> mListOfProvisionals = Collections.emptyList();
    /**
     * First item of the demo provisional, set by getDemoLoadingTaskRx. executeLoadKioskData sets
     * it back to null when the demo issue is disabled or already downloaded.
     */
    protected ProvisionalKt.ProvisionalItem mDemoProvisional = null;
    protected boolean mHasRegionPicker;
    protected JSONObject mConfig;
    protected boolean mHasTeasers;
    protected List<FullRSS> mRssItems = Collections.emptyList();
    protected List<YoutubeContentItem> mYouTubeItems = Collections.emptyList();
    protected boolean mKioskUseGridLayout;
    protected boolean mShowAudioTab;
    protected AsyncTask<Void, Void, Integer> mLoadDataTask;
    protected boolean mIsSectionsUnderCoverCard;
    protected KioskFragmentAdapter mPagerAdapter;

    protected SlidingTabLayout mSlidingTabs;
    protected ValueAnimator mToolbarColorAnimator;
    /**
     * True while the header shows over the photo with a transparent background.
     * animateShowToolbarAlpha and the solid branch of scrollHeaderContent set it false, and
     * animateTransparentToolbar sets it true again.
     */
    protected boolean mHeaderContainerIsTransparent = true;
    private boolean mStatusBarIsTransparent = true;
    /**
     * Current translationY of the header container. Zero means fully shown. scrollHeaderContent
     * keeps it between minus the header height and 0, and the animators update it on every frame.
     */
    protected int mHeaderContainerTranslation = 0;
    protected boolean mInitialToolbarVisibility = false;
    protected int mStatusBarHeight;
    protected String[] mTitles;
    /**
     * Largest header height and the distance to the first kiosk item. It starts as the extended
     * header dimension, and the grid and title modes replace it with the toolbar plus tab height.
     */
    protected int mOffSetToFirstKioskItem;

    public String mId;

    protected Toolbar mToolBar;
    /**
     * Created when the activity is constructed, so runnables posted to it run on the main thread.
     * That is why newRegionSelected and setupHeaderItem can post delayed view work through it.
     */
    protected final Handler mHandler = new Handler();
    protected RelativeLayout mHeaderContainer;
    private HackyViewPager mViewPager;
    private ProgressBar mProgressbar;
    /**
     * Photo scroll in pixels, 0 or negative. The container is translated by 0.8 of it for a
     * parallax effect. For example, a scrollY of 100 gives -100, and the container moves up by 80.
     */
    private int mTopPhotoViewContainerScroll = 0;
    private float mTopPhotoTranslation;
    protected Snackbar mRefreshSnackbar;
    protected static int mAnimationDuration;
    /**
     * Endless pan animator built once in animate. It is only created when the first header image
     * arrives, so the start and stop helpers check it for null.
     */
    private ValueAnimator mImageMovingAnimation;
    private boolean mAnimationEnabled;
    private boolean mAnimateFullscreenTopPhoto = false; // If true the top photo height is animated after the photo is set
    private AsyncTask mLoadAdsTask;
    /**
     * Set by retrieveSmartLockCredentials. onConnected only sends a credential request while it is
     * true, and the result callback clears it.
     */
    private boolean mResolvingCredentials;
    private AsyncTask mRegisterPushTask;
    /**
     * Set by onSaveInstanceState and read once in onDestroy. A destroy that follows a state save
     * keeps the shared ArticleDataHolder cache instead of clearing it.
     */
    private boolean mKeepCache;

    /**
     * True only when the saved state is less than 10 seconds old. finishAdapterSetup uses it once
     * to let the new adapter restore its fragments, then clears it.
     */
    private boolean mKeepAdapterState;
    private boolean mSupportsLogin, mSupportsSubscriptionNumber, mSupportsBuy, mSupportsVoucher;

    @Override
    public void injectDaggerComponent() {
        // Injects teaserRepository and audioRepository through the app-wide component. This must
        // happen before either field is used by the load chains.
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    /**
     * Builds the title fragment arguments. The cover-on-tab-selection flag defaults to false when
     * the config lacks the key, and toolbar top padding is always requested.
     */
    protected Bundle createKioskTitleFragmentBundle(String[] titles, boolean isSectionUnderCoverCard, int position) {
        final Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection"));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", isSectionUnderCoverCard);
        args.putInt("extra_position", position);
        args.putBoolean(KioskGridFragment.TOOLBAR_TOP_PADDING, true);
        return args;
    }

    /**
     * The cover-on-tab-selection flag falls back to the grid_layout flag. The provisional list is
     * copied into an ArrayList so it can be stored as a Serializable. A null list leaves that key
     * out.
     */
    protected Bundle createKioskGridFragmentBundle(String[] titles, List<ProvisionalKt.ProvisionalItem> provisionals, boolean isShowArchive, ProvisionalKt.ProvisionalItem demoProvisional, boolean isSectionUnderCoverCard, int position) {
        final Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvisional);
        args.putBoolean("com.velrotor.areader.enable_archive", isShowArchive);
        args.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection", mConfig.optBoolean("grid_layout")));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", isSectionUnderCoverCard);
        args.putInt("extra_position", position);

        if (provisionals != null) {
            args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list", new ArrayList<>(provisionals));
        }

        return args;
    }

    protected void createGridKioskFragment() {
        // Fetches the provisional on the io scheduler and handles it on the main thread. An empty
        // list or an error shows the empty-state watermark, and doFinally hides the spinner in
        // every case.
        getProvisionalRx()
                .compose(bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> setSpinnerState(false))
                .subscribe(provisional -> {
                    List<ProvisionalKt.ProvisionalItem> provisionalItems = provisional.getProvisionalItems();
                    if (provisionalItems.size() > 0) {
                        try {
                            View fragmentContainer = findViewById(R.id.kiosk_fragment_container);
                            if (fragmentContainer != null) {
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }
                            mViewPager.setVisibility(View.GONE);
                            mSlidingTabs.setVisibility(View.GONE);
                            // Computed after the tabs are hidden, so getToolbarAndTabHeight leaves
                            // out the tab row and the header is sized to toolbar plus status bar.
                            mOffSetToFirstKioskItem = getToolbarAndTabHeight();
                            if (getSupportFragmentManager().findFragmentByTag(KIOSK_FRAGMENT_TAG) == null) {
                                KioskGridFragment kioskGridFragment = getKioskGridFragment(createKioskGridFragmentBundle(mTitles,
                                        provisionalItems, mConfig.optBoolean("archive", appResources.getBoolean(R.bool.kiosk_enable_archive)),
                                        mDemoProvisional, mIsSectionsUnderCoverCard, 0));
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.kiosk_fragment_container, kioskGridFragment, KIOSK_FRAGMENT_TAG)
                                        .commit();
                            }
                        } catch (IllegalStateException e) {
                            // A fragment transaction commit throws IllegalStateException once the
                            // activity state has been saved. Such a failure is only logged, and no
                            // fragment is added.
                            L.warnException(TAG, e.getMessage(), e);
                        }
                    } else {
                        showEmptyStateWaterMark();
                    }
                }, e -> showEmptyStateWaterMark());
    }

    /**
     * Same layout switch as createGridKioskFragment but without a network call. The title fragment
     * gets its data from the titles and flags in its bundle.
     */
    protected void createTitleKioskFragment() {
        View fragmentContainer = findViewById(R.id.kiosk_fragment_container);
        if (fragmentContainer != null) {
            fragmentContainer.setVisibility(View.VISIBLE);
        }
        mViewPager.setVisibility(View.GONE);
        mSlidingTabs.setVisibility(View.GONE);
        mOffSetToFirstKioskItem = getToolbarAndTabHeight();
        if (getSupportFragmentManager().findFragmentByTag(KIOSK_FRAGMENT_TAG) == null) {
            KioskTitleFragment kioskTitleFragment = getKioskTitleFragment(createKioskTitleFragmentBundle(mTitles,
                    mIsSectionsUnderCoverCard, 0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.kiosk_fragment_container, kioskTitleFragment, KIOSK_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void networkChangedState(boolean isNetworkConnected) {
        // Only the loss of the network is handled. The kiosk hands over to LibraryActivity with an
        // offline message and finishes, and regaining the network does nothing here.
        if (!isNetworkConnected) {
            final Intent intentToOpenLibrary = new Intent(this, LibraryActivity.class);
            intentToOpenLibrary.putExtra("com.velrotor.areader.info.message.to.display.in.kiosk", appResources.getString(R.string.network_is_offline));
            startActivity(intentToOpenLibrary);
            finish();
        }
    }

    @Override
    public void newRegionSelected(int regionID, String regionName) {
        setSpinnerState(true);
        // The region id is stored first because executeLoadKioskData reads it through
        // getSelectedRegion to pick the new titles. mHasTeasers is reset so the load can decide it
        // again for the new region.
        UserConfig.setSelectedRegionId(regionID, getKioskId());
        mHasTeasers = false;
        setTitle(regionName);

        // Ads are reloaded three seconds later through the main-thread handler, after the kiosk
        // reload below has been started.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeLoadAdsTask();
            }
        }, 3000);

        // Position 1 is the first content tab, because the region picker occupies position 0 of
        // the pager.
        mViewPagerPosition = 1;
        if (mConfig.optBoolean("save_tab_selection")) {
            UserConfig.setTabPosition(mViewPagerPosition, getKioskId());
        }
        final String kioskTitle = appResources.getString(R.string.kiosk_title);
        // The check runs on the raw string resource. Only a title containing the word customer or
        // a %s or %1$s placeholder clears the stored RSS key; a fixed title keeps it.
        if ((kioskTitle.contains("customer") || kioskTitle.contains("%s") || kioskTitle.contains("%1$s"))) {
            // Reset the RSS download timestamp
            ReaderPreferenceUtilities.remove("com.velrotor.reader.full_rss_xml_last_downloaded_key" + FullRSS.getKeySuffix());
        }
        registerPushNotificationTitles();
        // autoRefresh is true so the adapter is rebuilt with the new region's data. Region
        // verification is skipped because a region was just chosen.
        executeLoadKioskData(false, true, false);
    }

    @Override
    public void sameRegionSelected() {
        // Re-selecting the current region only scrolls smoothly back to the first content tab,
        // without reloading anything.
        mViewPagerPosition = 1;
        mViewPager.setCurrentItem(1, true);
    }

    protected void animateHeaderContainerHeight() {
        // Animates over 250 ms toward mOffSetToFirstKioskItem. setHeaderContainerHeight caps every
        // frame at that value, and nothing happens when the height already matches.
        int currentHeight = mHeaderContainer.getHeight();
        if (currentHeight != mOffSetToFirstKioskItem) {
            ValueAnimator heightAnimator = ValueAnimator.ofInt(currentHeight, mOffSetToFirstKioskItem);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator heightAnimator) {
                    int newHeight = (Integer) heightAnimator.getAnimatedValue();
                    setHeaderContainerHeight(newHeight);

                }
            });
            heightAnimator.setDuration(250);
            heightAnimator.setInterpolator(new DecelerateInterpolator());
            heightAnimator.start();
        }
    }

    /**
     * Animates the header views back to their initial position
     *
     * @param fade whether to fade toolbar color and fade toolbar title
     */
    public void animateHeaderViewsOnKioskSelection(boolean fade) {
        animateHeaderContainerHeight();
        animateShowToolbarTranslation();

        // Runs only if the photo has been scrolled away from rest. The scroll is first clamped to
        // where the photo just disappears. For example, with a 600 px photo and a 200 px solid
        // header, the start becomes -400 (translation -320), so the photo slides back immediately
        // instead of covering a long scrolled distance.
        if (mTopPhotoViewContainerScroll != 0) {
            if (!mHeaderContainerIsTransparent) {
                // Ending up hiding photo
                mTopPhotoViewContainerScroll = -(mPhotoHeightPixels - mHeaderContainer.getHeight());
                mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
            } else if (mTopPhotoViewContainerScroll < -mPhotoHeightPixels) {
                // Ending up hiding photo
                mTopPhotoViewContainerScroll = -mPhotoHeightPixels;
                mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
            }

            ValueAnimator topPhotoAnimator = ValueAnimator.ofInt(mTopPhotoViewContainerScroll, 0);
            topPhotoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator topPhotoAnimator) {
                    mTopPhotoViewContainerScroll = (Integer) topPhotoAnimator.getAnimatedValue();
                    mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
                }
            });

            topPhotoAnimator.setDuration(250);
            topPhotoAnimator.setInterpolator(new DecelerateInterpolator());
            topPhotoAnimator.start();
        }

        // Fading back is only needed when the header is solid. A header that is already
        // transparent keeps its state and its title.
        if (!mHeaderContainerIsTransparent && fade) {
            animateTransparentToolbar();
            fadeoutActionbarTitle();
        }
    }

    /**
     * Update alpha on toolbar and parent layout if it is transparent
     */
    public void animateShowToolbarAlpha() {
        // Resets the header to the overlay color at alpha 0 and then animates the alpha to 255
        // over 250 ms. A running color animator is cancelled first so that two animators do not
        // write the same alpha. Nothing happens when the header is already solid.
        if (mHeaderContainerIsTransparent) {
            if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
                mToolbarColorAnimator.cancel();
            }
            mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.kiosk_top_photo_overlay));
            mHeaderContainer.getBackground().setAlpha(0);

            mToolbarColorAnimator = ValueAnimator.ofInt(0, 255);
            mToolbarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mHeaderContainer.getBackground().setAlpha((Integer) animator.getAnimatedValue());
                }
            });

            mToolbarColorAnimator.setDuration(250);
            mToolbarColorAnimator.start();
            mHeaderContainerIsTransparent = false;
            setActionbarTitleVisibility(true);
        }
    }

    /**
     * Show the solid toolbar and animate its translation y to 0
     */
    public void animateShowToolbar() {
        animateShowToolbarAlpha();
        animateShowToolbarTranslation();
    }

    public void animateShowToolbarIfNotShowingTopPhoto() {
        // The toolbar is shown only once the photo has scrolled at least its own height out of
        // view. For example, with a 600 px photo, a scroll of -650 shows it and -500 does not.
        if (mTopPhotoViewContainerScroll <= -mPhotoHeightPixels) {
                animateShowToolbar();
        }
    }

    protected void animateTopPhotoHeight() {
        // Animates from the current container height to mPhotoHeightPixels. It is used to shrink
        // the full-screen photo after setupHeaderItem, and nothing happens when the heights
        // already match.
        int currentHeight = mTopPhotoViewContainer.getHeight();
        if (currentHeight != mPhotoHeightPixels) {
            ValueAnimator heightAnimator = ValueAnimator.ofInt(currentHeight, mPhotoHeightPixels);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator heightAnimator) {
                    int newHeight = (Integer) heightAnimator.getAnimatedValue();
                    setTopPhotoHeight(newHeight);
                }
            });
            heightAnimator.setDuration(TOP_PHOTO_ANIMATION_DURATION);
            heightAnimator.setInterpolator(new DecelerateInterpolator());
            heightAnimator.start();
        }
    }

    /**
     * Animate the header container translation back to 0
     */
    public void animateShowToolbarTranslation() {
        // The field is updated on every frame, not just at the end, so a scroll event during the
        // animation continues from the current position in scrollHeaderContent.
        if (mHeaderContainerTranslation != 0){
            ValueAnimator transformationAnimator = ValueAnimator.ofInt(mHeaderContainerTranslation, 0);
            transformationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator transformationAnimator) {
                    mHeaderContainerTranslation = (Integer) transformationAnimator.getAnimatedValue();
                    mHeaderContainer.setTranslationY(mHeaderContainerTranslation);

                }
            });
            transformationAnimator.setDuration(250);
            transformationAnimator.setInterpolator(new DecelerateInterpolator());
            transformationAnimator.start();
        }
    }

    protected void animateTransparentToolbar() {
        // Unlike animateShowToolbarAlpha, this runs even when the header is already transparent.
        // It relies on the header having a background drawable, because each frame calls setAlpha
        // on getBackground().
        if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
            mToolbarColorAnimator.cancel();
        }
        mToolbarColorAnimator = ValueAnimator.ofInt(255, 0);
        mToolbarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mHeaderContainer.getBackground().setAlpha((Integer) animator.getAnimatedValue());
            }
        });
        mToolbarColorAnimator.setDuration(250);
        mToolbarColorAnimator.start();
        mHeaderContainerIsTransparent = true;
        setTransparentStatusBar();
    }

    protected float getTopPhotoScale() {
        // Both dimens are read as raw floats through TypedValue and multiplied. For example, 1.5
        // and 1.2 give a matrix scale of 1.8.
        TypedValue typedValue = new TypedValue();
        appResources.getValue(R.dimen.kiosk_top_photo_scale, typedValue, true);
        float topPhotoScale = typedValue.getFloat();
        appResources.getValue(R.dimen.kiosk_top_photo_view_scale, typedValue, true);
        float scale = topPhotoScale*typedValue.getFloat();
        L.verbose(TAG, "Top photo scaled by " + scale);
        return scale;
    }

    protected float getTopPhotoTranslation() {
        // The sum of the top padding and the overlay padding, in pixels. It becomes the fixed
        // vertical offset of the photo matrix and of every pan frame.
        return appResources.getDimension(R.dimen.kiosk_top_photo_padding_top) + appResources.getDimension(R.dimen.kiosk_top_photo_overlay_padding);
    }

    protected void cancelLoadTask() {
        // cancel(false) only marks the task as cancelled and lets running background work finish.
        // Finished or already cancelled tasks are left alone.
        if (mLoadDataTask != null &&
                mLoadDataTask.getStatus() != AsyncTask.Status.FINISHED &&
                !mLoadDataTask.isCancelled()) {

            mLoadDataTask.cancel(false);
        }
    }

    private Single<Integer> getDemoLoadingTaskRx() {
        // Always emits 0, so executeLoadKioskData's filter drops it. Its only effect is storing
        // the first demo item. An empty demo title skips the request entirely.
        if (!ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false)) {
            String demoKioskTitle = mConfig.optString("demo_title", appResources.getString(R.string.demo_kiosk_title));
            if (demoKioskTitle.isEmpty()) {
                return Single.just(0);
            }

            return kioskRepository.getDemoProvisional(demoKioskTitle)
                    .map(provisional -> {
                        List<ProvisionalKt.ProvisionalItem> provisionalItems = provisional.getProvisionalItems();
                        if (provisionalItems.size() > 0) {
                            mDemoProvisional = provisionalItems.get(0);
                        }
                        return 0;
                    });
        } else {
            return Single.just(0);
        }
    }

    private io.reactivex.Completable getNarratedArticlesTask(ProvisionalKt.ProvisionalItem item) {
        // Emits no codes into the concat chain. It only sets mShowAudioTab from whether the
        // repository returned any narrated article ids.
        return audioRepository.getNarratedArticles(item.getCustomer(), item.getCatalog())
                .doOnNext(audioIds -> mShowAudioTab = !audioIds.isEmpty()).ignoreElements();
    }

    private Single<ProvisionalKt> getProvisionalRx() {
        // Related-only kiosks query by the configured tags and modes. Other kiosks request the
        // provisional for mTitles with the fixed "tomorrow" argument, and count is 0 when the
        // config has no count.
        if (mConfig.optBoolean("related_only")) {
            return kioskRepository.getRelatedProvisional(mTitles, mConfig.optString("related_tags"), mConfig.optString("related_match_tags"), mConfig.optString("related_tags_mode"));
        } else {
            int count = mConfig.optInt("count");
            return kioskRepository.getProvisional(mTitles,"tomorrow", count);
        }
    }

    protected void executeLoadAdsTask() {
        // The previous task is cancelled without interruption. Downloads are serialized on the
        // AdUtility class lock, and isCancelled is checked inside the lock, so a task superseded
        // while it waited skips its download.
        if (mLoadAdsTask != null) {
            mLoadAdsTask.cancel(false);
        }

        mLoadAdsTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    synchronized (AdUtility.class) {
                        if (!isCancelled()) {
                            AdUtility.downloadAds(AdUtility.getAdsUrl());
                        }
                    }
                } catch (IOException e) {
                    L.error(TAG, "Error downloading: " + e.getMessage(), e);
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * animateTabChange is passed on to recreateAdapter, autoRefresh forces a rebuild whenever
     * there is new data, and refreshRegionContent makes sure a valid region is selected first.
     */
    protected void executeLoadKioskData(boolean animateTabChange, final boolean autoRefresh, final boolean refreshRegionContent) {

        if (loadingTask != null && !loadingTask.isDisposed()) {
            loadingTask.dispose();
        }
        L.debug(TAG, "executeLoadKioskData, smoothScrollToCurrentItem=" + animateTabChange + ", autoRefresh=" + autoRefresh + ", refreshRegionContent=" + refreshRegionContent);

        // Make sure a valid region is selected
        if (mHasRegionPicker && refreshRegionContent) {
            verifySelectedRegion();
        }
        // A stored tab position takes priority. The current field is only used as the default when
        // nothing has been stored for this kiosk.
        mViewPagerPosition = UserConfig.getTabPosition(getKioskId(), mViewPagerPosition);

        try {
            // Set title (the active region might have changed)
            final JSONObject region = getSelectedRegion();
            // Without a selected region, mTitles keeps the value loaded in onCreate. With one, the
            // titles and toolbar title come from that region.
            if (region != null) {
                mTitles = JSONHelper.toStringArray(region.optJSONArray("titles"));

                final String title = region.optString("title");
                // Posted through the main-thread handler, so the title is set after this call
                // returns rather than in the middle of the setup.
                mHandler.post(()-> setTitle(title));
            }
        } catch (Exception e) {
            L.logException(TAG, "IOException: " + e.getMessage(), e);
            showErrorDialog(R.string.network_error_generic);
            return;
        }

        // Flow: fetch the provisional, concatenate sub-tasks that each emit a code, keep positive
        // codes, collect them into a list, then decide the UI update. The flatMapCompletable body
        // runs on the io scheduler, before observeOn, which is why recreateAdapter and
        // showEmptyStateWaterMark switch to the UI thread themselves.
        loadingTask = getProvisionalRx()
                .compose(bindToLifecycle())
                .flatMapPublisher(provisional -> {
                    List<ProvisionalKt.ProvisionalItem> listFromProvisional = provisional.getProvisionalItems();

                    Flowable<Integer> completable = Flowable.empty();

                    // NEW_PROVISIONAL is emitted first and the field is replaced only when the
                    // list really changed. An empty response keeps the previous list.
                    if (checkForNewEntries(listFromProvisional)) {
                        completable = completable.concatWith(Single.just(NEW_PROVISIONAL));
                        mListOfProvisionals = listFromProvisional;
                    }

                    if (!mListOfProvisionals.isEmpty()) {
                        final ProvisionalKt.ProvisionalItem latestProvisional = mListOfProvisionals.get(0);
                        // mHasTeasers becomes true when the latest issue or the one before it has
                        // imported articles. It is never set false here; only newRegionSelected
                        // resets it.
                        if (mConfig.optBoolean("show_teaser_cards", appResources.getBoolean(R.bool.kiosk_show_teasers))) {
                            if (latestProvisional.isArticlesImported()) {
                                mHasTeasers = true;
                            } else if (mListOfProvisionals.size() > 1) {
                                if (mListOfProvisionals.get(1).isArticlesImported()) {
                                    mHasTeasers = true;
                                }
                            }
                        }
                        if (appResources.getBoolean(R.bool.show_narrated_articles_tab)) {
                            completable = completable.concatWith(getNarratedArticlesTask(latestProvisional));
                        }
                    }

                    // The video tab defaults to enabled whenever a YouTube id resource is set,
                    // unless the config says otherwise.
                    if (mConfig.optBoolean("show_video", !TextUtils.isEmpty(appResources.getString(R.string.youtube_id)))) {
                        completable = completable.concatWith(getYoutubeLoadingTaskRx());
                    }

                    if (appResources.getBoolean(R.bool.kiosk_show_rss)) {
                        completable = completable.concatWith(getRssLoadingTaskRx());
                    }
                    // The demo is fetched only while it is enabled, not yet downloaded and not
                    // already held in memory. Otherwise the held demo item is dropped so the
                    // adapter hides it.
                    if (mConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.show_demo_catalog)) && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false)) {
                        if (mDemoProvisional == null) {
                            completable = completable.concatWith(getDemoLoadingTaskRx());
                        }
                    } else {
                        mDemoProvisional = null;
                    }

                    return completable;
                })
                .filter(taskReturnCode -> taskReturnCode > 0)
                .toList()
                .flatMapCompletable(taskReturnCodes -> {
                    // An empty list counts as a failure only when the config has no "tabs" entry;
                    // configured tabs can still be shown without issues.
                    if((mListOfProvisionals == null || mListOfProvisionals.size() <= 0) &&
                            !mConfig.has("tabs")) {
                        L.warn(TAG, "Unable to load provisionals");
                        showEmptyStateWaterMark();
                    } else {
                        // Without new codes and with an adapter in place nothing changes. A new
                        // provisional, autoRefresh or a missing adapter rebuilds at once; other
                        // new data only offers a refresh through the snackbar.
                        if (taskReturnCodes.isEmpty() && mPagerAdapter != null) {
                            L.debug(TAG, "No new data");
                        } else {
                            if (autoRefresh || taskReturnCodes.contains(NEW_PROVISIONAL) || mPagerAdapter == null) {
                                recreateAdapter(animateTabChange);
                            }
                            else {
                                showRefreshDataSnackbar(animateTabChange, taskReturnCodes);
                            }
                        }

                        KioskFragment currentFragment = null;
                        if (mPagerAdapter != null) {
                            // Content starts at pager position 1 when a region picker takes
                            // position 0.
                            int position = mHasRegionPicker ? 1 : 0;
                            currentFragment = (KioskFragment) mPagerAdapter.getRegisteredFragment(position);
                        }
                        if (currentFragment != null) {
                            // If the first tab is still labeled with the tomorrow title but the
                            // latest issue is dated today, the adapter is rebuilt so the label is
                            // recreated from current data.
                            if (appResources.getString(R.string.tomorrow_kiosk_title).equals(currentFragment.getTitle())) {
                                if (DateHelper.getToday().equals(mListOfProvisionals.get(0).getPublicationDate())) {
                                    L.debug(TAG, "Recreating adapter due to wrong Tomorrow title in tab");
                                    recreateAdapter(animateTabChange);
                                }
                            }
                        }
                    }
                    return io.reactivex.Completable.complete();
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> setSpinnerState(false))
                .subscribe(() -> {
                    L.debug(TAG, "Done loading kiosk data");
                    executeLoadTemplatePackage();
                    executeUpdateCatalogAndTeasersTask();
                    showAutoDeleteSuggestionMessage();
                }, e -> {
                    // CancellationException is ignored without logging or a dialog. Any other
                    // failure, including an RSS IOException, is logged and reported with a generic
                    // network error dialog.
                    if(!(e instanceof CancellationException)) {
                        L.error(TAG, "getProvisionalRx error " + e.getMessage(), e);
                        showErrorDialog(R.string.network_error_generic);
                    }
                });
    }

    /**
     * Runs on the thread pool. If the latest catalog is in the database, it is loaded into
     * ArticleDataHolder. Otherwise only its template manifest is loaded, unless the cache already
     * holds one for the same customer and folder id (the id is compared as a decimal string).
     */
    protected void executeLoadTemplatePackage() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ProvisionalKt.ProvisionalItem teaserProvisional = null;
                AbstractCatalogData catalogData = null;
                if (mListOfProvisionals != null && mListOfProvisionals.size() > 0) {
                    teaserProvisional = mListOfProvisionals.get(0);
                    DatabaseHelper database = DatabaseHelper.getInstance();
                    catalogData = database.getCatalog(teaserProvisional.getCustomer(), teaserProvisional.getCatalog());
                }

                if (catalogData != null) { // Catalog is in the database
                    ArticleDataHolder.getInstance().load(catalogData.getCustomer(), catalogData.getCatalogId(),
                            catalogData.getFolderId(), true, 1,
                            true, true, true, null);

                } else if (teaserProvisional != null) { // Catalog is not in the database
                    ArticleDataHolder cache = ArticleDataHolder.getInstance();
                    if (cache.getTemplateManifest() != null // We have already loaded data in cache
                            && (teaserProvisional.getCustomer().equals(cache.getTemplateManifest().getCustomer())
                            && Long.toString(teaserProvisional.getFolderId()).equals(cache.getTemplateManifest().getFolderId()))) {
                        // Don't reload if we already have loaded template package data
                    } else {
                        try {
                            cache.setTemplateManifest(TemplateManifest.load(teaserProvisional.getCustomer(),
                                    Long.toString(teaserProvisional.getFolderId())));
                            L.debug(TAG, "Loaded template manifest to ArticleDataHolder");
                        } catch (FileNotFoundException e) {
                            L.debug(TAG, "Template manifest file not found");
                        } catch (IOException e) {
                            L.error(TAG, "IOException: " + e.getMessage(), e);
                        }
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("CheckResult")
    protected void executeUpdateCatalogAndTeasersTask() {
        //Checking for new data
        if (mListOfProvisionals.size() > 0) {
            ProvisionalKt.ProvisionalItem item = mListOfProvisionals.get(0);
            if (mHasTeasers && item.isArticlesImported()) {
                new UpdateTeasersAndCatalogTask(item, teaserRepository).updateTeasers()
                        .compose(bindToLifecycle())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(newDataMask -> {
                            L.debug(TAG, "Has new data mask is " + newDataMask);
                            if (newDataMask > 0) {
                                showRefreshDataSnackbar(false, Collections.singletonList(newDataMask));
                            }
                        }, e -> {
                            if (!(e instanceof CancellationException)) {
                                L.error(TAG, "Error while trying to get updates", e);
                            }
                        });
            }
        }
    }

    protected void fadeoutActionbarTitle() {
        // Skipped on the mobile edition, which keeps its title visible. One animation instance is
        // shared by every TextView child, and its end listener hides all titles with INVISIBLE so
        // the toolbar layout does not shift.
        if (!Application.isMobileEdition()) {
            final Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    setActionbarTitleVisibility(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            for (int i = 0; i < mToolBar.getChildCount(); i++) {
                if (mToolBar.getChildAt(i) instanceof TextView) {
                    mToolBar.getChildAt(i).startAnimation(animation);
                }
            }
        }
    }

    protected int getTopPhotoAnimationDuration() {
        // The float resource is a number of hours, multiplied by the integer resource and cut to
        // an int. For example, a factor of 0.5 and an integer of 1000 give 500 ms.
        TypedValue typedValue = new TypedValue();
        appResources.getValue(R.dimen.kiosk_top_photo_animation_speed_hours, typedValue, true);
        float animation_duration = typedValue.getFloat()*appResources.getInteger(R.integer.milliseconds_in_one_hour);
        L.verbose(TAG, "Top photo animation duration " + animation_duration);
        return (int) animation_duration;
    }

    protected String getPushNotificationTitles() {
        // Comma-joined titles from UserConfig. registerPushNotificationTitles stores this string
        // and onCreate checks for it to decide whether to register again.
        return StringHelper.join(UserConfig.getAllTitles(), "," );
    }

    public JSONObject getSelectedRegion() {
        // Returns null when there are no regions, when the stored id is 0 or less, or when no
        // region has that id. The stored id is keyed by this kiosk's config id.
        final JSONArray regions = mConfig.optJSONArray("regions");
        if (regions != null && regions.length() > 0) {
            int selectedRegionId = UserConfig.getSelectedRegionId(mConfig.optString("id"));
            if (selectedRegionId > 0) {
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject region = regions.optJSONObject(i);
                    if (region != null && selectedRegionId == region.optInt("id")) {
                        return region;
                    }
                }
            }
        }
        return null;
    }

    public int getToolbarAndTabHeight() {
        // The tab row counts as one action-bar height only while the tabs are visible. For
        // example, with a 168 px action bar and a 72 px status bar this gives 408 with tabs and
        // 240 without.
        int tabHeight = mSlidingTabs.getVisibility() == View.VISIBLE ? ResourcesUtilities.getActionBarHeight() : 0;
        return tabHeight + ResourcesUtilities.getActionBarHeight() + mStatusBarHeight;
    }

    protected void hideDemoCard() {
        // Marks the demo as downloaded so later loads stop fetching it, then rebuilds the adapter.
        // Nothing happens when the demo is disabled or already marked.
        if (mConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.show_demo_catalog))
                && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded")) {
            ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
            recreateAdapter(false);
        }
    }

    protected void hideRefreshDataSnackbar() {
        // The reference is dropped only for a snackbar that is on screen. A snackbar hidden by
        // scrolling stays referenced, which lets scrollKioskContent show it again.
        if (mRefreshSnackbar != null && mRefreshSnackbar.isShown()) {
            mRefreshSnackbar.dismiss();
            mRefreshSnackbar = null;
        }
    }

    protected void initVariables() {
        // mConfig must be read first because later steps use it. mHeaderContainer and
        // mStatusBarHeight must be set before setHeaderContainerPadding, which runs last.
        mConfig = AppConfig.getInstance().getNavDrawerConfig().getItemById(getNavDrawerItem());
        mViewPager = findViewById(R.id.kiosk_view_pager);
        mId = mConfig.optString("id");
        mScaleFactor = getTopPhotoScale();
        mTopPhotoTranslation = getTopPhotoTranslation();
        mToolBar = getActionBarToolbar();
        mToolBar.setBackgroundColor(appResources.getColor(R.color.title_bar_color));
        mHeaderContainer = (RelativeLayout) findViewById(R.id.header_container);
        mSlidingTabs = (SlidingTabLayout) findViewById(R.id.kiosk_sliding_tabs);
        mSlidingTabs.setCustomTabView(R.layout.view_sliding_tab, android.R.id.text1);
        mOffSetToFirstKioskItem = appResources.getDimensionPixelSize(R.dimen.kiosk_header_space_extended);
        mSlidingTabs.setSelectedIndicatorColors(appResources.getColor(R.color.kiosk_tab_indicator));
        mSlidingTabs.setPageOffsetListener(this);
        mTopPhotoView = (ImageView) findViewById(R.id.kiosk_top_photo);
        mTopPhotoViewContainer = (FrameLayout) findViewById(R.id.kiosk_top_photo_view_container);
        mAnimationDuration = getTopPhotoAnimationDuration();
        // The heap limit is converted to megabytes. At 128 MB or more the pager keeps two
        // offscreen pages per side, otherwise one; for example 192 MB gives 2 and 96 MB gives 1.
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        int offscreenPageLimit = maxMemory >= 128 ? 2 : 1;
        mViewPager.setOffscreenPageLimit(offscreenPageLimit);
        mProgressbar = findViewById(R.id.kiosk_progressbar);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        mScreenHeight = size.y;
        mScreenWidth = size.x;

        mStatusBarHeight = ResourcesUtilities.getStatusBarHeight();
        setHeaderContainerPadding();
    }

    protected boolean isFirstFragmentFirstProvisional(List<ProvisionalKt.ProvisionalItem> newProvisionals) {
        // Returns false only when the fragment at the first content position shows an issue whose
        // catalog differs from the first new one. A missing fragment, a fragment of another type,
        // an empty list or a null current issue all count as matching.
        Fragment fragment = mPagerAdapter.getRegisteredFragment(mHasRegionPicker ? 1 : 0);
        if (fragment != null && fragment instanceof IKioskContentFragment) {
            ProvisionalKt.ProvisionalItem currentProvisional = (((IKioskContentFragment) fragment).getProvisional());
            if (newProvisionals != null && newProvisionals.size() > 0 && currentProvisional != null) {
                if (newProvisionals.get(0).getCatalog() == currentProvisional.getCatalog()) {
                    return true;
                } else {
                    L.debug(TAG, "First fragment did not have first provisional");
                    return false;
                }
            }
        }
        return true;
    }

    public void loadTopPhoto(final String url) {
        // Skips a repeated URL, and skips loading entirely when the overlay size resource is 0 or
        // less. It clears the old image and fills the background with the overlay color until
        // Glide, using the application context, delivers the drawable to setupHeaderItem.
        if ((mTopPhotoUrl == null || !mTopPhotoUrl.equals(url))
                && ResourcesUtilities.getFloat(R.dimen.kiosk_top_photo_overlay_size) > 0) {
            mTopPhotoUrl = url;
            L.debug(TAG, "Loading top photo: " + mTopPhotoUrl);
            mTopPhotoView.setImageDrawable(null);

            int colorOverlay = UIHelper.adjustColor(appResources.getColor(R.color.kiosk_top_photo_overlay));
            mTopPhotoView.setBackgroundColor(colorOverlay);
            com.bumptech.glide.Glide.with(Application.getAppContext())
                    .load(mTopPhotoUrl)
                    .into(new SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            setupHeaderItem(drawable);
                        }
                    });
        }
    }

    public void moveTopImage(float positionOffset) {
        // Only kiosks with a region picker shift the photo sideways. The pager offset is between 0
        // and 1. On a 1080 px phone, an offset of 0.25 gives 810; tablets scale this by 0.33,
        // giving about 267.
        if (mHasRegionPicker) {
            float translationBetweenFragments;
            if (Screen.isTablet()) {
                // We are on tablet
                float slow_factor_for_tablet_view = 0.33f;
                translationBetweenFragments= (mScreenWidth - (positionOffset * mScreenWidth)) * slow_factor_for_tablet_view;
            } else {
                // We are on phone
                translationBetweenFragments= mScreenWidth - (positionOffset * mScreenWidth);
            }

            // Values under 2 px snap to 0, so the photo ends at exactly 0 when the content tab
            // settles instead of staying a fraction off.
            if (translationBetweenFragments < 2) {
                translationBetweenFragments = 0;
            }
            mTopPhotoViewContainer.setTranslationX(translationBetweenFragments);
        }
    }

    protected void notifyContentAdapterDataSetChanged() {
        // Only the page currently shown is told to refresh, and only if it is a
        // KioskContentFragment.
        if (mPagerAdapter != null) {
            int index = mViewPager.getCurrentItem();
            Fragment currentFragment = mPagerAdapter.getRegisteredFragment(index);
            if (currentFragment != null && currentFragment instanceof KioskContentFragment) {
                ((KioskContentFragment) currentFragment).notifyContentAdapterDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check for login request
        if (requestCode == RC_LOGIN) {
            setSpinnerState(true);
            if (resultCode == RESULT_OK) {
                updateNavDrawerOnUpdatedCredentials();
                if (data != null) {
                    ProvisionalKt.ProvisionalItem provisional = (ProvisionalKt.ProvisionalItem) data.getSerializableExtra("loginbuy.provisional_key"); // If not null, open catalog after sign in
                    String campaignId = data.getStringExtra("refid");
                    int pageNumber = data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1);
                    boolean reorderArticle = data.getBooleanExtra("extra_reorder_article_to_front", false);
                    String guid = data.getStringExtra("extra_rss_guid");
                    @SuppressWarnings("unchecked") ArrayList<FullRSS> rssList = (ArrayList<FullRSS>) data.getSerializableExtra("extra_rss_list");
                    if (provisional != null) {
                        open(provisional, campaignId, reorderArticle, pageNumber);
                    } else if (rssList != null) {
                        // Opens each item in the returned list whose guid matches the requested
                        // one. When nothing matches, only the spinner is hidden.
                        for (FullRSS rss : rssList) {
                            if (rss.getGuid().equals(guid)) {
                                openRssItem(rss, rssList);
                            }
                        }
                        setSpinnerState(false);
                    } else {
                        setSpinnerState(false);
                    }
                }
                hideDemoCard();
            } else {
                setSpinnerState(false);
            }
        }

        // 7001 is the request code used when onKeyUp opens the settings. An OK result while logged
        // in hides the demo card.
        if (requestCode == 7001 && resultCode == RESULT_OK && User.isLoggedIn()) {
            hideDemoCard();
        }
        if (requestCode == RC_READ_CREDENTIALS && resultCode == RESULT_OK) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            onCredentialRetrieved(credential);
            hideDemoCard();
        }

        // After returning from an article or spread view, the current page refreshes its article
        // teasers.
        if (requestCode == RC_VIEW_ARTICLE || requestCode == RC_VIEW_SPREAD) {
            updateArticleTeasers();
        }

        if (requestCode == RC_VIEW_RSS) {
            updateRssTeasers();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reached through the credentials client after connect, or called directly with null by
        // retrieveSmartLockCredentials. A request is only made while mResolvingCredentials is set.
        super.onConnected(bundle);

        if (mResolvingCredentials) {
            CredentialRequest request = new CredentialRequest.Builder().setPasswordLoginSupported(true).setAccountTypes("http://www.reader.example").build();
            Auth.CredentialsApi
                    .request(mCredentialsClient, request)
                    .setResultCallback(new ResultCallback<CredentialRequestResult>() {
                        @Override
                        public void onResult(CredentialRequestResult credentialRequestResult) {
                            if (credentialRequestResult.getStatus().isSuccess()) {
                                onCredentialRetrieved(credentialRequestResult.getCredential());
                                hideDemoCard();
                            } else {
                                // Try to resolve the unsuccessful request
                                resolveResult(credentialRequestResult.getStatus());
                            }
                            mResolvingCredentials = false;
                        }
                    });
        }
    }

    private void onCredentialRetrieved(Credential credential) {
        // An id with a password is stored as login credentials. An id alone is stored as a
        // subscription number when the device supports that. In every case the local broadcast and
        // the nav drawer update still run.
        if (credential.getId() != null && credential.getId().length() > 0
                && credential.getPassword() != null && credential.getPassword().length() > 0) {
            User.setCredentials(credential.getId(), credential.getPassword());
            User.setSmartLockLogin(true);
            TrackingUtilities.INSTANCE.trackSmartLockLogin();
        } else if (credential.getId() != null && credential.getId().length() > 0
                && appResources.getBoolean(R.bool.movefull_device_support_subscription_number)) {
            User.setSubscriptionNumber(credential.getId());
            User.setSmartLockLogin(true);
            TrackingUtilities.INSTANCE.trackSmartLockLogin();
        }
        Intent intent = new Intent("com.velrotor.reader.action.CREDENTIALS_RETRIEVED");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        updateNavDrawerOnUpdatedCredentials();
    }

    private void resolveResult(com.google.android.gms.common.api.Status status) {
        // Status code 6 means a resolution is required
        if (status.getStatusCode() == 6) {
            try {
                status.startResolutionForResult(this, RC_READ_CREDENTIALS);
            } catch (IntentSender.SendIntentException e) {
                L.error(TAG, "STATUS: Failed to send resolution.", e);
            }
        } else {
            L.debug(TAG, "STATUS: Unsuccessful credential request.");
        }
    }

    private void retrieveSmartLockCredentials() {
        // The flag must be set before connecting, because onConnected only sends a request while
        // it is true.
        mResolvingCredentials = true;
        if (!mCredentialsClient.isConnected()) {
            mCredentialsClient.connect();
        } else {
            onConnected(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When offline the kiosk starts LibraryActivity and requests finish, and the rest of
        // onCreate still runs.
        if (NetworksUtility.isOffline()) {
            L.debug(TAG, getString(R.string.network_is_offline));
            startActivity(new Intent(this, LibraryActivity.class));
            finish();
        }

        // Layout-stable and fullscreen flags let the content draw under the status bar, which is
        // why setHeaderContainerPadding adds the status bar height as top padding.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_kiosk);
        overridePendingTransition(0, 0);
        // Order matters: initVariables reads the config and views, UserConfig is loaded for this
        // kiosk id before the titles are read, and configure sets the region, grid and card flags
        // that the rest of onCreate depends on.
        initVariables();
        UserConfig.load(mId);
        mTitles = UserConfig.getTitles(mId);
        configure();

        if (Application.isMobileEdition()) {
            mInitialToolbarVisibility = true;
        }
        setActionbarTitleVisibility(mInitialToolbarVisibility);

        // For example, a 1920 px tall screen and an integer resource of 3 give a 640 px photo. The
        // photo starts at full screen height only when the full-screen animation flag is set.
        mPhotoHeightPixels = mScreenHeight / appResources.getInteger(R.integer.kiosk_empty_state_watermark_holder_offset);
        setTopPhotoHeight(!mAnimateFullscreenTopPhoto ? mPhotoHeightPixels : mScreenHeight);
        mTopPhotoView.setColorFilter(UIHelper.createColorFilter(UIHelper.adjustColor(appResources.getColor(R.color.kiosk_top_photo_overlay))));

        if (savedInstanceState != null) {
            // Restore header state
            if (savedInstanceState.getBoolean(KIOSK_SAVE_SOLID_TOOLBAR_STATE, false)) {
                animateShowToolbarAlpha();
                animateHeaderViewsOnKioskSelection(false);
            } else {
                // The saved header height is corrected by the change in the first-item offset. For
                // example, a saved offset of 600, a current offset of 640 and a saved height of
                // 300 give 340. If that is below the toolbar plus tab height (say 408), the header
                // is set to 408 and shifted up by 68.
                int offset = savedInstanceState.getInt(KIOSK_FIRST_ITEM_OFFSET);
                int homeButtonOffset = mOffSetToFirstKioskItem - offset;
                int savedHeaderHeight = savedInstanceState.getInt(KIOSK_HEADER_CONTAINER_HEIGHT) + homeButtonOffset;
                int height = getToolbarAndTabHeight();
                if (savedHeaderHeight < height) {
                    setHeaderContainerHeight(height);
                    mHeaderContainerTranslation -= height - savedHeaderHeight;
                    mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
                } else {
                    setHeaderContainerHeight(savedHeaderHeight);
                }
            }
            mViewPagerPosition = savedInstanceState.getInt(KIOSK_VIEW_PAGER_POSITION, mViewPagerPosition);
            long timestamp = savedInstanceState.getLong(KIOSK_SAVE_STATE_TIME, 0L);
            // The saved adapter state is reused only if the state is less than 10 seconds old,
            // such as after a rotation. Older states rebuild the adapter from scratch.
            if (timestamp > System.currentTimeMillis() - 10000L) {
                mKeepAdapterState = savedInstanceState.getBoolean(KIOSK_KEEP_ADAPTER_STATE, mKeepAdapterState);
            }
        } else {
            setHeaderContainerHeight(mOffSetToFirstKioskItem);

            // With a region picker the default tab is 1. The very first launch of the start kiosk
            // instead opens on the picker at 0, with a solid toolbar.
            if (mHasRegionPicker) {
                mViewPagerPosition = UserConfig.getTabPosition(getKioskId(), 1);
                if (isStartKiosk() && ReaderPreferenceUtilities.getBoolean(KIOSK_FIRST_START_SHOW_REGION_PICKER, true)) {
                    mViewPagerPosition = 0;
                    animateShowToolbar();
                    ReaderPreferenceUtilities.saveBoolean(KIOSK_FIRST_START_SHOW_REGION_PICKER, false);
                }
            }
        }

        setSpinnerState(true);

        // Grid layout wins over title_picker. Only the plain pager mode runs the full kiosk data
        // load with animation, auto refresh and region verification.
        if (mKioskUseGridLayout) {
            createGridKioskFragment();
        } else if (mConfig.optBoolean("title_picker")) {
            createTitleKioskFragment();
        } else {
            executeLoadKioskData(true, true, true);
        }

        registerReceivers();
        mAnimationEnabled = UIHelper.areAnimationsEnabled(getContentResolver());

        // Try to retrieve credentials unless we have already logged in.
        if (!User.isLoggedIn()) {
            retrieveSmartLockCredentials();
        }
        // Push titles are registered from here only when no titles have been stored yet. Region
        // changes register them again themselves.
        if (ReaderPreferenceUtilities.getString("push_titles") == null) {
            registerPushNotificationTitles();
        }
        if (mConfig.has("web_views")) {
            // Creating a WebView may throw
            try {
                new WebView(this);
            } catch (Throwable t) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A destroy without finishing, such as a system recreation, clears the shared catalog
        // cache unless onSaveInstanceState ran first. The flag is reset either way.
        if (!mKeepCache && !isFinishing()) {
            ArticleDataHolder.getInstance().clear();
        }
        mKeepCache = false;
        if (mImageMovingAnimation != null) {
            mImageMovingAnimation.removeAllListeners();
            mImageMovingAnimation.removeAllUpdateListeners();
        }
        unregisterReceiver(mPowerSaveModeReceiver);

        //SmartLock
        if (mCredentialsClient != null && mCredentialsClient.isConnected()) {
            mCredentialsClient.disconnect();
        }

        L.debug(TAG, "onDestroy called");
        super.onDestroy();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keyboard shortcuts: space opens the latest issue, L starts login or buy, S opens the
        // settings with request code 7001, and M toggles the nav drawer. Space with no issues
        // falls through to the default handling.
        if (KeyEvent.KEYCODE_SPACE == keyCode) {
            if (mListOfProvisionals.size() > 0) {
                setSpinnerState(true);
                open(mListOfProvisionals.get(0), null, false, 0);
                return true;
            }
        } else if (KeyEvent.KEYCODE_L == keyCode) {
            startLoginBuyActivity(null, 0, null, null);
            return true;
        } else if (KeyEvent.KEYCODE_S == keyCode) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivityForResult(i, 7001);
            return true;
        } else if (KeyEvent.KEYCODE_M == keyCode) {
            if (isNavDrawerOpen()) {
                closeNavDrawer();
            } else {
                openNavDrawer();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pauses the pan and Glide requests while the screen is not visible. onResume resumes
        // both.
        super.onPause();
        stopTopPhotoAnimation();
        com.bumptech.glide.Glide.with(this).pauseRequests();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate. The saved translation is added with += on top of any shift onCreate
        // already applied, and a solid header gets its background and title back.
        if (savedInstanceState != null) {
            mTopPhotoViewContainerScroll = savedInstanceState.getInt(KIOSK_TOP_PHOTO_TRANSLATION);
            mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
            mHeaderContainerIsTransparent = savedInstanceState.getBoolean(KIOSK_HEADER_CONTAINER_TRANSPARENT);
            mHeaderContainerTranslation += savedInstanceState.getInt(KIOSK_HEADER_CONTAINER_TRANSLATION);
            mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
            if (!mHeaderContainerIsTransparent) {
                mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.kiosk_top_photo_overlay));
                setActionbarTitleVisibility(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingUtilities.INSTANCE.trackScreen(mConfig.optString("tracking", "Coverflow"));

        showPushNotification();
        showPullNotification();
        com.bumptech.glide.Glide.with(this).resumeRequests();
        startTopPhotoAnimation();
        // With no load task set, the status counts as FINISHED, so the kiosk reloads on every
        // resume as long as titles exist or no adapter is present. Grid kiosks never reload here.
        AsyncTask.Status status = mLoadDataTask != null ? mLoadDataTask.getStatus() : AsyncTask.Status.FINISHED;
        L.debug(TAG, "Load data task status: " + status);
        L.debug(TAG, "mPagerAdapter exists " + (mPagerAdapter != null));
        if ((mTitles != null && status == AsyncTask.Status.FINISHED) || (status != AsyncTask.Status.RUNNING && mPagerAdapter == null)) {
            if (mKioskUseGridLayout == false) {
                executeLoadKioskData(false, false, false);
            }
        }

        if(ConsentPreferences.Companion.getInstance().shouldShowConsentDialog()) {
            showConsentDialog();
        }
        notifyContentAdapterDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KIOSK_VIEW_PAGER_POSITION, mViewPagerPosition);
        outState.putBoolean(KIOSK_KEEP_ADAPTER_STATE, true);
        outState.putLong(KIOSK_SAVE_STATE_TIME, System.currentTimeMillis());

        // The saved fragment and view hierarchy state is dropped unless this is a configuration
        // change with an adapter, so a later restore builds fresh fragments instead of restoring
        // old ones.
        if (mPagerAdapter == null || !isChangingConfigurations()) {
            outState.remove("android:support:fragments");
            outState.remove("android:viewHierarchyState");
        }
        outState.putBoolean(KIOSK_HEADER_CONTAINER_TRANSPARENT, mHeaderContainerIsTransparent);
        outState.putInt(KIOSK_HEADER_CONTAINER_TRANSLATION, mHeaderContainerTranslation);
        outState.putInt(KIOSK_HEADER_CONTAINER_HEIGHT, mHeaderContainer.getHeight());
        outState.putInt(KIOSK_TOP_PHOTO_TRANSLATION, mTopPhotoViewContainerScroll);
        // While the region picker page is shown, the solid toolbar flag is saved and onCreate
        // restores the solid header instead of a saved height.
        if (mHasRegionPicker && mViewPager.getCurrentItem() == 0) {
            outState.putBoolean(KIOSK_SAVE_SOLID_TOOLBAR_STATE, true);
        }
        mKeepCache = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.bumptech.glide.Glide.with(this).onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.bumptech.glide.Glide.with(this).onStop();
        // Stopping cancels the load task and hides the spinner, so a load started earlier does not
        // leave the spinner on.
        cancelLoadTask();
        setSpinnerState(false);

    }

    @Override
    public void onTrimMemory(int level) {
        // Glide's memory cache is always trimmed. Catalog data held in ArticleDataHolder is only
        // released at TRIM_MEMORY_MODERATE or higher, the more severe levels.
        super.onTrimMemory(level);
        L.verbose(TAG, "onTrimMemory: " + level);

        // Clear image caches from memory
        com.bumptech.glide.Glide.get(this).onTrimMemory(level);

        // Release access to all instance of ArticleData catalogs
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            ArticleDataHolder.getInstance().clear();

        }
    }

    protected void openRssDetailActivity(FullRSS rss, ArrayList<FullRSS> rssList) {
        // The detail screen gets the guid and the whole list, so it can locate the item. The
        // result comes back as RC_VIEW_RSS and refreshes the RSS teasers.
        Intent intent = new Intent(KioskActivity.this, RssDetailActivity.class);
        intent.putExtra("extra_rss_guid", rss.getGuid());
        intent.putExtra("extra_rss_list", rssList);
        startActivityForResult(intent, RC_VIEW_RSS);
    }

    protected void openRssItem(FullRSS rss, ArrayList<FullRSS> rssList) {
        // Direct links need the config flag and a valid URL. They open in WebActivity or through
        // an external ACTION_VIEW intent, fall back to the detail screen when no app can handle
        // the intent, and are marked read in every case. Otherwise the detail screen opens only if
        // the item is in mRssItems.
        if (appResources.getBoolean(R.bool.link_to_fullrss_directly) && URLHelper.isValidUrl(rss.getUrl())) {
            try  {
                TrackingUtilities.INSTANCE.trackRssOpened(rss);
                if (Application.getVR().getBoolean(R.bool.coverflow_open_fullrss_internal)) {
                    WebActivity.start(this, rss.getUrl(), Application.getVR().getString(R.string.kiosk_rss_title));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rss.getUrl())));
                }
            } catch (ActivityNotFoundException e) {
                openRssDetailActivity(rss, rssList);
            }
            rss.markAsRead();
            updateRssTeasers();
        } else {
            for (int i = 0; i < mRssItems.size(); i++) {
                if (mRssItems.get(i).equals(rss)) {
                    openRssDetailActivity(rss, rssList);
                    break;
                }
            }
        }
    }

    protected void recreateAdapter(boolean dispatchSetSelected) {
        // Rebuilding after destroy is skipped, because the fragment manager would reject it.
        if(isDestroyed()) {
            return;
        }
        try {
            // A configured top photo URL wins. When it is empty, the first issue's cover is used;
            // if there are no issues either, the empty configured string is passed to
            // loadTopPhoto.
            String headerImageUrl = TextUtils.isEmpty(appResources.getString(R.string.kiosk_top_photo_url)) && mListOfProvisionals.size() > 0 ? mListOfProvisionals.get(0).getCoverImageUrl() : appResources.getString(R.string.kiosk_top_photo_url);
            runOnUiThread(
                    () -> {
                        loadTopPhoto(headerImageUrl);
                        hideRefreshDataSnackbar();
                    }
            );
            // The flag is inverted before it is passed on. recreateAdapter(true), as on first
            // load, leads to a non-smooth jump to the saved tab; false scrolls smoothly.
            createAdapter(!dispatchSetSelected);
        } catch (IllegalStateException e) {
            L.warnException(TAG, e.getMessage(), e);
        }
    }

    protected void registerPushNotificationTitles() {
        // Save the titles
        ReaderPreferenceUtilities.putString("push_titles", getPushNotificationTitles());
        final String token = CloudMessagingUtilities.getToken();
        if (!TextUtils.isEmpty(token)) {
            if (mRegisterPushTask != null) {
                mRegisterPushTask.cancel(false);
            }
            mRegisterPushTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (!isCancelled() && !isFinishingOrDestroyed()) {
                        CloudMessagingUtilities.registerTitles(token);
                    }

                    return null;
                }
            }.execute();
        }
    }

    private void registerReceivers() {
        // Resumes the pan when power save turns off and pauses it when it turns on. onDestroy
        // unregisters this receiver.
        mPowerSaveModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                L.debug(TAG, "Power save mode changed");
                if (!((PowerManager) KioskActivity.this.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {
                    startTopPhotoAnimation();
                } else {
                    stopTopPhotoAnimation();
                }
            }
        };
        registerReceiver(mPowerSaveModeReceiver, new IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED"));
    }

    @Override
    public void scrollContent(final int position, int scrollY, final int offset) {
        // Only the fragment on the current page drives the header, so scroll events from offscreen
        // pages do not move it.
        if (position == mViewPagerPosition) {
            scrollKioskContent(scrollY, offset);
        } else {
            L.verbose(TAG, "Ignoring scroll from fragment at position " + position);
        }
    }

    public void scrollHeaderContent(int scrollY, int offset) {
        // firstItemOffset is where the first item now starts. For example, an offset of 900 and a
        // scrollY of 300 give 600; with a 408 px toolbar plus tabs the header stays transparent,
        // 600 px tall and unshifted.
        int firstItemOffset = mOffSetToFirstKioskItem - scrollY;
        int height = getToolbarAndTabHeight();

        if (firstItemOffset >= height) {
            // The first item is still further down than the standard toolbar+tab height
            L.verbose(TAG, "First item is still further down than the standard toolbar + tab height");

            // Switching back to the transparent look happens only once, when the header was solid.
            // It also restores the status bar and restarts the pan.
            if (!mHeaderContainerIsTransparent) {
                // Only do if we are NOT already showing the transparent toolbar
                animateTransparentToolbar();
                fadeoutActionbarTitle();
                setTransparentStatusBar();
                startTopPhotoAnimation();
            }

            // Update header size to always be at least toolbar height when scrolling up
            if (firstItemOffset < height) {
                firstItemOffset = height;
            }
            setHeaderContainerHeight(firstItemOffset);
            mHeaderContainerTranslation = 0;
        } else {
            // The first item is similar to (or higher) height than the standard toolbar+tab height
            int tabHeight = mSlidingTabs.getVisibility() == View.VISIBLE ? ResourcesUtilities.getActionBarHeight() : 0;
            int topBlocks = mStatusBarHeight + tabHeight;

            // Ensure solid status bar whenever we are high enough
            if (firstItemOffset < topBlocks) {
                setOpaqueStatusBar();
                if (mHeaderContainerIsTransparent) {
                    if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
                        mToolbarColorAnimator.cancel();
                    }
                    mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.kiosk_top_photo_overlay));
                    setActionbarTitleVisibility(true);
                    mHeaderContainerIsTransparent = false;
                    stopTopPhotoAnimation();
                }
            }

            int currentHeight = mHeaderContainer.getHeight();
            if (currentHeight != height) {
                setHeaderContainerHeight(height);
                // While the first item is still below the top, the translation is shifted by the
                // height change so the header's bottom edge stays in place. For example, growing
                // from 250 to 408 shifts it up by 158.
                if (firstItemOffset > 0) {
                    mHeaderContainerTranslation -= (height - currentHeight);
                }
            }
            // offset is the scroll delta of this event. A positive delta (scrolling down) pushes
            // the header up, and a negative delta brings it back, within the clamp below.
            mHeaderContainerTranslation -= offset;
            // Keep translation between 0 and headerContainer height
            if (mHeaderContainerTranslation > 0) mHeaderContainerTranslation = 0;
            // -translationY greater than header height will make the header invisible.
            if (-mHeaderContainerTranslation > mHeaderContainer.getHeight())
                mHeaderContainerTranslation = -mHeaderContainer.getHeight();
        }

        mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
    }

    public void scrollKioskContent(int scrollY, final int offset) {
        // The region picker page has no photo or header scrolling.
        if (mHasRegionPicker && mViewPager.getCurrentItem() == 0) {
            // We are on region picker fragment
            return;
        }
        // Make Snack bar fly in and out when scrolling up and down
        if (mRefreshSnackbar != null) {
            // The refresh snackbar hides while scrolling down and shows again on any other scroll,
            // including zero offsets.
            if (offset > 0) {
                mRefreshSnackbar.dismiss();
            }
            else {
                mRefreshSnackbar.show();
            }
        }

        scrollPhotoViewContainer(scrollY, offset);
        scrollHeaderContent(scrollY, offset);
    }

    protected void scrollPhotoViewContainer(int scrollY, final int offset) {
        // Content scrolled above its top (negative scrollY) is clamped so the photo never moves
        // below its resting place.
        mTopPhotoViewContainerScroll = -scrollY;
        // Don't allow going above top of View
        if (mTopPhotoViewContainerScroll > 0) mTopPhotoViewContainerScroll = 0;
        mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
    }

    /**
     * Show or hide action bar title text
     *
     * @param visible if visible or not
     */
    public void setActionbarTitleVisibility(boolean visible) {
        // INVISIBLE, not GONE, keeps the toolbar layout stable when the title comes and goes.
        for (int i = 0; i < mToolBar.getChildCount(); i++) {
            if (mToolBar.getChildAt(i) instanceof TextView) {
                mToolBar.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Set height of the header layout
     *
     * @param newHeight height to set
     */
    protected void setHeaderContainerHeight(int newHeight) {
        if (mHeaderContainer != null) {
            // Grid kiosks ignore the argument and always use action bar plus status bar height.
            // Other kiosks are capped at mOffSetToFirstKioskItem; for example, 700 becomes 640
            // when the offset is 640. Nothing happens before the header view is found.
            if (mKioskUseGridLayout) {
                newHeight = ResourcesUtilities.getActionBarHeight() + mStatusBarHeight;
            }
            else {
                if (newHeight > mOffSetToFirstKioskItem) {
                    newHeight = mOffSetToFirstKioskItem;
                }
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeaderContainer.getLayoutParams();
            params.height = newHeight;
            mHeaderContainer.setLayoutParams(params);
            L.verbose(TAG, "Header height set to " + newHeight);
        }
    }

    protected void setHeaderContainerPadding() {
        // Only the top padding changes, to the status bar height, so the toolbar sits below the
        // translucent status bar.
        mHeaderContainer.setPadding(mHeaderContainer.getPaddingLeft(), mStatusBarHeight,
                mHeaderContainer.getPaddingRight(), mHeaderContainer.getPaddingBottom());
    }

    protected void setOpaqueStatusBar() {
        // The flag makes the color animation run only on an actual change of state.
        // setTransparentStatusBar animates in the other direction and sets it back.
        if (mStatusBarIsTransparent) {
            UIHelper.animateStatusBarColor(getWindow(), R.color.title_bar_color, R.color.status_bar_color);
            mStatusBarIsTransparent = false;
        }
    }

    @Override
    public void setSpinnerState(boolean visible) {
        // mProgressbar stays null until initVariables runs, so early calls do nothing.
        if (mProgressbar != null) {
            mProgressbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void setTopPhotoHeight(int newHeight) {
        FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) mTopPhotoViewContainer.getLayoutParams();
        // Layout params are only set when the height actually changes, which avoids a new layout
        // pass on every animation frame with the same value.
        if (photoParams.height != newHeight) {
            photoParams.height = newHeight;
            mTopPhotoViewContainer.setLayoutParams(photoParams);
        }
    }

    protected void setTransparentStatusBar() {
        if (!mStatusBarIsTransparent) {
            UIHelper.animateStatusBarColor(getWindow(), R.color.status_bar_color, R.color.title_bar_color);
            mStatusBarIsTransparent = true;
        }
    }

    /**
     * The first image builds the scale and translate matrix. Where YearClass reports more than 2010
     * and power save is off, it also starts the slow horizontal pan. Later images only resume the
     * existing pan.
     */
    protected void setupHeaderItem(Drawable drawable) {
        mTopPhotoView.setImageDrawable(drawable);
        // The matrix is built only once: scaled, then moved down by the photo translation. Later
        // images reuse it and only resume the pan.
        if (mMatrix == null) {
            mMatrix = new Matrix();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
            mMatrix.postTranslate(0, mTopPhotoTranslation);
            mTopPhotoView.setScaleType(ImageView.ScaleType.MATRIX);
            mTopPhotoView.setImageMatrix(mMatrix);

            if (com.facebook.device.yearclass.YearClass.get(Application.getAppContext()) > 2010 && !((PowerManager) getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {
                stopTopPhotoAnimation();
                startMovingAnimationOfTopImage();
            }
        } else {
            startTopPhotoAnimation();
        }

        // animate when changing the top photo
        final int color = UIHelper.adjustColor(appResources.getColor(R.color.kiosk_top_photo_overlay));
        // Every new image fades the overlay color filter in from 0 to the overlay size resource
        // over one second.
        ValueAnimator anim = ValueAnimator.ofFloat(0, ResourcesUtilities.getFloat(R.dimen.kiosk_top_photo_overlay_size));
        anim.addUpdateListener(new ValueAnimator
                .AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTopPhotoView.setColorFilter(UIHelper.createFadeColorFilter(color, ((Float) animation.getAnimatedValue())));
            }
        });
        anim.setDuration(1000);
        anim.start();
        // With the full-screen flag, the photo shrinks to its normal height 300 ms after the image
        // is set.
        if (mAnimateFullscreenTopPhoto) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateTopPhotoHeight();
                }
            }, TOP_PHOTO_FULLSCREEN_DURATION);
        }
    }

    protected void showAutoDeleteSuggestionMessage() {
        // The trigger flag is removed before the dialog is shown, so it appears only once. Both
        // buttons record that the message was shown; the positive button opens the settings at the
        // auto-delete section.
        if (ReaderPreferenceUtilities.getBoolean("auto_delete_suggestion_display_message", false)) {
            ReaderPreferenceUtilities.remove("auto_delete_suggestion_display_message");
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(StringHelper.capitalize(appResources.getFormattedString(R.string.auto_delete_manage, appResources.getString(R.string.app_name))));
            dialog.setCanceledOnTouchOutside(false);
            String appName = appResources.getString(R.string.app_name);
            int number_of_papers_to_auto_delete_after_download = appResources.getInteger(R.integer.number_of_papers_to_auto_delete_after_download);
            dialog.setMessage(appResources.getFormattedString(R.string.auto_delete_suggestion_explanation, number_of_papers_to_auto_delete_after_download, appName, appName));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, appResources.getString(R.string.auto_delete_change_settings).trim(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ReaderPreferenceUtilities.putBoolean("auto_delete_suggestion_message_shown", true);
                    Intent intent = new Intent(KioskActivity.this, SettingsActivity.class);
                    intent.putExtra("extra_open_auto_delete", true);
                    startActivity(intent);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, appResources.getString(R.string.action_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ReaderPreferenceUtilities.putBoolean("auto_delete_suggestion_message_shown", true);
                }
            });
            dialog.show();
        }
    }

    public void showConsentDialog() {
        final androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("GDPR3ConsentDialog") == null) {
            androidx.fragment.app.DialogFragment dialog = null;
            try {
                // The dialog class name comes from a string resource and is created through its
                // static newInstance method. The tag check prevents a second copy. Any reflection
                // or cast failure is printed, and no dialog is shown.
                dialog = (GDPR3ConsentDialog) getClassLoader().loadClass(appResources.getString(R.string.gdpr_consent_dialog)).getMethod("newInstance").invoke(null);

                if (dialog != null) {
                    dialog.show(fragmentManager, "GDPR3ConsentDialog");
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        Consent3SharedViewModel viewModel = getViewModel(Consent3SharedViewModel.class);
        // Events are debounced by 100 ms. A finished flow enables tracking if allowed, stores the
        // SDK list, the consent groups and links as JSON text (or null when missing), and the date
        // as dd/MM/yyyy, then restarts the app and finishes this activity.
        viewModel.getEventStream().compose(bindToLifecycle()).debounce(100, TimeUnit.MILLISECONDS)
                .subscribe(events -> {
                    if (events instanceof Consent3SharedViewModel.ViewModelEvents.FinishedFlow) {
                        if (((Consent3SharedViewModel.ViewModelEvents.FinishedFlow) events).getAllowTracking()) {
                            TrackingUtilities.INSTANCE.trackScreen("Splash");
                            appPrefs.setTrackingAllowed(true);
                        }
                        ConsentPreferences preferences = ConsentPreferences.Companion.getInstance();
                        String sdkTypes =
                                appResources.getString(R.string.pano_sdk_adobe_analytics) +
                                appResources.getString(R.string.pano_sdk_adobe_target) +
                                appResources.getString(R.string.pano_sdk_google_firebase) +
                                appResources.getString(R.string.pano_sdk_google_admob) +
                                appResources.getString(R.string.pano_sdk_google_gms) +
                                appResources.getString(R.string.key_pano_sdk_google_tag_manager) +
                                appResources.getString(R.string.pano_sdk_facebook_marketing) +
                                appResources.getString(R.string.pano_sdk_mfe) +
                                appResources.getString(R.string.pano_sdk_key_criteo) +
                                appResources.getString(R.string.pano_sdk_floodlight) +
                                appResources.getString(R.string.pano_sdk_adjust_adtech);
                        preferences.setSdkTypes(sdkTypes);

                        JSONArray groups = AppConfig.getInstance().getJson().optJSONArray("consent_groups");
                        if (groups != null) {
                            preferences.setConsentGroups(groups.toString());
                        } else {
                            preferences.setConsentGroups(null);
                        }
                        JSONArray links = AppConfig.getInstance().getJson().optJSONArray("consent_links");
                        if (links != null) {
                            preferences.setConsentLinks(links.toString());
                        } else {
                            preferences.setConsentLinks(null);
                        }
                        appPrefs.setConsentGiven(true);
                        Date d = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        String formattedDate = df.format(d);
                        ConsentPreferences.Companion.getInstance().setConsentDate(formattedDate);
                        ConsentPreferences.Companion.getInstance().setShouldShowConsentDialog(false);
                        ActivityUtility.restartApp(this);
                        finish();
                    }
                });
    }

    private void showPushNotification() {
        Intent intent = getIntent();
        String message = "";
        String title;
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().getString("com.velrotor.reader.push_notification_message") != null) {
            title = intent.getExtras().getString("com.velrotor.reader.push_notification_title",
                    StringHelper.capitalize(appResources.getString(R.string.push_notification_default_title).toLowerCase()));
            message = intent.getExtras().getString("com.velrotor.reader.push_notification_message", "");
            intent.removeExtra("com.velrotor.reader.push_notification_message");
        } else {
            title = "";
        }
        if (message.length() > 0) {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.confirm_title, null).show();
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1337);
        }
    }

    protected void showPullNotification() {
        final int priorId = ReaderPreferenceUtilities.getInt("PULL_NOTIFICATION_ID", 0);
        // The ID placeholder in the URL template gets the last stored message id, or an empty
        // string when none is stored (0), so the server can tell which message was seen last.
        final String url = URLHelper.fromTemplate(Replace.of(appResources.getString(R.string.android_pull_message)).replace("ID", (priorId > 0 ? priorId + "" : ""))).build().toString();

        L.debug(TAG, "showPullNotification url=" + url);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Response response = null;
                try {
                    response = URLHelper.getResponse(url);

                    String content = response.body().string();
                    L.debug(TAG, "showPullNotification response=" + content);

                    // A missing id or an id of "null" means no message. Otherwise the id is stored
                    // for the next request, and the message is returned. Any network or parse
                    // error is logged and gives an empty string.
                    if (content != null && content.length() > 0) {
                        final JSONObject jsonObject = new JSONObject(content);
                        final String messageId = jsonObject.optString("id", "null");
                        if (!"null".equalsIgnoreCase(messageId)) {
                            ReaderPreferenceUtilities.putInt("PULL_NOTIFICATION_ID", Integer.parseInt(messageId));
                            return jsonObject.getString("message");
                        }
                    }
                } catch (Exception e) {
                    L.logException(TAG, e.getMessage() + ", url=" + url, e);
                } finally {
                    Utils.closeQuietly(response);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String text) {
                // Empty text shows nothing, and no dialog is attached to an activity that is
                // finishing or destroyed.
                if (text.length() > 0 && !isFinishingOrDestroyed()) {
                    // Show message
                    new AlertDialog.Builder(KioskActivity.this)
                            .setTitle(R.string.android_pull_notification_title)
                            .setMessage(text)
                            .setPositiveButton(R.string.confirm_title, null)
                            .show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void showRefreshDataSnackbar(boolean dispatchSetSelected, List<Integer> taskReturnCodes) {
        String snackbarText = appResources.getString(R.string.kiosk_refresh_snackbar_new_data);

        // Text priority is video, then teaser, then RSS, otherwise the generic text. The snackbar
        // stays until dismissed, and its action calls recreateAdapter.
        if (taskReturnCodes.contains(NEW_VIDEO_CONTENT)) {
            snackbarText = appResources.getString(R.string.kiosk_refresh_snackbar_new_video);
        }
        else if (taskReturnCodes.contains(NEW_TEASER_CONTENT)) {
                snackbarText = appResources.getString(R.string.kiosk_refresh_snackbar_new_teaser_content);
        }
        else if (taskReturnCodes.contains(NEW_RSS_CONTENT)) {
            snackbarText = appResources.getString(R.string.kiosk_refresh_snackbar_new_rss_content);
        }

        mRefreshSnackbar = Snackbar.make(findViewById(R.id.cordinate_layout), snackbarText, Snackbar.LENGTH_INDEFINITE).setAction(R.string.kiosk_refresh_snackbar_action, view -> {
            recreateAdapter(dispatchSetSelected);
        });

        mRefreshSnackbar.show();
    }

    protected void startMovingAnimationOfTopImage() {
        // Pans from the mapped image's left edge to the point where its right edge meets the
        // screen edge. For example, left 0 and right 2160 on a 1080 px screen animate from 0 to
        // -1080.
        updateDisplayRect();
        animate(mDisplayRect.left, mDisplayRect.left - (mDisplayRect.right - Application.getVR().getDisplayMetrics().widthPixels));
    }

    protected void startTopPhotoAnimation() {
        // Needs an existing animator, system animations turned on and a positive hour resource. A
        // stopped animator is started; otherwise resume is called, which continues a pause made by
        // stopTopPhotoAnimation.
        if ((mImageMovingAnimation != null) && mAnimationEnabled && (appResources.getInteger(R.integer.milliseconds_in_one_hour) > 0)) {
            if (!mImageMovingAnimation.isRunning()) {
                mImageMovingAnimation.start();
            } else {
                mImageMovingAnimation.resume();
            }
        }
    }

    protected void stopTopPhotoAnimation() {
        if (mImageMovingAnimation != null) {
            // Pausing keeps the current pan position, so startTopPhotoAnimation can continue from
            // it.
            mImageMovingAnimation.pause();
        }
    }

    protected void updateArticleTeasers() {
        // Only the current page refreshes, and only if it implements IKioskContentFragment.
        if (mPagerAdapter != null) {
            int index = mViewPager.getCurrentItem();
            Fragment currentFragment = mPagerAdapter.getRegisteredFragment(index);
            if (currentFragment != null && currentFragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment) currentFragment).updateArticleTeasers();
             }
        }
    }

    private boolean checkForNewEntries(List<ProvisionalKt.ProvisionalItem> newProvisionals) {
        // An empty new list returns false so the old list is kept. Any other list returns true
        // unless it equals the current one, the adapter (if any) holds this exact list instance,
        // and the first content fragment already shows the first issue. The first load, with an
        // empty old list, always returns true.
        if (newProvisionals.size() > 0) {
            if (mListOfProvisionals.size() != 0 && newProvisionals.equals(mListOfProvisionals)) {
                if ( mPagerAdapter == null || (mPagerAdapter != null && mPagerAdapter.getProvisionals() == mListOfProvisionals)) {
                    if (mPagerAdapter == null || isFirstFragmentFirstProvisional(newProvisionals)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    protected void updateRssTeasers() {
        if (mPagerAdapter != null) {
            int index = mViewPager.getCurrentItem();
            Fragment currentFragment = mPagerAdapter.getRegisteredFragment(index);
            if (currentFragment != null && currentFragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment) currentFragment).updateRssTeasers();
            }
        }
    }

    /**
     * Selects the first region if no valid region is selected.
     */
    protected void verifySelectedRegion() {
        // With no valid region, the pager falls back to the picker page with a solid toolbar (run
        // on the UI thread), the first configured region is stored as the default, and push titles
        // are registered again.
        if (getSelectedRegion() == null) {
            mViewPagerPosition = 0;
            runOnUiThread(this::animateShowToolbar);

            final JSONArray regions = mConfig.optJSONArray("regions");
            if (regions != null && regions.length() > 0) {
                final JSONObject defaultRegion = regions.optJSONObject(0);
                if (defaultRegion != null) {
                    UserConfig.setSelectedRegionId(defaultRegion.optInt("id"), mConfig.optString("id"));
                }
            }
            registerPushNotificationTitles();
        }
    }

    private void animate(float currentPos, float posInTheEnd) {
        // Linear, endlessly repeating and reversing, so the photo pans back and forth. It is only
        // started when animations are on, and the hour resource guard matches
        // startTopPhotoAnimation.
        mImageMovingAnimation = ValueAnimator.ofFloat(currentPos, posInTheEnd);
        mImageMovingAnimation.setInterpolator(new LinearInterpolator());
        mImageMovingAnimation.addUpdateListener(new TopPhotoAnimatorUpdateListener(mMatrix, mTopPhotoView, mScaleFactor, mTopPhotoTranslation));
        mImageMovingAnimation.setDuration(mAnimationDuration);
        mImageMovingAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mImageMovingAnimation.setRepeatMode(ValueAnimator.REVERSE);

        if (mAnimationEnabled && (appResources.getInteger(R.integer.milliseconds_in_one_hour) > 0)) {
            mImageMovingAnimation.start();
        }
    }

    private void updateDisplayRect() {
        // The drawable's intrinsic bounds are mapped through the photo matrix to get where the
        // scaled and shifted image lies in view coordinates.
        mDisplayRect.set(0, 0, mTopPhotoView.getDrawable().getIntrinsicWidth(),
                mTopPhotoView.getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(mDisplayRect);
    }

    private void configure() {
        // The toolbar title falls back to the config title. A "regions" key alone turns on the
        // region picker, and the card and support flags fall back to resource defaults.
        setTitle(mConfig.optString("toolbar_title", mConfig.optString("title")));
        mHasRegionPicker = mConfig.has("regions");
        mKioskUseGridLayout = mConfig.optBoolean("grid_layout");
        mIsSectionsUnderCoverCard = mConfig.optBoolean("show_sections_under_cover_card", appResources.getBoolean(R.bool.show_sections_under_cover_card));

        mSupportsLogin = mConfig.optBoolean("supports_login", appResources.getBoolean(R.bool.movefull_device_support_login));
        mSupportsSubscriptionNumber = mConfig.optBoolean("supports_subscription_number", appResources.getBoolean(R.bool.movefull_device_support_subscription_number));
        mSupportsBuy = mConfig.optBoolean("supports_buy", appResources.getBoolean(R.bool.movefull_device_support_buy));
        mSupportsVoucher = mConfig.optBoolean("supports_voucher", appResources.getBoolean(R.bool.movefull_device_support_voucher));
    }

    /**
     * Create adapter and setup ViewPager and SlidingTabLayout.
     *
     * @param isStartup whether the ViewPager scrolls smoothly to the current item
     */
    public void createAdapter(boolean isStartup) {
        L.verbose(TAG, "Creating new adapter");

        // The adapter reads the activity fields through a new arguments object, so it reflects the
        // state at this moment.
        mPagerAdapter = getKioskFragmentPagerAdapter();
        finishAdapterSetup(isStartup);
    }

    private void finishAdapterSetup(boolean smoothScroll) {
        runOnUiThread(() -> {
            // Without a recent saved state, the adapter is told not to restore old fragments and
            // the photo is reset to rest. A recent state is used once, then the flag is cleared.
            if (!mKeepAdapterState) {
                L.debug(TAG, "Avoid adapter restore");
                mPagerAdapter.avoidRestore();
                scrollPhotoViewContainer(0, 0);
            } else {
                L.debug(TAG, "Use adapter restore, due to orientation change");
                mKeepAdapterState = false;
            }
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(mViewPagerPosition, smoothScroll);
            // A single page needs no tab strip, so the tabs are hidden and get no listener.
            if (mPagerAdapter.getCount() > 1) {
                mSlidingTabs.setViewPager(mViewPager);
                mSlidingTabs.setTabAdapter(mPagerAdapter);
                mSlidingTabs.setOnPageChangeListener(getPageChangeListener());
            } else {
                mSlidingTabs.setVisibility(View.GONE);
            }
            setSpinnerState(false);
        });
    }

    @Override
    public void pageScrolled(float positionOffset) {
        // The sliding tabs report the page offset here, and it moves the top photo sideways
        // between the picker and content pages.
        moveTopImage(positionOffset);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations makes leaving the kiosk match the animation-free entry set
        // in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_start";
    }

    /**
     * Factory methods that a subclass can override to supply its own fragments or adapter.
     */
    protected KioskTitleFragment getKioskTitleFragment(Bundle args) {
        return KioskTitleFragment.newInstance(args);
    }

    protected KioskGridFragment getKioskGridFragment(Bundle args) {
        return KioskGridFragment.newInstance(args);
    }

    protected KioskFragmentAdapter getKioskFragmentPagerAdapter() {
        return new KioskFragmentPagerAdapter(getSupportFragmentManager(), new KioskFragmentPagerAdapterArguments(), this);
    }

    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Tracks the page so scrollContent only accepts scroll events from it, and stores
                // the tab for this kiosk when save_tab_selection is set.
                mViewPagerPosition = position;
                if (mConfig.optBoolean("save_tab_selection")) {
                    UserConfig.setTabPosition(position, getKioskId());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    public boolean isStartKiosk() {
        // The start kiosk is the one whose id matches the first nav drawer item.
        JSONObject startNavDrawerItem = AppConfig.getInstance().getNavDrawerConfig().getItemAt(0);
        final String startId = startNavDrawerItem.optString("id");
        return getNavDrawerItem().equals(startId);
    }

    protected void showEmptyStateWaterMark() {
        // Runs on the UI thread because it is also called from the io part of the load chain. The
        // top padding uses the same screen fraction as the photo height.
        runOnUiThread(() -> {
            View loader = findViewById(R.id.kiosk_empty_state_watermark_holder);
            if (loader != null) {
                loader.setVisibility(View.VISIBLE);

                int offSet = mScreenHeight / appResources.getInteger(R.integer.kiosk_empty_state_watermark_holder_offset);
                loader.setPadding(0, offSet, 0, 0);
                TextView textView = (TextView) findViewById(R.id.text_view_empty_state);
                if (textView != null) {
                    textView.setText(ResourcesUtilities.getString(R.string.empty_state_water_mark_body_text));
                }
            }
        });
    }

    public String getKioskId() {
        return mId;
    }

    protected Single<Integer> getYoutubeLoadingTaskRx() {
        // Runs synchronously on the thread that subscribes, which in the load chain is the io
        // scheduler. Items count as new when none were held or the first video id changed. Once
        // the new-content code is emitted, the later onSuccess(0) is ignored by the Single
        // emitter.
        return Single.create(emitter -> {
            YoutubeContentLoader loader = new YoutubeContentLoader();
            ArrayList foundItems = loader.load(null);
            if ((foundItems.size() > 0) && ((mYouTubeItems.size() == 0) || (!((YoutubeContentItem) foundItems.get(0)).getVideoId().equals(mYouTubeItems.get(0).getVideoId())))) {
                L.debug(TAG, "Found new YouTube items, was: " + mYouTubeItems.size() + ", now: " + foundItems.size());
                mYouTubeItems = foundItems;
                emitter.onSuccess(NEW_VIDEO_CONTENT);
            }
            emitter.onSuccess(0);
        });
    }

    private boolean hasTabWithRss(JSONObject config) {
        // True when any tab object in the "tabs" array has show_rss set. A missing array or
        // non-object entries give false.
        JSONArray tabs = config.optJSONArray("tabs");
        if (tabs != null && tabs.length() > 0) {
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject tab = tabs.optJSONObject(i);
                if (tab != null && tab.optBoolean("show_rss")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRssShown() {
        // RSS is shown when the kiosk flag (default from resources), any kiosk tab, or any tab of
        // the selected region asks for it.
        if (mConfig.optBoolean("show_rss", appResources.getBoolean(R.bool.show_rss))) {
            return true;
        }
        if (hasTabWithRss(mConfig)) {
            return true;
        }
        JSONObject selectedRegion = getSelectedRegion();
        return selectedRegion != null && hasTabWithRss(selectedRegion);
    }

    protected Single<Integer> getRssLoadingTaskRx() {
        return Single.create(emitter -> {
            // When RSS is hidden, the list is cleared and 0 is emitted, so the adapter gets no
            // stale items.
            if (!isRssShown()) {
                mRssItems = Collections.<FullRSS>emptyList();
                emitter.onSuccess(0);
                return;
            }
            try {
                FullRSSParser fullRssParser = FullRSS.getParser();
                List<FullRSS> fullRssParserItems = fullRssParser.parse();
                // New items are detected when the parsed list is longer, or when both lists are
                // non-empty and the first guid differs. A first load with an empty list counts as
                // new once anything is parsed.
                if ((mRssItems.size() < fullRssParserItems.size()) || (fullRssParserItems.size() > 0 && mRssItems.size() > 0 && !fullRssParserItems.get(0).getGuid().equals(mRssItems.get(0).getGuid()))) {
                    L.debug(TAG, "Found new RSS items, was: " + mRssItems.size() + ", now: " + fullRssParserItems.size());
                    if (fullRssParserItems.size() > 0 && mRssItems.size() > 0) {
                        L.debug(TAG, "Found new RSS items, first item was: " + mRssItems.get(0).getGuid() + ", now: " + fullRssParserItems.get(0).getGuid());
                    }
                    mRssItems = fullRssParserItems;
                    saveItems(fullRssParser);
                    emitter.onSuccess(NEW_RSS_CONTENT);
                }
            } catch (IOException e) {
                L.logException(TAG, "IOException: " + e.getMessage(), e);
                // The error ends the whole concat chain and reaches the subscriber in
                // executeLoadKioskData, which shows the error dialog. The later onSuccess(0) is
                // ignored after an error.
                emitter.onError(e);
            }
            emitter.onSuccess(0);
        });
    }

    private void saveItems(final FullRSSParser parser) {
        // Writing the parsed feed runs on the thread pool, apart from the load chain, and an
        // IOException is only logged.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    FullRSS.save(parser);
                } catch (IOException e) {
                    L.error(TAG, e.getMessage(), e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each field is copied from the activity when the object is constructed, so the adapter built
     * from it keeps those values, and later changes to the activity fields do not reach it.
     */
    public class KioskFragmentPagerAdapterArguments {
        public final JSONObject mConfigArg = mConfig;
        public final List<ProvisionalKt.ProvisionalItem>  mListOfProvisionalsArg = mListOfProvisionals;
        public final boolean mHasTeasersArg = mHasTeasers;
        public final List<FullRSS> mRssItemsArg = mRssItems;
        public final List<YoutubeContentItem> mYouTubeItemsArg = mYouTubeItems;
        public final boolean mKioskHaveRegionPickerArg = mHasRegionPicker;
        public final int mOffSetToFirstKioskItemArg =  mOffSetToFirstKioskItem;
        public final int mStartPositionOfKioskViewArg = mViewPagerPosition;
        public final ProvisionalKt.ProvisionalItem mDemoProvisionalArg = mDemoProvisional;
        public final boolean mIsSectionsUnderCoverCardArg = mIsSectionsUnderCoverCard;
        public final boolean mShowNarratedArticleTabArg = mShowAudioTab;
        public final boolean mShowAudioUniverseTabArg = appResources.getBoolean(R.bool.show_audiouniverse_tab) && AppConfigExtensionsKt.getAudioUniverseConfig(AppConfig.getInstance()) != null;
    }

    /**
     * Static, so it holds only the matrix and the view and no reference to the activity. Each
     * frame resets the shared matrix, applies the fixed scale, then moves it horizontally by the
     * animated value and vertically by the fixed translation.
     */
    private static class TopPhotoAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final Matrix matrix;
        private final ImageView imageView;
        private final float scale;
        private float translation;

        public TopPhotoAnimatorUpdateListener(Matrix matrix, ImageView imageView, float scale, float translation){
            this.matrix = matrix;
            this.imageView = imageView;
            this.scale = scale;
            this.translation = translation;
        }
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            matrix.reset();
            matrix.postScale(this.scale, this.scale);
            matrix.postTranslate((float)animation.getAnimatedValue(), this.translation);
            imageView.setImageMatrix(this.matrix);
        }
    }
}
