/*
 * Builds KioskNarratedArticleViewModel objects from two dependency providers, one for an
 * AudioRepository and one for an AudioPlayerManager. create() wraps the providers in a factory,
 * and get() takes one value from each and passes them to newInstance, which calls the view model
 * constructor.
 */
package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskNarratedArticleViewModel_Factory implements Factory<KioskNarratedArticleViewModel> {
  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

  public KioskNarratedArticleViewModel_Factory(Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
  }

  public static KioskNarratedArticleViewModel_Factory create(
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider) {
    return new KioskNarratedArticleViewModel_Factory(audioRepositoryProvider, audioPlayerManagerProvider);
  }

  /**
   * Lets a caller that already holds both values build the view model without providers; the
   * argument order must match the view model constructor.
   */
  public static KioskNarratedArticleViewModel newInstance(AudioRepository audioRepository,
      AudioPlayerManager audioPlayerManager) {
    return new KioskNarratedArticleViewModel(audioRepository, audioPlayerManager);
  }

  @Override
  public KioskNarratedArticleViewModel get() {
    // Both providers are queried on every call, so whether the repository and manager are shared
    // depends on how those providers supply them.
    return newInstance(audioRepositoryProvider.get(), audioPlayerManagerProvider.get());
  }
}
