package com.velrotor.reader.base.network;

import com.velrotor.reader.base.authenticate.AuthenticateManager;

/**
 * Injector class for {@link DownloadService}; assigns the field directly.
 */
public final class DownloadService_MembersInjector {
  public static void injectAuthenticateManager(DownloadService instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
