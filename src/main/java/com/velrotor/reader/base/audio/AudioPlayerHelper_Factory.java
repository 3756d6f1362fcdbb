/*
 * Holds one Provider per AudioPlayerHelper constructor argument. On each get() it reads their
 * current values and passes them, in constructor order, to newInstance. create and the constructor
 * only store the providers. get() itself keeps nothing, so each call builds a fresh helper with
 * its own lazily built player.
 */
package com.velrotor.reader.base.audio;

import android.app.Application;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds an AudioPlayerHelper; the core component scopes it, so the app has one player.
 */
public final class AudioPlayerHelper_Factory implements Factory<AudioPlayerHelper> {
  private final Provider<Cache> cacheProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<VelrotorDatabase> databaseProvider;

  public AudioPlayerHelper_Factory(Provider<Cache> cacheProvider,
      Provider<Application> applicationProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<VelrotorDatabase> databaseProvider) {
    this.cacheProvider = cacheProvider;
    this.applicationProvider = applicationProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AudioPlayerHelper get() {
    // Each provider is asked again on every call, so an unscoped provider gives each helper fresh
    // dependencies.
    return newInstance(cacheProvider.get(), applicationProvider.get(), audioPreferencesProvider.get(), audioRepositoryProvider.get(), databaseProvider.get());
  }

  public static AudioPlayerHelper_Factory create(Provider<Cache> cacheProvider,
      Provider<Application> applicationProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<VelrotorDatabase> databaseProvider) {
    return new AudioPlayerHelper_Factory(cacheProvider, applicationProvider, audioPreferencesProvider, audioRepositoryProvider, databaseProvider);
  }

  /**
   * Takes plain values in the same order as the AudioPlayerHelper constructor, for callers that
   * already hold them.
   */
  public static AudioPlayerHelper newInstance(Cache cache, Application application, AudioPreferences audioPreferences, AudioRepository audioRepository, VelrotorDatabase database) {
    return new AudioPlayerHelper(cache, application, audioPreferences, audioRepository, database);
  }
}
