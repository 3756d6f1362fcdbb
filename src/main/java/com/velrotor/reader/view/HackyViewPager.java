package com.velrotor.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that survives the IllegalArgumentException zoomable children can cause in touch
 * handling, and that can be told the page to open on before it has an adapter.
 */
public class HackyViewPager extends ViewPager {

    private int pendingItem = -1;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // An IllegalArgumentException here reports the event as not taken and the pager
            // carries on.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The pager opens on this item when the next adapter is set. */
    public void setCurrentItemWhenAdapterIsNull(int item) {
        pendingItem = item;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // A null adapter keeps the pending item. -1 means none. The item is used once, without
        // animation, and then cleared.
        if (adapter != null && pendingItem >= 0) {
            setCurrentItem(pendingItem, false);
            pendingItem = -1;
        }
    }
}
