/*
 * Sets the three injectable fields of DownloadJobService. Each static method writes one argument
 * straight into its field, which is why the service declares those fields as public @JvmField
 * vars.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.network.repository.KioskRepository;

/**
 * Injector class for {@link DownloadJobService}; each method assigns one field directly.
 */
public final class DownloadJobService_MembersInjector {
  public static void injectKioskRepository(DownloadJobService instance,
      KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }

  public static void injectAuthenticateManager(DownloadJobService instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }

  public static void injectAppResources(DownloadJobService instance, AppResources appResources) {
    instance.appResources = appResources;
  }
}
