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
import dagger.internal.h_2;

import java.util.Map;

import m8.a_2;

/**
 * Audio feature component; every dependency comes from the CoreComponent, and only the
 * ViewModelFactory is held for the component's lifetime.
 */
public final class DaggerAudioComponent {
  private DaggerAudioComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder setCoreComponent(CoreComponent coreComponent) {
      // Rejects a null CoreComponent at the point it is set rather than later at build time.
      this.coreComponent = Preconditions.b(coreComponent);
      return this;
    }

    public AudioComponent build() {
      // build() fails if setCoreComponent was never called, so an AudioComponent always has a core
      // to draw from.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new AudioComponentImpl(coreComponent);
    }
  }

  private static final class AudioComponentImpl implements AudioComponent {
    private final CoreComponent coreComponent;

    /**
     * Self reference kept so nested types can reach this instance.
     */
    private final AudioComponentImpl audioComponentImpl = this;

    private a_2<AudioRepository> audioRepositoryProvider;

    private a_2<AudioPlayerHelper> audioPlayerHelperProvider;

    private a_2<Navigator> navigatorProvider;

    private a_2<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

    private a_2<AudioPreferences> audioPrefsProvider;

    private a_2<AppResources> appResourcesProvider;

    private a_2<AudioUniverseViewModel> audioUniverseViewModelProvider;

    private a_2<AudioPlayerManager> audioPlayerManagerProvider;

    private a_2<PodcastDaoHelper> podcastDaoHelperProvider;

    private a_2<PodcastOverviewViewModel> podcastOverviewViewModelProvider;

    private a_2<AudioQueueViewModel> audioQueueViewModelProvider;

    private a_2<Map<Class<? extends ViewModel>, a_2<BaseViewModel<?>>>> mapOfClassOfAndProviderOfBaseViewModelOfProvider;

    private a_2<ViewModelFactory> viewModelFactoryProvider;

    /**
     * The core is stored before initialize runs, and initialize only wraps it in providers;
     * nothing is requested from the core until a provider's get() is called.
     */
    private AudioComponentImpl(CoreComponent coreComponentParam) {
      this.coreComponent = coreComponentParam;
      initialize(coreComponentParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CoreComponent coreComponentParam) {
      // Each core-backed provider asks the core again on every get(); whether the result is shared
      // depends on the core, not on this component.
      this.audioRepositoryProvider = new AudioRepositoryProvider(coreComponentParam);
      this.audioPlayerHelperProvider = new AudioPlayerHelperProvider(coreComponentParam);
      this.navigatorProvider = new NavigatorProvider(coreComponentParam);
      // Providers must be assigned before the factories that take them, since the factories hold
      // the references passed here; reordering would hand them nulls.
      this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
      this.audioPrefsProvider = new AudioPrefsProvider(coreComponentParam);
      this.appResourcesProvider = new AppResourcesProvider(coreComponentParam);
      this.audioUniverseViewModelProvider = AudioUniverseViewModel_Factory.create(audioRepositoryProvider, audioPrefsProvider, appResourcesProvider, navigatorProvider);
      this.audioPlayerManagerProvider = new AudioPlayerManagerProvider(coreComponentParam);
      this.podcastDaoHelperProvider = new PodcastDaoHelperProvider(coreComponentParam);
      this.podcastOverviewViewModelProvider = PodcastOverviewViewModel_Factory.create(appResourcesProvider, audioPlayerManagerProvider, audioPlayerHelperProvider, podcastDaoHelperProvider, navigatorProvider, audioPrefsProvider);
      this.audioQueueViewModelProvider = AudioQueueViewModel_Factory.create(appResourcesProvider, audioPrefsProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider);
      // Maps each view model class to the provider that builds it; the size 5 matches the five
      // entries put below, and adding a view model means adding both an entry and raising the
      // count.
      this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = MapProviderFactory.builder(5).put(AudioPlayerUIViewModel.class, audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, FloatingAudioPlayerViewModel_Factory.create()).put(AudioUniverseViewModel.class, audioUniverseViewModelProvider).put(PodcastOverviewViewModel.class, podcastOverviewViewModelProvider).put(AudioQueueViewModel.class, audioQueueViewModelProvider).build();
      // The ViewModelFactory is wrapped so that all screens injected by this component share one
      // factory built from the map above.
      this.viewModelFactoryProvider = h_2.a(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfBaseViewModelOfProvider));
    }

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
     * Base activity members first, then the navigator specific to AudioUniverseActivity; each core
     * value is checked for null as it is injected.
     */
    private AudioUniverseActivity injectAudioUniverseActivityMembers(AudioUniverseActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.d(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.d(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.d(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.d(coreComponent.audioRepository()));
      AudioUniverseActivity_MembersInjector.injectNavigator(instance, Preconditions.d(coreComponent.navigator()));
      return instance;
    }

    /**
     * Fragments get only the shared factory and app resources from the base fragment injector.
     */
    private PodcastOverviewFragment injectPodcastOverviewFragmentMembers(PodcastOverviewFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.d(coreComponent.appResources()));
      return instance;
    }

    private AudioUniverseFragment injectAudioUniverseFragmentMembers(AudioUniverseFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.d(coreComponent.appResources()));
      return instance;
    }

    /**
     * Beyond the base fragment members, the queue fragment also receives the audio repository and
     * player helper directly from the core.
     */
    private AudioQueueFragment injectAudioQueueFragmentMembers(AudioQueueFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.d(coreComponent.appResources()));
      AudioQueueFragment_MembersInjector.injectAudioRepository(instance, Preconditions.d(coreComponent.audioRepository()));
      AudioQueueFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.d(coreComponent.audioPlayerHelper()));
      return instance;
    }

    /**
     * Same base activity members as the audio universe activity, without a navigator.
     */
    private PodcastOverviewActivity injectPodcastOverviewActivityMembers(PodcastOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.d(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.d(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.d(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.d(coreComponent.audioRepository()));
      return instance;
    }

    private AudioQueueActivity injectAudioQueueActivityMembers(AudioQueueActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.d(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.d(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.d(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.d(coreComponent.audioRepository()));
      return instance;
    }

    /**
     * Adapts the core's audioRepository() to a provider, checking each returned value for null
     * instead of passing it on.
     */
    private static final class AudioRepositoryProvider implements a_2<AudioRepository> {
      private final CoreComponent coreComponent;

      AudioRepositoryProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioRepository get() {
        // Asking the core on every call keeps any scoping the core applies to this dependency.
        return Preconditions.d(coreComponent.audioRepository());
      }
    }

    private static final class AudioPlayerHelperProvider implements a_2<AudioPlayerHelper> {
      private final CoreComponent coreComponent;

      AudioPlayerHelperProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPlayerHelper get() {
        return Preconditions.d(coreComponent.audioPlayerHelper());
      }
    }

    private static final class NavigatorProvider implements a_2<Navigator> {
      private final CoreComponent coreComponent;

      NavigatorProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public Navigator get() {
        return Preconditions.d(coreComponent.navigator());
      }
    }

    private static final class AudioPrefsProvider implements a_2<AudioPreferences> {
      private final CoreComponent coreComponent;

      AudioPrefsProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPreferences get() {
        return Preconditions.d(coreComponent.audioPreferences());
      }
    }

    private static final class AppResourcesProvider implements a_2<AppResources> {
      private final CoreComponent coreComponent;

      AppResourcesProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AppResources get() {
        return Preconditions.d(coreComponent.appResources());
      }
    }

    private static final class AudioPlayerManagerProvider implements a_2<AudioPlayerManager> {
      private final CoreComponent coreComponent;

      AudioPlayerManagerProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPlayerManager get() {
        return Preconditions.d(coreComponent.audioPlayerManager());
      }
    }

    private static final class PodcastDaoHelperProvider implements a_2<PodcastDaoHelper> {
      private final CoreComponent coreComponent;

      PodcastDaoHelperProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public PodcastDaoHelper get() {
        return Preconditions.d(coreComponent.podcastDaoHelper());
      }
    }
  }
}
