package com.velrotor.reader.ui;

import com.velrotor.reader.base.authenticate.AuthenticateManager;

/**
 * Injector class for {@link LoginBuyActivity}; each method assigns one field directly.
 */
public final class LoginBuyActivity_MembersInjector {
  public static void injectAuthenticateManager(LoginBuyActivity instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
