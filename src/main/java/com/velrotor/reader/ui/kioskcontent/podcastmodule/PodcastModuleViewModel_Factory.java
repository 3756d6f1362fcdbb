/*
 * Dagger factory for PodcastModuleViewModel. It holds one provider per constructor dependency. On
 * each get() it asks every provider for its value and hands the six results to newInstance, which
 * calls the view model constructor in the same order. create is the static entry that wraps six
 * providers into a factory, while newInstance serves callers that already hold the dependencies.
 * Whether a dependency is shared or rebuilt between calls is left to its provider.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastModuleViewModel_Factory implements Factory<PodcastModuleViewModel> {
  /**
   * Providers are stored unresolved; no dependency is obtained until get() runs.
   */
  private final Provider<AppResources> resources;

  private final Provider<PodcastDaoHelper> daoHelper;

  private final Provider<AudioRepository> repository;

  private final Provider<AudioPlayerHelper> audioPlayerHelper;

  private final Provider<AudioPlayerManager> audioPlayerManager;

  private final Provider<Navigator> navigator;

  public PodcastModuleViewModel_Factory(Provider<AppResources> resources,
      Provider<PodcastDaoHelper> daoHelper, Provider<AudioRepository> repository,
      Provider<AudioPlayerHelper> audioPlayerHelper, Provider<AudioPlayerManager> audioPlayerManager,
      Provider<Navigator> navigator) {
    this.resources = resources;
    this.daoHelper = daoHelper;
    this.repository = repository;
    this.audioPlayerHelper = audioPlayerHelper;
    this.audioPlayerManager = audioPlayerManager;
    this.navigator = navigator;
  }

  @Override
  public PodcastModuleViewModel get() {
    // Each call builds a new view model, and the providers are queried in constructor order, so a
    // provider that creates objects yields a new dependency per view model.
    return newInstance(resources.get(), daoHelper.get(), repository.get(), audioPlayerHelper.get(), audioPlayerManager.get(), navigator.get());
  }

  public static PodcastModuleViewModel_Factory create(Provider<AppResources> resources,
      Provider<PodcastDaoHelper> daoHelper, Provider<AudioRepository> repository,
      Provider<AudioPlayerHelper> audioPlayerHelper, Provider<AudioPlayerManager> audioPlayerManager,
      Provider<Navigator> navigator) {
    return new PodcastModuleViewModel_Factory(resources, daoHelper, repository, audioPlayerHelper, audioPlayerManager, navigator);
  }

  public static PodcastModuleViewModel newInstance(AppResources resources,
      PodcastDaoHelper daoHelper, AudioRepository repository, AudioPlayerHelper audioPlayerHelper,
      AudioPlayerManager audioPlayerManager, Navigator navigator) {
    return new PodcastModuleViewModel(resources, daoHelper, repository, audioPlayerHelper, audioPlayerManager, navigator);
  }
}
