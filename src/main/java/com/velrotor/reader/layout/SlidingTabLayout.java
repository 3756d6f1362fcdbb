/*
 * Builds one tab view per page of the title adapter into an inner TabStrip and keeps it in step
 * with the pager through an internal page-change listener. On each scroll step that listener moves
 * the indicator, scrolls the row to centre the current tab, reports the offset and forwards the
 * event to the outside listener. The tabs are rebuilt whenever the pager or the tab adapter is
 * set. Set the custom tab view before that, because it is read only while the tabs are being
 * built.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's page titles,
 * with a coloured line under the selected tab that follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Told how far the pager has moved from its first page towards the second (0..1). */
    public interface SlidingTabLayoutPageOffsetListener {
        void pageScrolled(float positionOffset);
    }

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    private PagerAdapter tabAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private SlidingTabLayoutPageOffsetListener pageOffsetListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full row when its tabs are narrower than the row.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Each tab is inflated from layoutResId and titled in its TextView textViewId. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /** The selected tab's indicator colour; with several colours tab i uses colours[i % n]. */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setPageOffsetListener(SlidingTabLayoutPageOffsetListener listener) {
        pageOffsetListener = listener;
    }

    /** The pager's own page changes are passed on to this listener. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(new InternalPageChangeListener());
        }
        // With a null pager, tabs still come from a set tab adapter, but clicks do nothing and no
        // tab is selected.
        populateTabStrip();
    }

    /** Tabs take their titles from this adapter instead of the pager's own. */
    public void setTabAdapter(PagerAdapter adapter) {
        tabAdapter = adapter;
        populateTabStrip();
    }

    /**
     * The tab adapter wins over the pager's adapter; null means no tabs.
     */
    private PagerAdapter titleAdapter() {
        if (tabAdapter != null) {
            return tabAdapter;
        }
        return viewPager != null ? viewPager.getAdapter() : null;
    }

    private void populateTabStrip() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = titleAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            // A zero layout id means no custom view, so a bare TextView is both the tab and its
            // title.
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                tabView = titleView;
            }
            // A custom layout without the given text id still gets a tab, only without a title.
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tabView.setOnClickListener(v -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        if (viewPager != null) {
            // Puts the indicator and the selection on the pager's current page at once, without
            // waiting for a scroll event.
            tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
            setSelectedTab(viewPager.getCurrentItem());
        }
    }

    private void setSelectedTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // The target is the tab's left edge moved by the scrolled share of its width;
            // subtracting half the free space centres it. E.g. left 300, width 100, offset 0.5,
            // row 400: target 350, scroll 350 - 150 = 200, clamped at 0 near the start.
            int target = tab.getLeft() + (int) (offset * tab.getWidth());
            scrollTo(Math.max(0, target - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator and the row follow every scroll step, not only page selection, so they
            // slide smoothly between tabs.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageOffsetListener != null) {
                // Past the first page the top image has fully arrived.
                pageOffsetListener.pageScrolled(position == 0 ? positionOffset : 1f);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Marks only the new page's tab as selected; the indicator itself moves through
            // onPageScrolled.
            setSelectedTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** The row of tab views; draws the indicator under the selected one. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private int[] colors = {0xFF33B5E5};
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the indicator is never painted.
            setWillNotDraw(false);
            // Three density-independent pixels, e.g. 9 px at density 3.
            indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            // No tab at the position (e.g. an empty strip) or an empty colour array draws nothing,
            // which also keeps the modulo below from dividing by zero.
            if (tab == null || colors.length == 0) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(position + 1);
            if (offset > 0f && next != null) {
                // Between pages both edges blend linearly toward the next tab: tab 0..100, next
                // 100..250 and offset 0.4 give left 40 and right 160.
                left = (int) (offset * next.getLeft() + (1f - offset) * left);
                right = (int) (offset * next.getRight() + (1f - offset) * right);
            }
            // The colour follows the tab on the left side of the scroll, so it switches only when
            // the position changes.
            paint.setColor(colors[position % colors.length]);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
