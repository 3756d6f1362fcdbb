/*
 * Shows library search results as a list with sticky headers. onCreateView builds the adapter on
 * the articles of the activity-scoped LibraryViewModel and applies the query already stored there.
 * updateResults and clearSearch later change only the adapter's query and redraw. Both do nothing
 * until the view has been created.
 */
package com.velrotor.reader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.ui.LibraryCardSearchAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

/**
 * The library's search hits, from the LibraryViewModel's articles, grouped under a header per
 * issue. LibraryActivity runs the search and calls updateResults or clearSearch.
 */
public class LibrarySearchFragment extends Fragment {

    private LibraryViewModel viewModel;
    private LibraryCardSearchAdapter adapter;
    private StickyRecyclerHeadersDecoration headersDecoration;

    public static LibrarySearchFragment newInstance() {
        return new LibrarySearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_search, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);

        // The adapter gets the view model's article list once, here. updateResults passes only the
        // query, never a new list.
        adapter = new LibraryCardSearchAdapter(viewModel.getArticles(), requireActivity());
        adapter.setQuery(viewModel.getSearchQuery());
        // The decoration takes its headers from the adapter, so it is created after the adapter
        // and is invalidated on every refresh.
        headersDecoration = new StickyRecyclerHeadersDecoration(adapter);

        RecyclerView recyclerView = view.findViewById(R.id.library_search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(headersDecoration);
        return view;
    }

    /** Shows the view model's articles for its current query. */
    public void updateResults() {
        if (adapter != null) {
            adapter.setQuery(viewModel.getSearchQuery());
            refresh();
        }
    }

    /** Empties the list. */
    public void clearSearch() {
        if (adapter != null) {
            adapter.setQuery(null);
            refresh();
        }
    }

    /**
     * Headers are invalidated before the notify, so headers drawn for the old query aren't reused
     * for the new rows. It must only run after onCreateView, since it touches both fields
     * unchecked.
     */
    private void refresh() {
        headersDecoration.invalidateHeaders();
        adapter.notifyDataSetChanged();
    }
}
