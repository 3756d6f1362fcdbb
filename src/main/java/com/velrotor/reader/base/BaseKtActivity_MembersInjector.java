/*
 * Static setters that write each dependency of a BaseKtActivity straight into its public lateinit
 * field. The fields must be filled before anything reads them, which is why
 * BaseKtActivity.onCreate calls injectDaggerComponent ahead of super.onCreate.
 */
package com.velrotor.reader.base;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.AppConfig;

/**
 * Injector class for {@link BaseKtActivity}; each method assigns one field directly.
 */
public final class BaseKtActivity_MembersInjector {
  public static void injectViewModelFactory(BaseKtActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAppResources(BaseKtActivity instance, AppResources appResources) {
    instance.appResources = appResources;
  }

  public static void injectAppConfig(BaseKtActivity instance, AppConfig appConfig) {
    instance.appConfig = appConfig;
  }

  /**
   * If this setter is never called, BaseKtActivity.onCreate finds appPrefs uninitialized and falls
   * back to AppPrefs.getInstance(). A call made after onCreate replaces that fallback.
   */
  public static void injectAppPrefs(BaseKtActivity instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectAudioPlayerHelper(BaseKtActivity instance,
      AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectAudioRepository(BaseKtActivity instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
