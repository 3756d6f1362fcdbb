/*
 * Supplies TeaserRepository instances through Dagger's Factory interface. The content API, app
 * resources and database helper providers are kept from construction, and each get() resolves them
 * and passes them to newInstance. That order differs from KioskRepository_Factory and must keep
 * matching the TeaserRepository constructor.
 */
package com.velrotor.reader.base.network.repository;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.api.ContentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TeaserRepository_Factory implements Factory<TeaserRepository> {
  private final Provider<ContentApi> contentApiProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  public TeaserRepository_Factory(Provider<ContentApi> contentApiProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<DatabaseHelper> databaseHelperProvider) {
    this.contentApiProvider = contentApiProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public TeaserRepository get() {
    // A new TeaserRepository is built on every call; nothing is cached here.
    return newInstance(contentApiProvider.get(), appResourcesProvider.get(), databaseHelperProvider.get());
  }

  public static TeaserRepository_Factory create(Provider<ContentApi> contentApiProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<DatabaseHelper> databaseHelperProvider) {
    return new TeaserRepository_Factory(contentApiProvider, appResourcesProvider, databaseHelperProvider);
  }

  public static TeaserRepository newInstance(ContentApi contentApi, AppResources appResources,
      DatabaseHelper databaseHelper) {
    return new TeaserRepository(contentApi, appResources, databaseHelper);
  }
}
