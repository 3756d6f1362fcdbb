package com.velrotor.reader;

import android.os.Bundle;

import com.ixvelia.wype.ui.welcomescreen.WelcomeScreenKioskActivity;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import javax.inject.Inject;

/**
 * The launcher: it gets the configuration, resources and audio repository from the component and
 * hands on to the kiosk with its own intent's action and extras (push messages). Deep links go
 * to the kiosk itself (manifest).
 */
public class SplashScreenActivity extends BaseKtActivity {

    @Inject AudioRepository audioRepository;
    @Inject AppConfig appConfig;
    @Inject AppResources appResources;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeScreenKioskActivity.start(this, getIntent());
        finish();
    }
}
