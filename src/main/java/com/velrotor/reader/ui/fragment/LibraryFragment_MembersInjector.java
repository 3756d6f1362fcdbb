/*
 * Stores the injected AuthenticateManager in a LibraryFragment's package-visible field, as passed
 * and with no null check.
 */
package com.velrotor.reader.ui.fragment;

import com.velrotor.reader.base.authenticate.AuthenticateManager;

public final class LibraryFragment_MembersInjector {
    public static void injectAuthenticateManager(LibraryFragment instance, AuthenticateManager authenticateManager) {
        instance.authenticateManager = authenticateManager;
    }
}
