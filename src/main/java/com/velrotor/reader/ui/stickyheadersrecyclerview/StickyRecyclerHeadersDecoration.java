package com.velrotor.reader.ui.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a {@link StickyRecyclerHeadersAdapter}'s headers in a vertical list: each group's header
 * takes room above its first row, and the header of the group at the top stays pinned there until
 * the next group's header pushes it up.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> adapter;
    private final LongSparseArray<View> headers = new LongSparseArray<>();

    @SuppressWarnings("unchecked")
    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter<? extends RecyclerView.ViewHolder> adapter) {
        // Unchecked cast: the adapter only gets back holders it created itself.
        this.adapter = (StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>) adapter;
    }

    /** True when the row at position starts a new group. */
    public boolean hasNewHeader(int position) {
        // Out of range, including NO_POSITION (-1), gives false.
        if (position < 0 || position >= adapter.getItemCount() || adapter.getHeaderId(position) < 0) {
            return false;
        }
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Reserves the header's height above a group's first row, so the drawn header doesn't
        // cover it.
        outRect.set(0, hasNewHeader(position) ? headerView(parent, position).getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int previousTop = Integer.MAX_VALUE;
        // Goes from the bottom up, so previousTop holds the top of the next header below;
        // MAX_VALUE means there is none.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            boolean first = i == 0;
            if (position == RecyclerView.NO_POSITION || !(first || hasNewHeader(position))
                    || adapter.getHeaderId(position) < 0) {
                continue;
            }
            View header = headerView(parent, position);
            int top = child.getTop() - header.getHeight();
            if (first) {
                // The top group's header stays pinned, pushed up by the next header below it.
                top = Math.min(Math.max(0, top), previousTop - header.getHeight());
            }
            // Save and restore keep each translation from shifting the next header.
            canvas.save();
            // By the left padding, because the header was measured to the width inside the
            // padding.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
            previousTop = top;
        }
    }

    /** Drops the built headers, so they are bound again from the adapter's current data. */
    public void invalidateHeaders() {
        headers.clear();
    }

    private View headerView(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        // One view per header id, bound from the first row asked for and measured at the parent's
        // width at that moment.
        View cached = headers.get(id);
        if (cached != null) {
            return cached;
        }
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
        adapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // A fixed height from the layout params is used as is; otherwise the header takes its own
        // height.
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), heightSpec);
        // The header is laid out at 0,0 and is never attached, so onDrawOver places it by
        // translating the canvas.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        headers.put(id, header);
        return header;
    }
}
