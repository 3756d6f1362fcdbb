package com.velrotor.reader.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;

import java.util.List;

/**
 * Scroll listener for the kiosk grid that asks for more issues when the list nears its end (older
 * issues, from the last item's date) or its start (newer issues, from the first item's date),
 * within the archive's min..max dates ("yyyy-MM-dd"). The date is the boundary item's, so the page
 * asked for is always the first one from it. It also passes scrolling on to the host.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** Items left before an end that start a load. */
    private static final int VISIBLE_THRESHOLD = 4;

    /**
     * The archive's bounds as "yyyy-MM-dd" strings; that format makes plain string order match
     * date order.
     */
    private final LinearLayoutManager layoutManager;
    private final String minDate;
    private final String maxDate;
    private final int position;
    private List<ProvisionalItem> provisionals;
    private KioskFragment.OnScrolledListener onScrolledListener;

    public EndlessScrollListener(LinearLayoutManager layoutManager, List<ProvisionalItem> provisionals,
                                 String minDate, String maxDate, int position) {
        this.layoutManager = layoutManager;
        this.provisionals = provisionals;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.position = position;
    }

    /**
     * The page is always 0, since each request starts from the boundary item's own date.
     */
    public abstract void onLoadMore(String date, ApiDateDirections direction, int page);

    public abstract void onLoadComplete();

    /**
     * Every new list counts as the end of a load, so onLoadComplete runs here.
     */
    public void setProvisionals(List<ProvisionalItem> provisionals) {
        this.provisionals = provisionals;
        onLoadComplete();
    }

    public void setOnScrolledListener(KioskFragment.OnScrolledListener listener) {
        onScrolledListener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scrolling is passed on only once a child is laid out.
        if (onScrolledListener != null && recyclerView.getChildAt(0) != null) {
            onScrolledListener.scrollContent(position, recyclerView.computeVerticalScrollOffset(), dy);
        }
        // Leaves before get(0) or get(size - 1) could throw on an empty list. dy is 0 on a pass
        // with no movement, which must not load.
        if (provisionals == null || provisionals.isEmpty() || dy == 0) {
            return;
        }
        // With 20 items and item 16 the last visible, 16 + 4 >= 20 asks for older issues.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            String date = provisionals.get(provisionals.size() - 1).getPublicationDate();
            // An issue dated on minDate or earlier ends the archive, so nothing more is asked for.
            if (date != null && date.compareTo(minDate) > 0) {
                onLoadMore(date, ApiDateDirections.PAST.INSTANCE, 0);
            }
        } else if (dy < 0 && layoutManager.findFirstVisibleItemPosition() <= VISIBLE_THRESHOLD) {
            String date = provisionals.get(0).getPublicationDate();
            if (date != null && date.compareTo(maxDate) < 0) {
                onLoadMore(date, ApiDateDirections.FUTURE.INSTANCE, 0);
            }
        }
    }
}
