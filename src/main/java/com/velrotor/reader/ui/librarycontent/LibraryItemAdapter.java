/*
 * Drives a RecyclerView of library catalogs, giving each row one of three card layouts depending
 * on whether a top-story cover exists for it and how wide that cover is. Binding fills the title,
 * date, reading and download progress and the favorite toggle. It also starts background
 * AsyncTasks that count missing pages or resolve the first page's file URL; each task checks the
 * holder's catalog id before touching views, and onViewRecycled cancels unfinished ones. Selection
 * is a list of adapter positions plus a selectionMode flag: long clicks enter delete mode and
 * select, clicks then toggle, and deleteSelected removes the chosen catalogs and reports them
 * through the callback.
 */
package com.velrotor.reader.ui.librarycontent;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LibraryCoverImageCardHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class LibraryItemAdapter extends RecyclerView.Adapter<LibraryViewHolder> {

    /**
     * Held by reference: deleteSelected removes entries from this very list, so the list the
     * caller passed in shrinks too.
     */
    protected final List<Catalog> catalogs;
    /**
     * Cover data keyed by catalog top-story key; when null or empty every row gets view type 1 and
     * no cover lookup happens.
     */
    protected final HashMap<Long, TopStoryCoverData> topStoryCovers;
    protected Storage storage;
    protected LibraryCallBackInterface callback;
    /**
     * Adapter positions of the selected rows, not catalog ids. clearSelection and deleteSelected
     * swap in a fresh list, so a reference obtained earlier from getSelectedPositions stops
     * tracking changes.
     */
    protected ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * While true, taps on a row toggle its selection instead of opening it, and long clicks
     * through bindLongClick do nothing.
     */
    private boolean selectionMode;
    private final AuthenticateManager authenticateManager;

    public LibraryItemAdapter(List<Catalog> catalogs, HashMap<Long, TopStoryCoverData> topStoryCovers, ArrayList<Integer> previousSelection, AuthenticateManager authenticateManager) {
        this.catalogs = catalogs;
        this.topStoryCovers = topStoryCovers;
        this.storage = Storage.getInstance();
        // Adopts the caller's list itself; previousSelection must be non-null, and a non-empty one
        // restores selection mode.
        this.selectedPositions = previousSelection;
        selectionMode = previousSelection.size() > 0;
        this.authenticateManager = authenticateManager;
        // Stable ids let RecyclerView match rows across changes, which relies on getItemId giving
        // each catalog a distinct value.
        setHasStableIds(true);
    }

    private void updateProgress(LibraryViewHolder viewHolder, int current, int total) {
        viewHolder.downloadProgressBar.setMax(total);
        viewHolder.downloadProgressBar.setProgress(current);
    }

    @Override
    public long getItemId(int position) {
        Catalog catalog = catalogs.get(position);
        // The customer's hash code is added so two customers sharing a catalog id usually get
        // different ids; for catalog id 7 and a customer hash of 100 the id is 7 * 31 + 100 = 317.
        return catalog.getCatalogId() * 31 + catalog.getCustomer().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the plain front-page card; types 2 and 3 need a cover entry for this catalog's
        // top-story key.
        if(topStoryCovers != null && topStoryCovers.size() != 0) {
            Catalog catalog = catalogs.get(position);
            TopStoryCoverData topStoryCover = topStoryCovers.get(catalog.getTopStoryKey());

            if(topStoryCover != null) {
                Image coverImage = topStoryCover.getImage();
                float imageAspectDiff = 1.2f;
                // Landscape only when the width exceeds 1.2 times the height: a 1300x1000 cover
                // gives 1300 > 1200 and type 2, while 1100x1000 or any portrait cover falls to the
                // square type 3.
                if (coverImage.getWidth() > coverImage.getHeight() * imageAspectDiff) {
                    return 2;
                }
                return 3;
            }
        }
        return 1;
    }

    /**
     * Only switches the mode and reports the state; it selects nothing, so callers toggle the
     * first row themselves right after.
     */
    public void startDeleteMode(boolean isLockedByUser) {
        selectionMode = true;
        callback.onStateChanged(isLockedByUser ? LibraryActivity.StateOfLibrary.LOCKED_DELETING : LibraryActivity.StateOfLibrary.DELETING);
    }

    @NonNull
    @Override
    public LibraryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 2 and 3 share the cover holder with different layouts; any other value, including
        // 1, gets the front-page holder.
        if(viewType == 2) {
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_story_cover_landscape, parent, false);
            return new LibraryCoverImageViewHolder(cardView);

        } else if(viewType == 3) {
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_story_cover_square, parent, false);
            return new LibraryCoverImageViewHolder(cardView);
        } else {
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_library, parent, false);
            return new LibraryFrontPageViewHolder(cardView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final LibraryViewHolder viewHolder, int position) {

        final Catalog catalog = catalogs.get(position);

        // The ids stored here let the async tasks started below confirm in onPostExecute that the
        // holder still shows this catalog after recycling.
        viewHolder.customerId = catalog.getCustomer();
        viewHolder.catalogId = catalog.getCatalogId();

        // Hides the download row first so a recycled holder does not keep a row from its previous
        // catalog; only the missing-page task in bindDownloadProgress shows it again.
        setSelectionVisibility(viewHolder, false);
        bindDownloadProgress(viewHolder, catalog);

        // The favorite button is hidden when the auto_delete preference, or its resource default,
        // is the string "0"; otherwise its icon is refreshed from the catalog.
        if ("0".equals(ReaderPreferenceUtilities.getString("auto_delete",
                Application.getVR().getString(R.string.default_auto_delete)))) {
            viewHolder.favoriteButton.setVisibility(View.GONE);
        } else {
            viewHolder.favoriteButton.setVisibility(View.VISIBLE);
            updateFavoriteIcon(viewHolder, catalog);
        }

        if (viewHolder.readingProgressBar != null) {
            viewHolder.readingProgressBar.setMax(catalog.getPageCount());
            final int currentOn = catalog.getBookmark(Catalog.Bookmark.Page);
            // A bookmark of 0 or less means not started, so progress is set to 0.
            if (currentOn > 0) {
                viewHolder.readingProgressBar.setProgress(currentOn);
            } else {
                viewHolder.readingProgressBar.setProgress(0);
            }
        }
        viewHolder.titleView.setText(catalog.getTitle());
        viewHolder.dateView.setText(DateHelper.formatDate(catalog.getDate(), Application.getVR().getString(R.string.library_date_format)));
        bindLongClick(viewHolder);
        bindFavoriteButton(viewHolder, catalog);

        // Rebinding redraws the overlay from selectedPositions, which is how notifyItemChanged in
        // clearSelection and selectAll reaches the rows.
        updateSelectionState(viewHolder);

       // Front-page rows get the page image loaded asynchronously; cover rows are filled by the
       // card helper and get an extra listener on the photo.
       if(viewHolder instanceof LibraryFrontPageViewHolder) {
            final LibraryFrontPageViewHolder frontPageViewHolder = (LibraryFrontPageViewHolder) viewHolder;

            loadFrontPage(frontPageViewHolder, catalog);

            // The listener is replaced on every bind; outside selection mode it opens the catalog
            // and passes the front-page image view, inside it toggles this row.
            viewHolder.clickTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectionMode) {
                        callback.onFrontPageClicked(catalog, frontPageViewHolder.frontPageImage);
                    } else {
                        toggleSelection(frontPageViewHolder);
                    }
                }
            });
        } else if (viewHolder instanceof LibraryCoverImageViewHolder) {
           final LibraryCoverImageViewHolder coverImageHolder = (LibraryCoverImageViewHolder) viewHolder;
           LibraryCoverImageCardHelper coverImageHelper = new LibraryCoverImageCardHelper(catalog);

            // A cover holder exists only because an entry was found in getItemViewType, yet the
            // click handler still checks for null before reporting the top story's ref id.
            final TopStoryCoverData coverData = topStoryCovers.get(catalog.getTopStoryKey());
            coverImageHelper.bindCover(coverData, coverImageHolder);

            viewHolder.clickTarget.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (!selectionMode) {
                       if (coverData != null) {
                           callback.onTopStoryClicked(catalog, coverData.getRefId());
                       }
                   } else {
                       toggleSelection(viewHolder);
                   }
               }
            });

           // coverPhoto is null when the inflated layout has no cover_photo view, and then the
           // photo gets no listeners.
           if (coverImageHolder.coverPhoto != null) {
               coverImageHolder.coverPhoto.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       if (!selectionMode) {
                           callback.onFrontPageClicked(catalog, coverImageHolder.coverPhoto);
                       } else {
                           toggleSelection(viewHolder);
                       }
                   }
               });
               // Unlike bindLongClick, this listener toggles even when already in selection mode,
               // so a long press on the photo then acts like a tap.
               coverImageHolder.coverPhoto.setOnLongClickListener(new View.OnLongClickListener() {
                   @Override
                   public boolean onLongClick(View v) {
                       if (!selectionMode) {
                           startDeleteMode(false);
                       }
                       toggleSelection(viewHolder);
                       return true;
                   }
               });
           }
       }
    }

    @Override
    public void onViewRecycled(@NonNull final LibraryViewHolder holder) {
        // cancel(false) lets a running doInBackground finish but stops onPostExecute from running,
        // so the old task cannot write into the holder once it is rebound.
        AsyncTask<Void, Void, String> frontPageLoadTask = holder.frontPageLoadTask;
        if (frontPageLoadTask != null && frontPageLoadTask.getStatus() != AsyncTask.Status.FINISHED && !frontPageLoadTask.isCancelled()) {
            frontPageLoadTask.cancel(false);
        }
        AsyncTask<Void, Void, Integer> downloadTask = holder.downloadTask;
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED && !downloadTask.isCancelled()) {
            downloadTask.cancel(false);
        }
    }

    @Override
    public int getItemCount() {
        return catalogs.size();
    }

    public void setCallback(LibraryCallBackInterface callback) {
        this.callback = callback;
    }

    /**
     * Sorting ascending and walking from the end removes the highest index first, so each removal
     * leaves the smaller indexes valid. For selections 5 and 2, index 5 goes first; removing 2
     * first would shift the old 5 to 4. The callback then receives the catalogs in descending
     * position order.
     */
    public void deleteSelected() {

        ArrayList<Catalog> catalogsToDelete = new ArrayList<>();
        Collections.sort(selectedPositions);

        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            int index = selectedPositions.get(i);
            // index is an unboxed int, so this is List.remove(int) by position, and
            // notifyItemRemoved gets the index as it stands at that moment.
            catalogsToDelete.add(catalogs.remove(index));
            notifyItemRemoved(index);
        }

        callback.onItemsRemoved(catalogsToDelete);

        // The selection is emptied but selectionMode is left as it was.
        selectedPositions = new ArrayList<>();
    }

    /**
     * Marks a row as selected with a tinted foreground and the selection stub; the first VISIBLE
     * call on the ViewStub inflates its layout.
     */
    protected void updateSelectionState(LibraryViewHolder viewHolder) {
        if (selectedPositions.contains(viewHolder.getAdapterPosition())) {
            viewHolder.selectionOverlay.setForeground(new ColorDrawable(Application.getVR().getColor(R.color.selection_overlay)));
            viewHolder.coverStub.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectionOverlay.setForeground(null);
            viewHolder.coverStub.setVisibility(View.GONE);
        }
    }

    public static class LibraryFrontPageViewHolder extends LibraryViewHolder {
        AspectImageView frontPageImage;

        public LibraryFrontPageViewHolder(@NonNull View itemView) {
            super(itemView);
            frontPageImage = itemView.findViewById(R.id.library_front_page);
        }
    }

    public static class LibraryCoverImageViewHolder extends LibraryViewHolder {
        public final ImageView coverImage;
        public final TextView coverTitle;
        public final AspectImageView coverPhoto;

        public LibraryCoverImageViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            coverTitle = itemView.findViewById(R.id.cover_title);
            coverPhoto = itemView.findViewById(R.id.cover_photo);
        }

    }

    /**
     * The placeholder and aspect ratio are set synchronously so a recycled holder does not show
     * the previous catalog's page while the URL is resolved.
     */
    void loadFrontPage(final LibraryFrontPageViewHolder holder, final Catalog catalog) {
        holder.frontPageImage.setAspectRatio(catalog.getWidth(), catalog.getHeight());
        holder.frontPageImage.setImageResource(R.drawable.front_page_placeholder);

        // Kept on the holder so onViewRecycled can cancel it; it runs on the thread pool, so
        // several rows load in parallel.
        holder.frontPageLoadTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                if (!isCancelled()) {
                    // The path of page 1 is resolved to a file on storage and formatted into a URL
                    // string for Glide.
                    String support = catalog.getPagePath(1);
                    String file = Application.getVR().getFormattedString(R.string.file_url_format, storage.getFile(support).getAbsolutePath());
                    return file;
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String url) {
                // Skips the load when the task was cancelled or the holder has since been rebound
                // to another catalog id, so a reused row does not get the wrong image.
                if (!isCancelled() && holder.catalogId == catalog.getCatalogId()) {
                    com.bumptech.glide.Glide.with(Application.getAppContext())
                            .load(url)
                            .transition(new DrawableTransitionOptions().crossFade(400))
                            .into(holder.frontPageImage);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds the row's adapter position if absent, removes it otherwise, then redraws the row.
     */
    void toggleSelection(LibraryViewHolder holder) {
        if (!selectedPositions.contains(holder.getAdapterPosition())) {
            selectedPositions.add(holder.getAdapterPosition());
        } else {
            // The cast picks List.remove(Object), removing the value: with [4, 7] and position 7
            // the list becomes [4], whereas remove(7) would target index 7.
            selectedPositions.remove((Integer) holder.getAdapterPosition());
        }
        updateSelectionState(holder);
        // Deselecting the last row reports the cleared selection and resets the list;
        // clearSelection has nothing left to notify at that point.
        if (selectedPositions.size() == 0) {
            callback.onSelectionCleared();
            clearSelection();
        }
    }

    public void clearSelection() {
        // The new empty list is installed before the notifications so the rows rebound by
        // notifyItemChanged already see no selection.
        ArrayList<Integer> previous = selectedPositions;
        selectedPositions = new ArrayList<>();
        for (Integer i : previous) {
            notifyItemChanged(i);
        }
    }

    /**
     * Adds every position not yet selected whose catalog is not a favorite, in index order,
     * notifying each added row; existing selections, favorite or not, stay.
     */
    public void selectAll() {
        for (int i = 0; i < catalogs.size(); i++) {
            if (!selectedPositions.contains(i) && !catalogs.get(i).isFavorite()) {
                selectedPositions.add(i);
                notifyItemChanged(i);
            }
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode also drops the selection and redraws the rows that had been
        // selected.
        if(!selectionMode) {
            clearSelection();
        }
    }

    /**
     * Host callbacks; setCallback must supply one before clicks, toggles or deleteSelected run,
     * since they call it without a null check.
     */
    public interface LibraryCallBackInterface {
        void onFrontPageClicked(Catalog catalog, ImageView imageView);

        void onTopStoryClicked(Catalog catalog, String refId);

        void onItemsRemoved(ArrayList<Catalog> deletedCatalogs);

        void onSelectionCleared();

        void onStateChanged(LibraryActivity.StateOfLibrary stateOfLibrary);
    }

    void updateFavoriteIcon(LibraryViewHolder holder, Catalog catalog) {
        // The tint is applied after setting the resource because setImageResource gives the button
        // a new drawable.
        holder.favoriteButton.setImageResource(catalog.isFavorite() ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite);
        UIHelper.tintDrawable(holder.favoriteButton.getDrawable());
    }

    public void bindDownloadProgress(final LibraryViewHolder holder, final Catalog catalog) {
        String customer = catalog.getCustomer();
        int catalogId = catalog.getCatalogId();
        DownloadManager downloadManager = new DownloadManager();

        // Looks up the download state for this catalog; with no record the pause flag and download
        // row stay as they are, but the pause/resume listener is still bound.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(customer, catalogId);
        if (downloadInfo != null) {
            // The paused flag is set now, but the icon only changes when the task below finds
            // missing pages and calls updatePauseResumeIcon.
            if (downloadInfo.status == DownloadInfo.STATUS_PAUSED) {
                holder.setPaused(true);
            } else {
                holder.setPaused(false);
            }
            if (downloadInfo.status != DownloadInfo.STATUS_SUCCESS) {
                // For an unfinished download, missing supports are counted off the main thread;
                // with 40 pages and 10 missing the bar shows 30 of 40, and with none missing the
                // row stays hidden.
                holder.downloadTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        return catalog.getMissingSupports().size();
                    }

                    @Override
                    protected void onPostExecute(Integer missingSupports) {
                        if (!isCancelled() && holder.catalogId == catalog.getCatalogId() && missingSupports > 0) {
                            updateProgress(holder, catalog.getPageCount() - missingSupports, catalog.getPageCount());
                            setSelectionVisibility(holder, true);
                            holder.updatePauseResumeIcon();
                        }
                    }
                };
                // SERIAL_EXECUTOR runs these counts one at a time, in order.
                holder.downloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
        bindPauseResumeButton(holder, catalog);
    }


    private void bindPauseResumeButton(final LibraryViewHolder holder, final Catalog catalog) {
        holder.pauseResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle logic lives in LibraryItemPauseResumeHandler, which receives the
                // holder, the catalog and the authenticate manager.
                LibraryItemPauseResumeHandler.Companion.toggleDownload(holder, catalog, authenticateManager);
            }
        });
    }

    /**
     * Shows or hides the download row; onBindViewHolder calls it with false before each bind.
     */
    private void setSelectionVisibility(LibraryViewHolder holder, boolean isVisible) {
        holder.downloadContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    void bindLongClick(final LibraryViewHolder holder) {
        // Only a long press outside selection mode starts delete mode and selects the row;
        // returning true consumes the event so no click follows.
        holder.clickTarget.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectionMode) {
                    //start selection delete mode
                    startDeleteMode(false);
                    //also make the holder selected
                    toggleSelection(holder);
                }
                return true;
            }
        });
    }

    public ArrayList<Integer> getSelectedPositions() {
        // Returns the live list, not a copy; clear and delete replace it.
        return selectedPositions;
    }

    void bindFavoriteButton(final LibraryViewHolder holder, final Catalog catalog) {
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The flag flips in memory at once; if the database update fails it is flipped
                // back, so the model keeps the stored value the icon shows.
                catalog.setFavorite(!catalog.isFavorite());

                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // The database write runs on the thread pool; its Boolean result decides
                        // whether the toggle is kept.
                        return DatabaseHelper.getInstance().updateCatalog(catalog);
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        // The icon is refreshed only after a successful write, and the toast
                        // appears only when the catalog became a favorite; on failure the icon
                        // still shows the unchanged state.
                        if (success) {
                            updateFavoriteIcon(holder, catalog);
                            if (catalog.isFavorite()) {
                                Toast.makeText(v.getContext(), R.string.favorite_added, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            catalog.setFavorite(!catalog.isFavorite());
                        }
                    }
                };
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }
}
