/*
 * Creates VolatileResources from the Application via CoreModule's provideVolatileResources, which
 * constructs a new instance per call. get() fetches the Application and passes it through the
 * static helper. The result feeds the AppResources factory, which requests this type.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.velrotor.reader.base.utils.VolatileResources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for CoreModule#provideVolatileResources; get() calls the module each time, scoping is left to the
 * component.
 */
public final class CoreModule_ProvideVolatileResourcesFactory implements Factory<VolatileResources> {
  private final CoreModule module;

  /**
   * Resolved again on every get().
   */
  private final Provider<Application> applicationProvider;

  public CoreModule_ProvideVolatileResourcesFactory(CoreModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public VolatileResources get() {
    return provideVolatileResources(module, applicationProvider.get());
  }

  public static CoreModule_ProvideVolatileResourcesFactory create(CoreModule module,
      Provider<Application> applicationProvider) {
    return new CoreModule_ProvideVolatileResourcesFactory(module, applicationProvider);
  }

  public static VolatileResources provideVolatileResources(CoreModule instance, Application application) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideVolatileResources(application));
  }
}
