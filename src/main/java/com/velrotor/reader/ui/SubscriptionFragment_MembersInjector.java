/*
 * Stores the injected AuthenticateManager and UserPreferences in a SubscriptionFragment's fields.
 * The two calls don't depend on each other, and nothing here checks for null, so whatever the
 * caller passes is stored as it is.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;

/**
 * Injector class for {@link SubscriptionFragment}; each method assigns one field directly.
 */
public final class SubscriptionFragment_MembersInjector {
  public static void injectAuthenticateManager(SubscriptionFragment instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }

  public static void injectUserPreferences(SubscriptionFragment instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }
}
