/*
 * A front-page kiosk that shows an onboarding web dialog the first time it is created, if the
 * onboarding URL resource is not empty. Whether it has been shown is stored as a flag in the
 * default shared preferences. The flag is set even when no dialog was shown, so a URL configured
 * later never appears.
 */
package com.ixvelia.wype.ui.welcomescreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixvelia.wype.ui.kiosk.frontpage.IxveliaFrontPageKioskActivity;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.utils.VolatileResources;

/**
 * Kiosk activity that shows the onboarding web dialog the first time it is created
 */
public class WelcomeScreenKioskActivity extends IxveliaFrontPageKioskActivity {

    private static final String WELCOME_SCREEN_SHOWN = "welcome_screen_shown";

    /**
     * Copies the action and any extras from the given intent; a null intent starts the activity
     * with neither.
     */
    public static void start(Activity activity, Intent i) {
        final Intent intent = new Intent(activity, WelcomeScreenKioskActivity.class);
        if (i != null) {
            intent.setAction(i.getAction());
            Bundle extras = i.getExtras();
            if (extras != null)
                intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean isWelcomeScreenShown = sharedPreferences.getBoolean(WELCOME_SCREEN_SHOWN, false);
        final VolatileResources vr = Application.getVR();
        if (!isWelcomeScreenShown) {
            final String onboardingUrl = vr.getString(com.ixvelia.wype.R.string.onboarding_url);
            if (!TextUtils.isEmpty(onboardingUrl)) {
                WebDialogFragment webDialogFragment = WebDialogFragment.newInstance(onboardingUrl);
                webDialogFragment.show(getSupportFragmentManager(), "welcome_screen");
            }
        }
        // Written after every creation, including recreation when the flag is already true;
        // apply() saves it asynchronously.
        sharedPreferences.edit().putBoolean(WELCOME_SCREEN_SHOWN, true).apply();
    }
}
