/*
 * Base holder for library rows: the constructor looks up the shared child views by id, and the
 * adapter reads and writes the protected fields directly. Those fields record which catalog the
 * row shows and the async tasks bound to it. Any looked-up view may be null when a layout lacks
 * that id; only setDownloadProgress checks for this. The paused flag and the progress helpers
 * update the row in place without rebinding it.
 */
package com.velrotor.reader.ui.librarycontent;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.L;

public class LibraryViewHolder extends RecyclerView.ViewHolder {

    protected FrameLayout selectionOverlay;
    protected ViewStub coverStub;
    protected TextView titleView;
    protected TextView dateView;
    protected ProgressBar readingProgressBar;
    /**
     * Set on every bind from the catalog; async tasks compare catalogId against their own catalog
     * to tell whether the holder was rebound.
     */
    protected String customerId;
    protected int catalogId;
    /**
     * Kept so onViewRecycled can cancel a task that is still pending when the row leaves the
     * screen.
     */
    protected AsyncTask<Void, Void, String> frontPageLoadTask;
    protected AsyncTask<Void, Void, Integer> downloadTask;
    protected RelativeLayout downloadContainer;
    protected ImageButton pauseResumeButton;
    protected ProgressBar downloadProgressBar;
    public FrameLayout clickTarget;
    protected ImageButton favoriteButton;
    protected LinearLayout progressContainer;
    protected boolean paused = false; // Default is that the download is running
    private static final String TAG = LibraryViewHolder.class.getSimpleName();

    public LibraryViewHolder(View itemView) {
        super(itemView);
        favoriteButton = itemView.findViewById(R.id.favorite_button);
        pauseResumeButton = itemView.findViewById(R.id.pause_resume_button);
        downloadProgressBar = itemView.findViewById(R.id.download_progress_bar);
        downloadContainer = itemView.findViewById(R.id.download_container);
        progressContainer = itemView.findViewById(R.id.progress_container);
        coverStub = itemView.findViewById(R.id.selection_stub);
        titleView = itemView.findViewById(R.id.library_title);
        dateView = itemView.findViewById(R.id.library_date);
        clickTarget = itemView.findViewById(R.id.click_target);
        selectionOverlay = itemView.findViewById(R.id.selection_overlay);
    }

    /**
     * Hides the row only when current equals total: 40 of 40 hides it, while 39 of 40, or a
     * current above total, leaves it showing.
     */
    public void setDownloadProgress(int current, int total) {
        if (downloadProgressBar != null) {
            L.debug(TAG, "Setting progress " + current + " with total " + total + " for catalog" + getCatalogId());
            // The max is set before the progress, so a value above the old max is not clamped.
            downloadProgressBar.setMax(total);
            downloadProgressBar.setProgress(current);
            // At completion the download row is hidden, not taken out of the layout, so
            // setDownloadVisible shows it again when the holder is bound to another download.
            if (current == total) {
                L.debug(TAG, "Hiding download progress bar");
                setDownloadVisible(false);
            }
        }
    }

    /**
     * setPaused does not refresh the icon, so this must be called after changing the flag; the
     * resume icon appears while paused, the pause icon otherwise.
     */
    public void updatePauseResumeIcon() {
        if (paused) {
            pauseResumeButton.setImageResource(R.drawable.ic_download_resume);
        } else {
            pauseResumeButton.setImageResource(R.drawable.ic_download_pause);
        }
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setDownloadVisible(boolean isVisible) {
        downloadContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


}
