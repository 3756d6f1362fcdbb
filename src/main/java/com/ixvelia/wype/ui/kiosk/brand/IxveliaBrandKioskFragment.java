package com.ixvelia.wype.ui.kiosk.brand;

import android.os.Bundle;

import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;

/**
 * A recent-issue tab of the brand kiosk: the kiosk content list, with its cards laid out by
 * IxveliaBrandKioskAdapter unless the tab's arguments name another adapter.
 */
public class IxveliaBrandKioskFragment extends KioskContentFragment {

    public static IxveliaBrandKioskFragment newInstance(final Bundle fragmentArgs) {
        // The adapter is filled in only when the arguments name none, so a tab's own adapter wins.
        // The caller's bundle is changed in place and must not be null.
        if (!fragmentArgs.containsKey(CONTENT_ADAPTER_CLASS)) {
            fragmentArgs.putString(CONTENT_ADAPTER_CLASS, IxveliaBrandKioskAdapter.class.getName());
        }
        final IxveliaBrandKioskFragment f = new IxveliaBrandKioskFragment();
        f.setArguments(fragmentArgs);
        return f;
    }
}
