/*
 * Sets up a front-page card by first letting the framework helper wire it, then, for a provisional
 * that came from the titles list, replacing the card's click. That click stores the provisional's
 * customer as the selected one and starts the brand kiosk for that single title. The activity and
 * provisional are kept in fields because the click listener still needs them after setup.
 */
package com.ixvelia.wype.ui.kiosk.frontpage;

import android.content.Intent;

import com.ixvelia.wype.ui.kiosk.brand.IxveliaBrandKioskActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder;

/**
 * The front page card of the brand: a title's cover opens the brand kiosk of that magazine
 * instead of the framework's grid; an issue's cover opens the issue.
 */
public class IxveliaFrontPageCardHelper extends FrontPageCardHelper {

    private final BaseActivity mActivity;
    private final ProvisionalKt.ProvisionalItem mProvisional;

    public IxveliaFrontPageCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
        super(activity, provisional);
        mActivity = activity;
        mProvisional = provisional;
    }

    @Override
    public void setupCardView(FrontPageCardViewHolder holder, boolean enableArticlesButton) {
        // The super call runs first, so any click listener it puts on the card is replaced by the
        // one below, since a view keeps a single click listener.
        super.setupCardView(holder, enableArticlesButton);
        // Cards not built from the titles list keep the framework's click.
        if (mProvisional.isFromTitles()) {
            holder.card.setOnClickListener(v -> {
                // The preference is written before the kiosk starts, so it is already set when
                // that screen opens.
                ReaderPreferenceUtilities.putString("SELECTED_CUSTOMER", mProvisional.getCustomer());
                Intent intent = new Intent(mActivity, IxveliaBrandKioskActivity.class);
                // The TITLES extra holds one "customer/folderId" entry; customer "abc" with folder
                // 12 gives {"abc/12"}.
                intent.putExtra(IxveliaBrandKioskActivity.TITLES, new String[]{mProvisional.getCustomer() + "/" + mProvisional.getFolderId()});
                mActivity.startActivityForResult(intent, 7001);
            });
        }
    }
}
