/*
 * Shows a serialized list of RSS teasers in a vertical staggered grid, pushed down by the status
 * bar height plus any visible network alert. newInstance stores a copy of the list in the
 * arguments and onCreate reads it back. onCreateView then builds the grid, applies the top
 * clearance and attaches a RssContentAdapter before telling the hosting RssActivity that the
 * content view exists. The clearance is saved across recreation, so a restored fragment reuses the
 * computed value instead of measuring the activity again. updateRssTeasers, which also runs after
 * any activity result, asks the adapter to redraw changed items.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

public class RssContentFragment extends Fragment {

    private static final String TAG = RssContentFragment.class.getSimpleName();
    private List<FullRSS> rssItems;
    /**
     * Extra top padding in pixels added to the grid; it is kept in the saved state under
     * "top_clearance".
     */
    private int topClearance;
    private RecyclerView recyclerView;

    public static RssContentFragment newInstance(List<FullRSS> rssTeasers) {
        RssContentFragment fragment = new RssContentFragment();
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList so it can go into the bundle as a Serializable,
        // which onCreate casts back to a List.
        bundle.putSerializable("extra_rss_items", new ArrayList<>(rssTeasers));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after recyclerView is assigned. The clearance is added on top of the padding the
     * layout already gives, so calling this twice on the same view adds it twice.
     */
    public void applyTopClearance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            topClearance = savedInstanceState.getInt("top_clearance", 0);
        } else { // Not a rotation/restore

            int statusBarHeight = UIHelper.getStatusBarHeight(getActivity());

            // The alert height counts only when the activity's message box exists and is visible;
            // otherwise the clearance is just the status bar height.
            View networkMessageBox = getActivity().findViewById(R.id.o4);

            boolean networkMessageBoxDisplayed = (networkMessageBox != null && networkMessageBox.getVisibility() == View.VISIBLE);

            int alertHeight = 0;
            if (networkMessageBoxDisplayed) {
                alertHeight = ResourcesUtilities.getAlertHeight();
            }

            this.topClearance = statusBarHeight + alertHeight;
        }

        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop() + topClearance,
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateRssTeasers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rssItems = (List<FullRSS>) getArguments().getSerializable("extra_rss_items");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.E0, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.Q3);
        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        int spanCount = Application.getVR().getInteger(R.integer.z);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        RssActivity activity = (RssActivity) getActivity();
        // Without an RssActivity host there is nothing to notify, so no view is returned.
        if (activity == null) {
            return null;
        }

        applyTopClearance(savedInstanceState);

        RssContentAdapter adapter = new RssContentAdapter(activity, rssItems);
        recyclerView.setAdapter(adapter);

        // This is called only once the adapter is attached, so the activity is notified after the
        // grid has its data.
        activity.onContentViewCreated();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("top_clearance", topClearance);
    }

    public void updateRssTeasers() {

        // Returns quietly when called before onCreateView has created the grid, for example from
        // an early activity result.
        if (recyclerView == null) {
            return;
        }

        RssContentAdapter adapter = (RssContentAdapter) recyclerView.getAdapter();

        if (adapter != null) {
            adapter.updateRssTeasers();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
