/*
 * Stores the injected AuthenticateManager and UserPreferences in a VoucherFragment's lateinit
 * fields. The two calls don't depend on each other, and the values are stored as passed, with no
 * check for null.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;

/**
 * Injector class for {@link VoucherFragment}; each method assigns one field directly.
 */
public final class VoucherFragment_MembersInjector {
  public static void injectAuthenticateManager(VoucherFragment instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }

  public static void injectUserPreferences(VoucherFragment instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }
}
