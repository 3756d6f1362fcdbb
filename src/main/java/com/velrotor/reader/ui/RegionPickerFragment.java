/*
 * Shows a scrollable list of regions and reports the user's choice to the hosting activity through
 * RegionPickerCallBack, which the host must implement or attaching throws a RuntimeException. The
 * callback captured on attach is handed to RegionAdapter when the view is built, so attaching has
 * to come before view creation, as the fragment lifecycle ensures. After the list's first layout,
 * and again each time the fragment becomes visible to the user, the list scrolls to the adapter's
 * selected position. As a kiosk page it takes its title from resources and does nothing on the
 * kiosk selected and reset notifications.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent;
import com.velrotor.reader.view.DividerItemDecoration;

public class RegionPickerFragment extends Fragment implements KioskFragment, NotifyKioskContent {

    private static final String TAG = RegionPickerFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private RegionAdapter adapter;
    private RegionPickerCallBack mCallBack;

    /**
     * Contract the host activity must fulfil; the adapter receives this callback and is the only
     * code shown that can invoke it.
     */
    public interface RegionPickerCallBack {
        void newRegionSelected(int id, String name);
        void sameRegionSelected();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time so a host without the callback cannot reach onCreateView and
        // build an adapter with no listener.
        if (context instanceof RegionPickerCallBack) {
            mCallBack = (RegionPickerCallBack) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RegionPickerCallBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_region_picker, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.region_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL));
        // mCallBack is already set here because onAttach runs before onCreateView.
        adapter = new RegionAdapter(mCallBack);
        recyclerView.setAdapter(adapter);
        // The selected position can only be scrolled to once the RecyclerView has been measured
        // and laid out, so the scroll waits for the first pre-draw pass.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the scroll happens once and not on every
                // later frame; returning true lets the pending draw go ahead.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                recyclerView.smoothScrollToPosition(RegionPickerFragment.this.adapter.getSelectedPosition());
                return true;
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity; the adapter built in onCreateView keeps
        // its own copy of the callback.
        mCallBack = null;
    }

    public static RegionPickerFragment newInstance() {
        return new RegionPickerFragment();
    }

    @Override
    public String getTitle() {
        return Application.getVR().getString(R.string.region_picker_title);
    }

    @Override
    public void notifyKioskFragmentSelected() {

    }

    @Override
    public void notifyKioskFragmentReset() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This hint can arrive before onCreateView or after the view is destroyed, so the
            // scroll only runs when both the list and the adapter exist.
            if (recyclerView != null && adapter != null) {
                recyclerView.smoothScrollToPosition(adapter.getSelectedPosition());
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // androidx Fragment.onAttach(Context) calls this overload itself when the host is an
        // Activity, so the same check and assignment run a second time with the same object.
        super.onAttach(activity);

        if (activity instanceof RegionPickerCallBack) {
            mCallBack = (RegionPickerCallBack) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement RegionPickerCallBack");
        }
    }
}
