/*
 * Builds AuthenticateManager objects for Dagger from five providers. The constructor or create()
 * only stores those providers. Each get() then reads all five and passes the values to
 * newInstance, which calls the AuthenticateManager constructor. The factory keeps no manager of
 * its own, so whether repeated get() calls share one manager depends on how the caller wraps it;
 * the core component wraps it in DoubleCheck.
 */
package com.velrotor.reader.base.authenticate;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticateManager_Factory implements Factory<AuthenticateManager> {
  private final Provider<AuthenticateApi> authenticateApiProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<AppResources> appResourcesProvider;

  public AuthenticateManager_Factory(Provider<AuthenticateApi> authenticateApiProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<AppResources> appResourcesProvider) {
    this.authenticateApiProvider = authenticateApiProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public AuthenticateManager get() {
    // The provider values must be passed in the constructor's parameter order. All five are read
    // on every call, so an unscoped provider such as the kiosk repository's gives each new manager
    // its own new dependency.
    return newInstance(authenticateApiProvider.get(), kioskRepositoryProvider.get(), navigatorProvider.get(), userPreferencesProvider.get(), appResourcesProvider.get());
  }

  /**
   * create() only stores the providers; nothing is read from them until get() runs.
   */
  public static AuthenticateManager_Factory create(
      Provider<AuthenticateApi> authenticateApiProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<AppResources> appResourcesProvider) {
    return new AuthenticateManager_Factory(authenticateApiProvider, kioskRepositoryProvider, navigatorProvider, userPreferencesProvider, appResourcesProvider);
  }

  /**
   * This lets a caller build a manager from values it already has, without a factory object; get()
   * goes through this method too.
   */
  public static AuthenticateManager newInstance(AuthenticateApi authenticateApi,
      KioskRepository kioskRepository, Navigator navigator, UserPreferences userPreferences,
      AppResources appResources) {
    return new AuthenticateManager(authenticateApi, kioskRepository, navigator, userPreferences, appResources);
  }
}
