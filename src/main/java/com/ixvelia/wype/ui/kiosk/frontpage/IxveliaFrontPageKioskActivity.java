package com.ixvelia.wype.ui.kiosk.frontpage;

import android.os.Bundle;

import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The brand's kiosk: the framework kiosk whose title kiosk is the front page of the brand's
 * titles, with the reader's owned books. It always shows that front page; the tabs and regions
 * of its kiosk item serve the brand kiosk that a title's cover opens.
 */
public class IxveliaFrontPageKioskActivity extends KioskActivity {

    @Override
    protected void initVariables() {
        super.initVariables();
        try {
            // The config is reparsed into a new object, so the one super.initVariables built is
            // not changed in place. A JSONException here can only mean a broken config, so it
            // fails loudly.
            mConfig = new JSONObject(mConfig.toString()).put("title_picker", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected KioskTitleFragment getKioskTitleFragment(Bundle args) {
        // This replaces the framework's title fragment with the front page.
        return IxveliaFrontpageKioskFragment.newInstance(args);
    }
}
