/*
 * Shows the library's catalogs as a grid and passes delete-mode commands from the host activity to
 * the adapter. onCreateView builds a LibraryItemAdapter from the activity-scoped
 * LibraryViewModel's catalogs and top-story covers, a restored selection and the injected
 * AuthenticateManager, and sets the activity as the adapter's callback. The selected positions
 * survive recreation through the saved-state bundle. Every public method first checks for a
 * missing adapter or view, so calls made before onCreateView do nothing.
 */
package com.velrotor.reader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The library's grid of stored issues, from the LibraryViewModel the activity filled. The host
 * activity gets the adapter's clicks, selection and removals as its LibraryCallBackInterface.
 */
public class LibraryFragment extends BaseFragment {

    /**
     * Bundle key for the selected adapter positions. onSaveInstanceState writes it and
     * onCreateView reads it.
     */
    private static final String SELECTION_KEY = "library_selected_positions";

    /**
     * Must be injected before onCreateView, because it goes into the adapter there.
     */
    @Inject
    AuthenticateManager authenticateManager;

    private LibraryItemAdapter adapter;
    private View emptyView;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        // Scoped to the activity, so this fragment reads the same catalogs and covers the activity
        // filled.
        LibraryViewModel viewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);

        // After recreation the saved positions come back; on a fresh start the selection is empty.
        ArrayList<Integer> selection = savedInstanceState != null ? savedInstanceState.getIntegerArrayList(SELECTION_KEY) : null;
        adapter = new LibraryItemAdapter(viewModel.getCatalogs(), viewModel.getTopStoryCovers(),
                selection != null ? selection : new ArrayList<>(), authenticateManager);
        // The host activity must implement LibraryCallBackInterface, or this cast throws
        // ClassCastException.
        adapter.setCallback((LibraryItemAdapter.LibraryCallBackInterface) requireActivity());

        RecyclerView recyclerView = view.findViewById(R.id.library_recycler_view);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.library_columns)));
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.library_empty_view);
        // This sets only the state at creation; later changes to the catalogs need
        // setEmptyViewVisible.
        setEmptyViewVisible(viewModel.getCatalogs().isEmpty());
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            // Stores positions, not items, so they match the same catalogs only if the list keeps
            // its order across recreation.
            outState.putIntegerArrayList(SELECTION_KEY, adapter.getSelectedPositions());
        }
    }

    public void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Leaving delete mode drops the selection. */
    public void setDeleteMode(boolean deleteMode) {
        if (adapter != null) {
            adapter.setSelectionMode(deleteMode);
        }
    }

    /** Confirms the delete: the selected issues leave the grid and go to the activity's onItemsRemoved. */
    public void clearSelection() {
        if (adapter != null) {
            adapter.deleteSelected();
        }
    }

    /** Binds every row again, e.g. after the auto delete setting changed the favourite buttons. */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(requireActivity().getApplication()).inject(this);
    }
}
