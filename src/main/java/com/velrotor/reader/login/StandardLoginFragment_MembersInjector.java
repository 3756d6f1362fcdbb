package com.velrotor.reader.login;

import com.velrotor.reader.base.preferences.UserPreferences;

/**
 * Injector class for {@link StandardLoginFragment}; each method assigns one field directly.
 */
public final class StandardLoginFragment_MembersInjector {
  public static void injectUserPreferences(StandardLoginFragment instance,
      UserPreferences userPreferences) {
    // Must run before userPreferences is read, as the field is lateinit.
    instance.userPreferences = userPreferences;
  }
}
