/*
 * Creates AudioUniverseViewModel objects from four dependency providers: a repository, audio
 * preferences, app resources and a navigator. create() wraps the providers in a factory, and get()
 * takes one value from each provider and hands them to newInstance, which calls the view model
 * constructor. The factory keeps no state beyond the four providers, so each get() returns a new
 * view model.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioUniverseViewModel_Factory implements Factory<AudioUniverseViewModel> {
  private final Provider<AudioRepository> repositoryProvider;

  private final Provider<AudioPreferences> preferencesProvider;

  private final Provider<AppResources> resourcesProvider;

  private final Provider<Navigator> navigatorProvider;

  public AudioUniverseViewModel_Factory(Provider<AudioRepository> repositoryProvider,
      Provider<AudioPreferences> preferencesProvider, Provider<AppResources> resourcesProvider,
      Provider<Navigator> navigatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.resourcesProvider = resourcesProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static AudioUniverseViewModel_Factory create(
      Provider<AudioRepository> repositoryProvider, Provider<AudioPreferences> preferencesProvider,
      Provider<AppResources> resourcesProvider, Provider<Navigator> navigatorProvider) {
    return new AudioUniverseViewModel_Factory(repositoryProvider, preferencesProvider, resourcesProvider, navigatorProvider);
  }

  /**
   * Keeps construction in one place, so get() and any caller with ready values build the view
   * model the same way.
   */
  public static AudioUniverseViewModel newInstance(AudioRepository repository,
      AudioPreferences preferences, AppResources resources, Navigator navigator) {
    return new AudioUniverseViewModel(repository, preferences, resources, navigator);
  }

  @Override
  public AudioUniverseViewModel get() {
    // The providers are queried once per call in argument order; if one throws, creation stops
    // before the constructor runs.
    return newInstance(repositoryProvider.get(), preferencesProvider.get(), resourcesProvider.get(), navigatorProvider.get());
  }
}
