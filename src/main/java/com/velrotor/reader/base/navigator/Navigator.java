package com.velrotor.reader.base.navigator;

import android.app.Application;

/**
 * Minimal stand-in until the lead's Navigator is merged (same constructor); AuthenticateManager
 * holds one and calls nothing on it.
 */
public class Navigator {

    private final Application application;

    public Navigator(Application application) {
        this.application = application;
    }
}
