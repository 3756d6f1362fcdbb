/*
 * Static setters that a dependency injector calls to fill a fragment's preferences, authentication
 * manager and volatile resources after construction. Each one writes a single field directly, so
 * those fields must be reachable from this package.
 */
package com.velrotor.reader.fragments;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.VolatileResources;

/**
 * Injector class for {@link DebugSettingsFragment}.
 */
public final class DebugSettingsFragment_MembersInjector {

    public static void injectAppPrefs(DebugSettingsFragment instance, AppPrefs appPrefs) {
        instance.appPrefs = appPrefs;
    }

    public static void injectAuthenticateManager(DebugSettingsFragment instance, AuthenticateManager authenticateManager) {
        instance.authenticateManager = authenticateManager;
    }

    public static void injectVolatileResources(DebugSettingsFragment instance, VolatileResources volatileResources) {
        instance.volatileResources = volatileResources;
    }
}
