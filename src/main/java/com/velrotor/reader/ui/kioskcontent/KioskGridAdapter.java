/*
 * Turns a list of issue items into grid cards of five view types, and every method here works from
 * the adapter position, not the list index. getItemViewType sorts a position into a demo, loading
 * or issue card. getIndexOfProvisional maps issue positions back to list indices by removing the
 * leading positions and the demo slot. onCreateViewHolder inflates the layout for the type, and
 * onBindViewHolder hands the item to a card helper. mSpanCount, mDemoProvisional and mIsLoading
 * are read by the count, type and bind paths alike, so a change to any of them needs a matching
 * change notification.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.VolatileResources;

import java.util.ArrayList;

/**
 * Grid of kiosk cards: mSpanCount leading positions, then issues, with an optional demo card at
 * position mSpanCount+1 (mSpanCount while there are no issues) and, when the archive is enabled, a
 * loading card last.
 */
public class KioskGridAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback
{
    protected final VolatileResources mResources;
    /**
     * The constructor replaces this empty list with the caller's list object, so later changes the
     * caller makes to it show once the adapter is notified.
     */
    protected ArrayList<ProvisionalKt.ProvisionalItem> mListOfProvisionals = new ArrayList<>();
    protected BaseActivity mActivity;
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * adapter.
     */
    private final Handler mHandler;
    public static final int FRONT_PAGE_WITH_SECTIONS = 4;
    public static final int FRONT_PAGE = 1;
    public static final int DEMO_CARD_VIEW = 3;
    public static final int LOADING_CONTENT = 2;
    public static final int TITLE = 5;
    protected final boolean mIsSectionsUnderCoverCard;
    protected final boolean mArchiveEnabled;

    protected int mSpanCount = 0;
    protected boolean mIsLoading = false;

    public KioskGridAdapter(BaseActivity activity, ArrayList<ProvisionalKt.ProvisionalItem> items, ProvisionalKt.ProvisionalItem demoProvisional, boolean sectionsUnderCoverCard, boolean archiveEnabled) {
         mActivity = activity;
         mResources = Application.getVR();
         mListOfProvisionals = items;
         mDemoProvisional = demoProvisional;
         mIsSectionsUnderCoverCard = sectionsUnderCoverCard;
         mArchiveEnabled = archiveEnabled;
         mHandler = new Handler();
     }

    /**
     * Title items always take the title layout. An issue gets the sections layout only when the
     * flag is on and it has more than one front page; a single front page falls back to the plain
     * card.
     */
    protected int getFrontPageType(int position) {
        ProvisionalKt.ProvisionalItem item = mListOfProvisionals.get(getIndexOfProvisional(position));

        if (item.isFromTitles()) {
            return TITLE;
        } else if (mIsSectionsUnderCoverCard && item.getFrontPages().size()>1) {
            return FRONT_PAGE_WITH_SECTIONS;
        } else {
            return FRONT_PAGE;
        }
    }

    /**
     * Example with mSpanCount 2 and a demo card: position 2 gives index 0, position 3 is the demo
     * slot and never reaches here, and position 4 is shifted to 3 and gives index 1.
     */
    protected int getIndexOfProvisional(int position) {
        if (mDemoProvisional!= null && position>mSpanCount+1) {
            position = position -1;
        }
        return position-mSpanCount;
    }

    @Override
    public int getItemCount() {
        // Example: 5 issues, mSpanCount 0, a demo card and the archive on give 5 + 0 + 1 + 1 = 7
        // positions.
        int demoCard = mDemoProvisional!=null ? 1 : 0;
        int loadingCard = mArchiveEnabled ? 1 : 0;
        return mListOfProvisionals.size()+ mSpanCount + demoCard + loadingCard;
    }

    @Override
    public int getItemViewType(int position) {

        //DemoCard is one position after the mSpanCount, or at it while there are no issues
        if (mDemoProvisional!= null && position == mSpanCount+Math.min(1, mListOfProvisionals.size())) {
            return DEMO_CARD_VIEW;
        //LoadingCard is last position of the list (if archiveEnabled)
        } else if (mArchiveEnabled && position >= getItemCount()-1) {
            return LOADING_CONTENT;
        } else {
            return getFrontPageType(position);
        }
    }

    @Override
    public void removeDemoFromAdapter() {
        // The notification only marks the data changed. Counts and types are read again on the
        // next layout pass, by which time mDemoProvisional is null, so the demo slot is gone and
        // later issues move up one position.
        notifyDataSetChanged();
        mDemoProvisional = null;
        ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;

        // Posting moves the notification out of the current call, as RecyclerView rejects change
        // notifications while it computes a layout or scrolls. With the archive off, the last
        // position is an issue card and is simply rebound.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() -1); //last view is loadingCard if archive enabled
            }
        });


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int itemType = getItemViewType(position);

        switch (itemType) {
            case FRONT_PAGE:
            case TITLE:
                int index = getIndexOfProvisional(position);
                ProvisionalKt.ProvisionalItem provisional = mListOfProvisionals.get(index);
                // Plain and title cards share this binding; only the layout chosen in
                // onCreateViewHolder differs.
                FrontPageCardHelper helper = new FrontPageCardHelper(mActivity, provisional);
                helper.setupCardView((FrontPageCardViewHolder) holder, false);
                break;
            case FRONT_PAGE_WITH_SECTIONS:
                index = getIndexOfProvisional(position);
                provisional = mListOfProvisionals.get(index);
                FrontPageCardHelper helper2 = new FrontPageCardHelper(mActivity, provisional);
                helper2.setupCardView((FrontPageCardViewHolder) holder, false);
                SectionsCardHelper sectionsCardHelper = new SectionsCardHelper(mActivity, provisional);
                // The sections variant binds the same front page card first, then a second helper
                // fills the card's nested recycler.
                sectionsCardHelper.bindRecycler((FrontPageCardViewHolder) holder);
                break;
            case LOADING_CONTENT:
                LoadingMoreViewHolder loadingHolder = (LoadingMoreViewHolder) holder;
                // The indicator follows mIsLoading at bind time, which is why setLoading rebinds
                // the last position.
                loadingHolder.loadingView.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
                break;
            case DEMO_CARD_VIEW:
                // Passing this as the callback lets the demo card call removeDemoFromAdapter.
                new DemoCardHelper(mActivity).bind((DemoCardViewHolder)holder, this, mDemoProvisional);
                break;
            default:
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case FRONT_PAGE:
                view = inflater.inflate(R.layout.T0, parent, false);
                holder = new FrontPageCardViewHolder(view);
                break;
            case FRONT_PAGE_WITH_SECTIONS:
                view = inflater.inflate(R.layout.S0, parent, false);
                holder = new FrontPageCardViewHolder(view);
                break;
            case TITLE:
                view = inflater.inflate(R.layout.R0, parent, false);
                holder = new FrontPageCardViewHolder(view);
                break;
            case LOADING_CONTENT:
                view = inflater.inflate(R.layout.V0, parent, false);
                holder = new LoadingMoreViewHolder(view);
                break;
            case DEMO_CARD_VIEW:
                view = inflater.inflate(R.layout.A0, parent, false);
                holder = new DemoCardViewHolder(view);
                break;
            default:
                // Unknown view types fall back to the loading card layout, so a holder is returned
                // for every type.
                view = inflater.inflate(R.layout.V0, parent, false);
                holder = new LoadingMoreViewHolder(view);
                break;
        }

        return holder;
    }
}
