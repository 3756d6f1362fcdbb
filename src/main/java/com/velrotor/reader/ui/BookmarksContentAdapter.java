/*
 * Loads bookmarked articles on a background task, sorts them and shows them as cards the user can
 * select several of. loadBookmarks reads the key set, resolves each key against the database, then
 * replaces the list on the main thread and clears the selection. Taps toggle a row's position in a
 * sorted set and report the selection size back to BookmarksActivity.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lists the saved articles, newest issue first. The bookmarks are kept in the SharedPreferences
 * "bookmarks" as a string set of "customer/catalogId/refId"; the articles come from DatabaseHelper.
 * A tap selects or unselects a row, and the screen shows the count.
 */
public class BookmarksContentAdapter extends RecyclerView.Adapter<BookmarksContentAdapter.ViewHolder> {

    public static final String PREFS = "bookmarks";
    public static final String KEY = "articles";

    private final BookmarksActivity activity;
    private final BookmarkCardHelper cardHelper = new BookmarkCardHelper();
    private final List<Article> articles = new ArrayList<>();
    /**
     * Positions of the selected rows, kept ascending by the TreeSet, which getSelectedPosition
     * relies on; they refer to the current articles list.
     */
    private final Set<Integer> selected = new TreeSet<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView date;
        public final ImageView image;
        public final TextView author;
        public final TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.bookmark_title);
            date = itemView.findViewById(R.id.bookmark_date);
            image = itemView.findViewById(R.id.bookmark_image);
            author = itemView.findViewById(R.id.bookmark_author);
            content = itemView.findViewById(R.id.bookmark_content);
        }
    }

    public BookmarksContentAdapter(BookmarksActivity activity) {
        this.activity = activity;
    }

    /** A copy of the stored bookmarks: "customer/catalogId/refId". */
    public static Set<String> bookmarkKeys(Context context) {
        // The set returned by SharedPreferences must not be modified, so a new HashSet is handed
        // out that callers may change and write back.
        return new HashSet<>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(KEY, new HashSet<String>()));
    }

    /** Reads the bookmarked articles off the main thread; bookmarks whose issue is gone are skipped. */
    public void loadBookmarks() {
        // The keys are read here on the main thread, and the background work uses only this copy.
        final Set<String> keys = bookmarkKeys(activity);
        new AsyncTask<Void, Void, List<Article>>() {
            @Override
            protected List<Article> doInBackground(Void... voids) {
                DatabaseHelper db = DatabaseHelper.getInstance();
                List<Article> found = new ArrayList<>();
                for (String key : keys) {
                    // The split limit of 3 keeps any further slashes in the ref id: "c/12/a/b"
                    // gives customer "c", catalog 12 and ref "a/b". Keys with fewer than three
                    // parts are skipped.
                    String[] parts = key.split("/", 3);
                    if (parts.length < 3) {
                        continue;
                    }
                    Catalog catalog = db.getCatalog(parts[0], Integer.parseInt(parts[1]));
                    Article article = catalog != null ? db.getArticle(parts[0], catalog.getCatalogId(), parts[2]) : null;
                    if (article != null) {
                        article.setCatalog(catalog);
                        found.add(article);
                    }
                }
                // Descending catalog id puts the newest issue first, and ascending page number
                // orders articles within an issue: (12,p3), (15,p8), (12,p1) sorts to (15,p8),
                // (12,p1), (12,p3).
                Collections.sort(found, (a, b) -> b.getCatalogId() != a.getCatalogId()
                        ? Integer.compare(b.getCatalogId(), a.getCatalogId())
                        : Integer.compare(a.getPageNumber(), b.getPageNumber()));
                return found;
            }

            @Override
            protected void onPostExecute(List<Article> result) {
                articles.clear();
                articles.addAll(result);
                // Old positions would point at different articles in the new list, so the
                // selection is reset before the redraw.
                selected.clear();
                notifyDataSetChanged();
                activity.setSpinnerState(false);
            }
        }.execute();
    }

    /** The first selected row, or -1 when none is. */
    public int getSelectedPosition() {
        // TreeSet.first() gives the lowest position, so with rows 4 and 1 selected this returns 1.
        return selected.isEmpty() ? -1 : ((TreeSet<Integer>) selected).first();
    }

    public void clearSelection() {
        if (!selected.isEmpty()) {
            selected.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookmark_card, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time and not captured at creation, because the
                // holder is reused for other rows. NO_POSITION means the row is being removed or
                // laid out, and the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Set.remove(Object) returns false when the position was not selected, so one call
                // both unselects and detects when to add.
                if (!selected.remove(position)) {
                    selected.add(position);
                }
                notifyItemChanged(position);
                activity.updateCount(selected.size());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        cardHelper.bind(articles.get(position), holder);
        // The activated state carries the selected look. It is set on every bind because a
        // recycled view keeps the previous row's state.
        holder.itemView.setActivated(selected.contains(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }
}
