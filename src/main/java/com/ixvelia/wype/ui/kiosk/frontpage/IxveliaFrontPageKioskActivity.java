package com.ixvelia.wype.ui.kiosk.frontpage;

import android.os.Bundle;

import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;

/**
 * The brand's kiosk: the framework kiosk whose title kiosk is the front page of the brand's
 * titles, with the reader's owned books.
 */
public class IxveliaFrontPageKioskActivity extends KioskActivity {

    @Override
    protected KioskTitleFragment getKioskTitleFragment(Bundle args) {
        return IxveliaFrontpageKioskFragment.newInstance(args);
    }
}
