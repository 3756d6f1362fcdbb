package com.ixvelia.wype.ui.kiosk.brand;

import android.os.Bundle;

import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

/**
 * The archive tab of the brand kiosk: the cover grid of the magazine's earlier issues.
 */
public class IxveliaBrandKioskGridFragment extends KioskGridFragment {

    /**
     * The arguments reach the framework grid as given. Unlike the recent-issue tab, no default
     * adapter is added here.
     */
    public static IxveliaBrandKioskGridFragment newInstance(Bundle args) {
        IxveliaBrandKioskGridFragment fragment = new IxveliaBrandKioskGridFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
