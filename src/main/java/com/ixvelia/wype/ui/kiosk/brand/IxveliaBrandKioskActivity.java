/*
 * Brand kiosk screen. On create it enables up navigation, reads magazine titles from the intent,
 * registers the first title for push in the background and starts loading kiosk data.
 * getKioskFragmentPagerAdapter snapshots the activity's kiosk fields into an arguments object,
 * which trims the provisional list by a per-customer issue limit from the user's book list before
 * the pager adapter is created. The header shows a branding image whose URL is built from the
 * selected customer and the screen size, and the navigation drawer is kept locked closed.
 */
package com.ixvelia.wype.ui.kiosk.brand;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.ixvelia.wype.R;
import com.ixvelia.wype.ui.kiosk.IxveliaKioskFragmentPagerAdapter;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.custom.autopush.IxveliaRegisterPushTitle;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IxveliaBrandKioskActivity extends KioskActivity {
    private static final String TAG = "IxveliaBrandKioskActivity";
    private ImageView mTopPhotoView;
    public static final String TITLES = "extra_titles";

    private DrawerLayout mDrawerLayout;
    private VolatileResources mResources;


    /**
     * Field initialisers copy the activity's current state when the object is created and run
     * before the constructor body, so mListOfProvisionalsArg is already set when filtering starts.
     * That field holds the same list object as the activity's mListOfProvisionals, so removals
     * here change the activity's list too.
     */
    public class IxveliaKioskFragmentPagerAdapterArguments extends KioskFragmentPagerAdapterArguments{
        public final JSONObject mConfigArg = IxveliaBrandKioskActivity.this.mConfig;
        public final List<ProvisionalKt.ProvisionalItem> mListOfProvisionalsArg = IxveliaBrandKioskActivity.this.mListOfProvisionals;
        public final boolean mHasTeasersArg = IxveliaBrandKioskActivity.this.mHasTeasers;
        public final List<FullRSS> mRssItemsArg = IxveliaBrandKioskActivity.this.mRssItems;
        public final List<YoutubeContentItem> mYouTubeItemsArg = IxveliaBrandKioskActivity.this.mYouTubeItems;
        public final boolean mKioskHaveRegionPickerArg = IxveliaBrandKioskActivity.this.mHasRegionPicker;
        public final int mOffSetToFirstKioskItemArg = IxveliaBrandKioskActivity.this.mOffSetToFirstKioskItem;
        public final int mStartPositionOfKioskViewArg = IxveliaBrandKioskActivity.this.mViewPagerPosition;
        public final ProvisionalKt.ProvisionalItem mDemoProvisionalArg = IxveliaBrandKioskActivity.this.mDemoProvisional;
        public final boolean mIsSectionsUnderCoverCardArg = IxveliaBrandKioskActivity.this.mIsSectionsUnderCoverCard;

        public IxveliaKioskFragmentPagerAdapterArguments(){
            // Get which customer-id is running
            String customerId = ReaderPreferenceUtilities.getString("SELECTED_CUSTOMER", "");
            // book_list is a comma-separated list of customer-limit pairs such as abc-3,xyz-5. An
            // empty string splits into one empty element, which the check below treats as no list.
            String[] bookList = User.getString("book_list").split(",");
            Boolean hasRestriction = false;
            int numOfIssuesAllowed = -1;
            String[] valueArr2;

            // Extract number of issues to show
            if(bookList.length > 0 && !bookList[0].isEmpty()) {
                // Each entry whose customer part matches the selected customer sets the limit, so
                // a later match overrides an earlier one. A non-numeric limit clears the
                // restriction until another match sets it again. With selected customer xyz and
                // the list above, the limit becomes 5.
                for (String value : bookList) {
                    valueArr2 = value.split("-");
                    if(customerId.equals(valueArr2[0])) {
                        try {
                            hasRestriction = true;
                            numOfIssuesAllowed = Integer.parseInt(valueArr2[1]);
                        } catch (NumberFormatException ex) {
                            hasRestriction = false;
                            Log.e(TAG, ex.getLocalizedMessage());
                        }
                    }
                }
            }

            if(hasRestriction){
                List<ProvisionalKt.ProvisionalItem> provisionalToRemove = new ArrayList<>();

                // Purge the issues not to show
                for(ProvisionalKt.ProvisionalItem bookProvisional : mListOfProvisionalsArg){
                    try{
                        // The issue number is the last space-separated word of the title. With a
                        // limit of 5, a title ending in 7 is removed and one ending in 4 is kept;
                        // one ending in a word is removed through the catch.
                        String[] numberFromBookTitle = bookProvisional.getTitle().split(" ");
                        int issueNum = Integer.parseInt(numberFromBookTitle[numberFromBookTitle.length - 1]);

                        if(issueNum > numOfIssuesAllowed ){
                            provisionalToRemove.add(bookProvisional);
                        }
                    } catch (NumberFormatException ex){
                        // If something weird happens, just don't show the offending book
                        provisionalToRemove.add(bookProvisional);
                        Log.e(TAG, ex.getLocalizedMessage());
                    }
                }
                // Removal happens after the loop because removing from the list while iterating it
                // with for-each would throw ConcurrentModificationException.
                if(provisionalToRemove.size() > 0)
                    mListOfProvisionalsArg.removeAll(provisionalToRemove);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // mTitles must be set before registerPushTitle, which reads it. mResources is assigned
        // here, after super.onCreate, and setupHeaderItem relies on it.
        mTitles = getIntent().getStringArrayExtra(TITLES);
        registerPushTitle();
        mResources = Application.getVR();
        executeLoadKioskData(true, true, true);
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        // The header view is looked up after the base initialisation; setupHeaderItem draws into
        // it.
        mTopPhotoView = findViewById(R.id.header_image);
    }

    @Override
    protected void setupHeaderItem(Drawable headerItemDrawable) {
        mTopPhotoView.setImageDrawable(headerItemDrawable);
        mTopPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
        mTopPhotoView.setColorFilter(mResources.getColor(R.color.invincible));
    }

    private String getTopPhotoUrl() {
        // Large screens request a wider branding image. A phone with selected customer id abc
        // fetches the server base URL followed by
        // /content/publisher/branding_image.php?customer=abc&size=1536x637.
        String size = Screen.isLargeScreen() ? "2048x637": "1536x637";
        return Application.getVR().getString(R.string.server_base_url) + "/content/publisher/branding_image.php?" +
                "customer=" + ReaderPreferenceUtilities.getString("SELECTED_CUSTOMER", "") + "&" +
                "size=" + size;
    }

    @Override
    public void loadTopPhoto(String url) {
        // The passed URL is ignored; the header always loads the branding image URL.
        super.loadTopPhoto(getTopPhotoUrl());
    }

    @Override
    protected KioskFragmentPagerAdapter getKioskFragmentPagerAdapter() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new arguments object is built on each call, so it captures the activity's fields at
        // that moment and reruns the issue filter.
        IxveliaKioskFragmentPagerAdapterArguments ixveliaKioskFragmentPagerAdapterArguments = new IxveliaKioskFragmentPagerAdapterArguments();

        return new IxveliaKioskFragmentPagerAdapter(fragmentManager, ixveliaKioskFragmentPagerAdapterArguments, this);
    }

    /**
     * Adds this magazine to the device's push titles (the five most recently opened, kept 60
     * days) and registers them; nothing is sent without a push token.
     */
    private void registerPushTitle() {
        final String token = CloudMessagingUtilities.getToken();
        // Only the first title is registered, and only when a push token exists. The registration
        // runs on the shared AsyncTask thread pool rather than the calling thread, with the title
        // held in a final local for the lambda.
        if (mTitles != null && mTitles.length > 0 && !TextUtils.isEmpty(token)) {
            final String title = mTitles[0];
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> IxveliaRegisterPushTitle.Companion.addTitle(title));
        }
    }

    @Override
    protected void setupNavDrawer(Bundle savedInstanceState) {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed, the drawer stays shut and cannot be opened by swiping.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
