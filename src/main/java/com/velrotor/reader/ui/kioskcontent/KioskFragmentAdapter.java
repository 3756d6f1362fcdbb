package com.velrotor.reader.ui.kioskcontent;

import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.model.ProvisionalKt;

import java.util.List;

/**
 * Abstract pager adapter for kiosk tabs, built on a fragment state adapter. Subclasses supply the
 * provisional list and handle toolbar display, selection of new kiosk content, and tracking of the
 * current feed index.
 */
public abstract class KioskFragmentAdapter extends RegisteringFragmentStatePagerAdapter {
    
    public KioskFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
    
    public abstract List<ProvisionalKt.ProvisionalItem> getProvisionals();
    
    public abstract void animateToolbarToShow();
    
    public abstract void notifyNewKioskContentSelected();
    
    public abstract void setIndexOfCurrentKioskFeed(int index);
}
