/*
 * Holds the front-page ViewPager, looked up once by id in the base holder's view when the holder
 * is built.
 */
package com.ixvelia.wype.ui.kiosk.frontpage.viewpager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvelia.wype.R;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

public class ViewPagerCardHolder extends ViewHolder {

    public final ViewPager mFrontPageCardView;

    public ViewPagerCardHolder(View view) {
        super(view);
        mFrontPageCardView = mView.findViewById(R.id.frontpage_pager);
    }
}
