package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.Factory;

import m8.a_2;

/**
 * Supplies a fresh KioskNarratedArticleViewModel on every get(); nothing is cached here, so each
 * request pulls new dependencies from the two providers.
 */
public final class KioskNarratedArticleViewModel_Factory implements Factory<KioskNarratedArticleViewModel> {
  private final a_2<AudioRepository> audioRepositoryProvider;

  private final a_2<AudioPlayerManager> audioPlayerManagerProvider;

  public KioskNarratedArticleViewModel_Factory(a_2<AudioRepository> audioRepositoryProvider,
      a_2<AudioPlayerManager> audioPlayerManagerProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
  }

  public static KioskNarratedArticleViewModel_Factory create(
      a_2<AudioRepository> audioRepositoryProvider,
      a_2<AudioPlayerManager> audioPlayerManagerProvider) {
    return new KioskNarratedArticleViewModel_Factory(audioRepositoryProvider, audioPlayerManagerProvider);
  }

  /**
   * Builds the view model directly from ready dependencies, for callers that already hold them and
   * want to skip the providers.
   */
  public static KioskNarratedArticleViewModel newInstance(AudioRepository audioRepository,
      AudioPlayerManager audioPlayerManager) {
    return new KioskNarratedArticleViewModel(audioRepository, audioPlayerManager);
  }

  @Override
  public KioskNarratedArticleViewModel get() {
    // Dependencies are resolved at call time, not at construction, so whatever the providers
    // return at this moment is what the view model receives.
    return newInstance(audioRepositoryProvider.get(), audioPlayerManagerProvider.get());
  }
}
