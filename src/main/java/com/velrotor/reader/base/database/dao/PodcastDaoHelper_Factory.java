/*
 * Supplies PodcastDaoHelper objects to Dagger. On each get() it reads the database, audio
 * preferences, storage and media Cache providers and passes them in that order to newInstance,
 * which runs the PodcastDaoHelper constructor. The factory keeps only the providers, so whether
 * one helper is shared depends on the caller's wrapping; the core component wraps it in
 * DoubleCheck.
 */
package com.velrotor.reader.base.database.dao;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.utils.storage.Storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastDaoHelper_Factory implements Factory<PodcastDaoHelper> {
  private final Provider<VelrotorDatabase> databaseProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<Storage> storageProvider;

  private final Provider<Cache> cacheProvider;

  public PodcastDaoHelper_Factory(Provider<VelrotorDatabase> databaseProvider,
      Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider,
      Provider<Cache> cacheProvider) {
    this.databaseProvider = databaseProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.storageProvider = storageProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public PodcastDaoHelper get() {
    // Each call reads all four providers again. Without a caching wrapper, every get() therefore
    // gives a new helper, bound to whatever instances those providers return at that moment.
    return newInstance(databaseProvider.get(), audioPreferencesProvider.get(), storageProvider.get(), cacheProvider.get());
  }

  public static PodcastDaoHelper_Factory create(Provider<VelrotorDatabase> databaseProvider,
      Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider,
      Provider<Cache> cacheProvider) {
    return new PodcastDaoHelper_Factory(databaseProvider, audioPreferencesProvider, storageProvider, cacheProvider);
  }

  public static PodcastDaoHelper newInstance(VelrotorDatabase database,
      AudioPreferences audioPreferences, Storage storage, Cache cache) {
    return new PodcastDaoHelper(database, audioPreferences, storage, cache);
  }
}
