/*
 * Hands out AppConfig by calling CoreModule's provideAppConfig, which has no @Singleton. Every
 * get() therefore reaches the module's getInstance() call anew.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.utils.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for CoreModule#provideAppConfig; get() calls the module each time, scoping is left to the
 * component.
 */
public final class CoreModule_ProvideAppConfigFactory implements Factory<AppConfig> {
  /**
   * The module whose provideAppConfig is called on every get().
   */
  private final CoreModule module;

  public CoreModule_ProvideAppConfigFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public AppConfig get() {
    return provideAppConfig(module);
  }

  public static CoreModule_ProvideAppConfigFactory create(CoreModule module) {
    return new CoreModule_ProvideAppConfigFactory(module);
  }

  public static AppConfig provideAppConfig(CoreModule instance) {
    // Rejects a null AppConfig from the module with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAppConfig());
  }
}
