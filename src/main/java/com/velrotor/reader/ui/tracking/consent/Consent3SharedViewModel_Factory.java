/*
 * Dagger factory for Consent3SharedViewModel: create wraps an AppResources provider, and each get
 * builds a new view model from it.
 */
package com.velrotor.reader.ui.tracking.consent;

import com.velrotor.reader.base.AppResources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Consent3SharedViewModel_Factory implements Factory<Consent3SharedViewModel> {
  private final Provider<AppResources> appResourcesProvider;

  public Consent3SharedViewModel_Factory(Provider<AppResources> appResourcesProvider) {
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public Consent3SharedViewModel get() {
    // The provider is read on each call, not at construction, so AppResources is fetched only when
    // a view model is needed.
    return newInstance(appResourcesProvider.get());
  }

  public static Consent3SharedViewModel_Factory create(Provider<AppResources> appResourcesProvider) {
    return new Consent3SharedViewModel_Factory(appResourcesProvider);
  }

  public static Consent3SharedViewModel newInstance(AppResources appResources) {
    return new Consent3SharedViewModel(appResources);
  }
}
