/*
 * Wires the audio section's screens to objects held by a CoreComponent. A caller must pass a
 * CoreComponent to the Builder before build(). The resulting component turns each needed
 * CoreComponent getter into a Provider, feeds those providers into five view model factories,
 * collects the factories in a map keyed by class, and wraps the map in one ViewModelFactory. Each
 * inject method then writes that shared factory, plus values read straight from CoreComponent,
 * into an activity's or fragment's fields. The only object this class caches is the
 * ViewModelFactory; it fetches every other value from CoreComponent on each request.
 */
package com.velrotor.reader.audio.universe.di;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.audio.universe.AudioUniverseActivity_MembersInjector;
import com.velrotor.reader.audio.universe.AudioUniverseFragment;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel_Factory;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel_Factory;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment_MembersInjector;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel_Factory;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

/**
 * builder() is the only entry point; the private constructor prevents instances of this holder
 * class.
 */
public final class DaggerAudioComponent {
  private DaggerAudioComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single required dependency; the Builder can be reused, and each build() call
   * creates an independent component.
   */
  public static final class Builder {
    private CoreComponent coreComponent;

    private Builder() {
    }

    /**
     * Rejects null here with a NullPointerException rather than later at build(); a second call
     * replaces the first value.
     */
    public Builder setCoreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    /**
     * Throws IllegalStateException if setCoreComponent was never called, so no component can exist
     * without its CoreComponent.
     */
    public AudioComponent build() {
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new AudioComponentImpl(coreComponent);
    }
  }

  /**
   * Holds the provider graph for one component instance; every field is set during construction
   * and only read by the inject methods afterwards.
   */
  private static final class AudioComponentImpl implements AudioComponent {
    /**
     * Kept so the inject helpers can call CoreComponent getters directly rather than going through
     * the Provider adapters.
     */
    private final CoreComponent coreComponent;

    private final AudioComponentImpl audioComponentImpl = this;

    /**
     * The adapter providers declared here call a CoreComponent getter on every get() and cache
     * nothing; the view model factories are built on top of them.
     */
    private Provider<AudioRepository> audioRepositoryProvider;

    private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private Provider<Navigator> navigatorProvider;

    private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

    private Provider<AudioPreferences> audioPrefsProvider;

    private Provider<AppResources> appResourcesProvider;

    private Provider<AudioUniverseViewModel> audioUniverseViewModelProvider;

    private Provider<AudioPlayerManager> audioPlayerManagerProvider;

    private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private Provider<PodcastOverviewViewModel> podcastOverviewViewModelProvider;

    private Provider<AudioQueueViewModel> audioQueueViewModelProvider;

    /**
     * Maps each view model class to the provider that builds it; the map is handed to the
     * ViewModelFactory factory in initialize.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> mapOfClassOfAndProviderOfBaseViewModelOfProvider;

    /**
     * Wrapped in SingleCheck, so every screen injected by this component receives the same
     * ViewModelFactory.
     */
    private Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * Stores CoreComponent before initialize runs; the inject helpers read this field, while
     * initialize uses only the parameter.
     */
    private AudioComponentImpl(CoreComponent coreComponentParam) {
      this.coreComponent = coreComponentParam;
      initialize(coreComponentParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CoreComponent coreComponentParam) {
      this.audioRepositoryProvider = new AudioRepositoryProvider(coreComponentParam);
      this.audioPlayerHelperProvider = new AudioPlayerHelperProvider(coreComponentParam);
      this.navigatorProvider = new NavigatorProvider(coreComponentParam);
      this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
      this.audioPrefsProvider = new AudioPrefsProvider(coreComponentParam);
      this.appResourcesProvider = new AppResourcesProvider(coreComponentParam);
      this.audioUniverseViewModelProvider = AudioUniverseViewModel_Factory.create(audioRepositoryProvider, audioPrefsProvider, appResourcesProvider, navigatorProvider);
      this.audioPlayerManagerProvider = new AudioPlayerManagerProvider(coreComponentParam);
      this.podcastDaoHelperProvider = new PodcastDaoHelperProvider(coreComponentParam);
      // The six providers are passed by position, so their order must match
      // PodcastOverviewViewModel_Factory.create. The same adapter instances are shared with the
      // other view model factories.
      this.podcastOverviewViewModelProvider = PodcastOverviewViewModel_Factory.create(appResourcesProvider, audioPlayerManagerProvider, audioPlayerHelperProvider, podcastDaoHelperProvider, navigatorProvider, audioPrefsProvider);
      this.audioQueueViewModelProvider = AudioQueueViewModel_Factory.create(appResourcesProvider, audioPrefsProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider);
      // builder(5) sizes the map for the five put calls that follow. The raw Provider casts let
      // factories typed to concrete view models fit the BaseViewModel<?> value type.
      // FloatingAudioPlayerViewModel_Factory.create() takes no providers here. Adding a view model
      // needs another put and a larger size.
      this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(5).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).put(AudioUniverseViewModel.class, (Provider) audioUniverseViewModelProvider).put(PodcastOverviewViewModel.class, (Provider) podcastOverviewViewModelProvider).put(AudioQueueViewModel.class, (Provider) audioQueueViewModelProvider).build();
      // SingleCheck builds the ViewModelFactory on the first get() and returns that instance
      // afterwards. It takes no lock, so concurrent first calls could each build one.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfBaseViewModelOfProvider));
    }

    /**
     * Each public inject method forwards to a private helper that fills the instance's fields; the
     * helper's return value is ignored.
     */
    @Override
    public void injectAudioUniverseActivity(AudioUniverseActivity activity) {
      injectAudioUniverseActivityMembers(activity);
    }

    @Override
    public void injectPodcastOverviewFragment(PodcastOverviewFragment fragment) {
      injectPodcastOverviewFragmentMembers(fragment);
    }

    @Override
    public void injectAudioUniverseFragment(AudioUniverseFragment fragment) {
      injectAudioUniverseFragmentMembers(fragment);
    }

    @Override
    public void injectAudioQueueFragment(AudioQueueFragment fragment) {
      injectAudioQueueFragmentMembers(fragment);
    }

    @Override
    public void injectPodcastOverviewActivity(PodcastOverviewActivity activity) {
      injectPodcastOverviewActivityMembers(activity);
    }

    @Override
    public void injectAudioQueueActivity(AudioQueueActivity activity) {
      injectAudioQueueActivityMembers(activity);
    }

    /**
     * Fills the BaseKtActivity fields first, then the activity's own navigator.
     * checkNotNullFromComponent throws NullPointerException if a CoreComponent getter returns
     * null, so a missing value fails at injection rather than at first use.
     */
    private AudioUniverseActivity injectAudioUniverseActivityMembers(AudioUniverseActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      AudioUniverseActivity_MembersInjector.injectNavigator(instance, Preconditions.checkNotNullFromComponent(coreComponent.getNavigator()));
      return instance;
    }

    /**
     * Fragments based on BaseFragment receive only the shared ViewModelFactory and AppResources.
     */
    private PodcastOverviewFragment injectPodcastOverviewFragmentMembers(PodcastOverviewFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      return instance;
    }

    private AudioUniverseFragment injectAudioUniverseFragmentMembers(AudioUniverseFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      return instance;
    }

    /**
     * Besides the BaseFragment fields, the queue fragment also gets the repository and player
     * helper straight from CoreComponent.
     */
    private AudioQueueFragment injectAudioQueueFragmentMembers(AudioQueueFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      AudioQueueFragment_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      AudioQueueFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      return instance;
    }

    /**
     * Receives the same BaseKtActivity fields as AudioUniverseActivity, but no navigator.
     */
    private PodcastOverviewActivity injectPodcastOverviewActivityMembers(PodcastOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Receives the same five BaseKtActivity fields as the overview activity; nothing specific to
     * the queue screen is injected.
     */
    private AudioQueueActivity injectAudioQueueActivityMembers(AudioQueueActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Adapts getAudioRepository to a Provider. Every get() calls the getter again and throws
     * NullPointerException on a null result, so whether the repository is shared is decided by
     * CoreComponent.
     */
    private static final class AudioRepositoryProvider implements Provider<AudioRepository> {
      private final CoreComponent coreComponent;

      AudioRepositoryProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioRepository get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository());
      }
    }

    /**
     * Same adapter pattern for AudioPlayerHelper; three view model factories use it.
     */
    private static final class AudioPlayerHelperProvider implements Provider<AudioPlayerHelper> {
      private final CoreComponent coreComponent;

      AudioPlayerHelperProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPlayerHelper get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper());
      }
    }

    /**
     * Navigator adapter that feeds the AudioPlayerUIViewModel, AudioUniverseViewModel and
     * PodcastOverviewViewModel factories.
     */
    private static final class NavigatorProvider implements Provider<Navigator> {
      private final CoreComponent coreComponent;

      NavigatorProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public Navigator get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getNavigator());
      }
    }

    /**
     * AudioPreferences adapter, shared by the universe, overview and queue view model factories.
     */
    private static final class AudioPrefsProvider implements Provider<AudioPreferences> {
      private final CoreComponent coreComponent;

      AudioPrefsProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPreferences get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAudioPreferences());
      }
    }

    /**
     * AppResources adapter for the universe, overview and queue factories; the inject helpers call
     * getAppResources directly instead.
     */
    private static final class AppResourcesProvider implements Provider<AppResources> {
      private final CoreComponent coreComponent;

      AppResourcesProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AppResources get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAppResources());
      }
    }

    /**
     * AudioPlayerManager adapter, used only by the overview and queue factories.
     */
    private static final class AudioPlayerManagerProvider implements Provider<AudioPlayerManager> {
      private final CoreComponent coreComponent;

      AudioPlayerManagerProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPlayerManager get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerManager());
      }
    }

    /**
     * PodcastDaoHelper adapter; only the PodcastOverviewViewModel factory uses it.
     */
    private static final class PodcastDaoHelperProvider implements Provider<PodcastDaoHelper> {
      private final CoreComponent coreComponent;

      PodcastDaoHelperProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public PodcastDaoHelper get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getPodcastDaoHelper());
      }
    }
  }
}
