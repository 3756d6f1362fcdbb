/*
 * Produces the ExoPlayer DefaultDataSourceFactory from the Application and an OkHttpClient via
 * CoreAudioModule's provideDefaultDataSourceFactory. The download manager factory consumes this
 * type. get() resolves the Application and then the client before calling the static helper, which
 * guards against a null result.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for CoreAudioModule#provideDefaultDataSourceFactory; get() calls the module each time, scoping is left to the
 * component.
 */
public final class CoreAudioModule_ProvideDefaultDataSourceFactoryFactory implements Factory<DefaultDataSourceFactory> {
  private final CoreAudioModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Fetched after the Application on each get(); the factory keeps no copy of the client between
   * calls.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public CoreAudioModule_ProvideDefaultDataSourceFactoryFactory(CoreAudioModule module,
      Provider<Application> applicationProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public DefaultDataSourceFactory get() {
    return provideDefaultDataSourceFactory(module, applicationProvider.get(), okHttpClientProvider.get());
  }

  public static CoreAudioModule_ProvideDefaultDataSourceFactoryFactory create(CoreAudioModule module,
      Provider<Application> applicationProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new CoreAudioModule_ProvideDefaultDataSourceFactoryFactory(module, applicationProvider, okHttpClientProvider);
  }

  public static DefaultDataSourceFactory provideDefaultDataSourceFactory(CoreAudioModule instance, Application application, OkHttpClient okHttpClient) {
    // NullPointerException if provideDefaultDataSourceFactory returns null, so the download
    // manager factory never receives a missing data source factory from here.
    return Preconditions.checkNotNullFromProvides(instance.provideDefaultDataSourceFactory(application, okHttpClient));
  }
}
