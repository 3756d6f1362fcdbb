/*
 * Loads the issues of the configured titles into a kiosk grid. onCreate picks the grid span count
 * for device type and orientation and turns the archive off. onCreateView inflates the layout,
 * sets up the grid and scroll listener, then starts the fetch. The repository call runs on an I/O
 * thread, delivers on the main thread and is tied to the fragment lifecycle. Its result is
 * flattened to one issue per title, sorted, copied into mProvisionals and shown through
 * setupAdapter.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.TitleItem;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KioskTitleFragment extends KioskGridFragment {
    private static final String TAG = KioskTitleFragment.class.getSimpleName();

    private VolatileResources mResources;

    protected void executeFetchingTitlesRx() {
        kioskRepository
                .fetchTitles(Arrays.asList(mTitles))
                .compose(bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe(kiosk -> {
                final ArrayList<ProvisionalKt.ProvisionalItem> provisionals = new ArrayList<>();
                for (TitleItem titleItem : kiosk.getTitles()) {
                    if (titleItem.getProvisional() != null) {
                        // The flag makes KioskGridAdapter give these items the title card type.
                        titleItem.getProvisional().setFromTitles(true);
                        provisionals.add(titleItem.getProvisional());
                    }
                }

                // The config value wins; the boolean resource is only the default.
                if (mConfig.optBoolean("title_sort_newest_first", mResources.getBoolean(R.bool.E0))) {
                    // Sort newest first
                    Collections.sort(provisionals, (item1, item2) -> item2.getPublicationDate().compareTo(item1.getPublicationDate()));
                } else {
                    // Sort in the order of the configured titles
                    final List<String> catalogs = Arrays.asList(mTitles == null || mTitles.length == 0 ? UserConfig.getDefaultTitles() : mTitles);
                    // Items are ordered by the index of their "customer/folderId" key in the list,
                    // so a list of [a/1, b/2] puts a/1 (0) before b/2 (1). A key that is not found
                    // gives -1, so such items sort ahead of all listed ones.
                    Collections.sort(provisionals, (item1, item2) -> catalogs.indexOf(item1.getCustomer() + "/" + item1.getFolderId()) - catalogs.indexOf(item2.getCustomer() + "/" + item2.getFolderId()));
                }

                // Set the new catalogs
                mProvisionals.clear();
                // Clearing and refilling keeps the same list object rather than replacing it.
                mProvisionals.addAll(provisionals);

                setupAdapter();
            }, e -> {
                // Any error, not only I/O, is logged; the grid shows its previous content, or
                // its empty state when there was none.
                L.i(TAG, "IOException: " + e.getMessage(), e);
                setupAdapter();
            });
    }

    /**
     * The bundle is stored as fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static KioskTitleFragment newInstance(final Bundle args) {
        KioskTitleFragment fragment = new KioskTitleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = Application.getVR();
        if (Screen.isTablet()) {
            // Tablets and phones each use their own landscape and portrait span counts from
            // integer resources.
            mAmountOfGridSpans = Screen.isLandscape() ? mResources.getInteger(R.integer.G)
                    : mResources.getInteger(R.integer.H);
        } else {
            mAmountOfGridSpans = Screen.isLandscape() ? mResources.getInteger(R.integer.E)
                    : mResources.getInteger(R.integer.F);
        }

        mArchiveEnable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.U0, container, false);
        initiateVariables(rootView);
        setupOnScrollListener();
        executeFetchingTitlesRx();
        return rootView;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
