/*
 * Wires the app's core object graph with Dagger. builder() returns a Builder that must receive the
 * Application before build(), which creates the three modules and a CoreComponentImpl. The
 * constructor runs initialize(), which creates every provider once, in dependency order, each
 * around providers assigned just before it. Most providers are wrapped in DoubleCheck, so each
 * yields one lazily built instance shared across the component; the repositories and the audio UI
 * view model stay unscoped and are rebuilt per request. The getters and inject methods read those
 * providers to return objects or to fill fields of services, receivers and sheets.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.squareup.moshi.Moshi;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioPlayerHelper_Factory;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.AudioRepository_Factory;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadService;
import com.velrotor.reader.base.audio.download.AudioDownloadService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet_MembersInjector;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager_Factory;
import com.velrotor.reader.base.audio.utils.AudioStreamingService;
import com.velrotor.reader.base.audio.utils.AudioStreamingService_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.AuthenticateManager_Factory;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper_Factory;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.AutoDownloadReceiver_MembersInjector;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadJobService_MembersInjector;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.base.network.DownloadService_MembersInjector;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.KioskRepository_Factory;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository_Factory;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import com.google.android.exoplayer2.offline.DownloadManager;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerCoreComponent {
  private DaggerCoreComponent() {
  }

  /**
   * Each call starts a new Builder, so two builds give two separate graphs, each with its own
   * singletons.
   */
  public static CoreComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required input; the setter returns this so calls can be chained.
   */
  private static final class Builder implements CoreComponent.Builder {
    private Application application;

    @Override
    public Builder setApplication(Application application) {
      // A null Application fails here at once with a NullPointerException rather than later inside
      // build().
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public CoreComponent build() {
      // Throws IllegalStateException if setApplication was never called, because many providers
      // below depend on the Application.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // The modules are created with no arguments, so anything they hold comes from their own
      // defaults.
      return new CoreComponentImpl(new CoreModule(), new CoreNetworkModule(), new CoreAudioModule(), application);
    }
  }

  /**
   * Every provider field stays null until initialize() finishes inside the constructor, so no
   * getter or inject method may run before construction ends.
   */
  private static final class CoreComponentImpl implements CoreComponent {
    private final CoreComponentImpl self = this;

    private final Application application;

    private final CoreModule coreModule;

    private Provider<VolatileResources> volatileResourcesProvider;

    private Provider<Application> applicationProvider;

    private Provider<AppResources> appResourcesProvider;

    /**
     * One ExoPlayer database provider instance, passed to both the audio cache and the audio
     * download manager.
     */
    private Provider<com.google.android.exoplayer2.database.DatabaseProvider> audioDatabaseProvider;

    private Provider<Cache> audioCacheProvider;

    private Provider<AudioPreferences> audioPreferencesProvider;

    private Provider<DatabaseHelper> databaseHelperProvider;

    private Provider<VelrotorDatabase> roomDatabaseProvider;

    private Provider<Storage> storageProvider;

    private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<Moshi.Builder> moshiBuilderProvider;

    private Provider<AppPrefs> appPrefsProvider;

    private Provider<Retrofit.Builder> retrofitBuilderProvider;

    private Provider<ContentApi> contentApiProvider;

    private Provider<TeaserRepository> teaserRepositoryProvider;

    private Provider<CacheApi> cacheApiProvider;

    private Provider<AudioRepository> audioRepositoryProvider;

    private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private Provider<AuthenticateApi> authenticateApiProvider;

    private Provider<KioskRepository> kioskRepositoryProvider;

    private Provider<Navigator> navigatorProvider;

    private Provider<UserPreferences> userPreferencesProvider;

    private Provider<AuthenticateManager> authenticateManagerProvider;

    /**
     * Separate from okHttpClientProvider: this client is derived from the base client together
     * with user preferences.
     */
    private Provider<OkHttpClient> audioHttpClientProvider;

    private Provider<DefaultDataSourceFactory> defaultDataSourceFactoryProvider;

    private Provider<DownloadManager> audioDownloadManagerProvider;

    private Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

    private Provider<AudioPlayerManager> audioPlayerManagerProvider;

    private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

    /**
     * Keys are view model classes and values are providers of those view models; ViewModelFactory
     * receives the whole map.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> viewModelMap;

    private Provider<ViewModelFactory> viewModelFactoryProvider;

    private CoreComponentImpl(CoreModule coreModuleParam,
        CoreNetworkModule coreNetworkModuleParam, CoreAudioModule coreAudioModuleParam,
        Application applicationParam) {
      this.application = applicationParam;
      this.coreModule = coreModuleParam;
      // initialize() must run here, because every getter below reads provider fields that it
      // assigns.
      initialize(coreModuleParam, coreNetworkModuleParam, coreAudioModuleParam, applicationParam);

    }

    /**
     * The warning is suppressed for the raw Provider casts used when filling the view model map.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final CoreModule coreModuleParam,
        final CoreNetworkModule coreNetworkModuleParam,
        final CoreAudioModule coreAudioModuleParam, final Application applicationParam) {
      // applicationProvider is assigned inside this argument list, before its first use, and later
      // lines reuse the same wrapper. InstanceFactory returns the given Application on every
      // get().
      this.volatileResourcesProvider = DoubleCheck.provider(CoreModule_ProvideVolatileResourcesFactory.create(coreModuleParam, applicationProvider = InstanceFactory.create(applicationParam)));
      // Order matters. create() captures each provider field's value at the moment it is called,
      // so a field used before its own line ran would be captured as null. AppResources, for
      // example, needs volatileResourcesProvider from the line above.
      this.appResourcesProvider = DoubleCheck.provider(CoreModule_ProvideAppResourcesFactory.create(coreModuleParam, applicationProvider, volatileResourcesProvider));
      this.audioDatabaseProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDatabaseProviderFactory.create(coreAudioModuleParam, applicationProvider));
      this.audioCacheProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioCacheFactory.create(coreAudioModuleParam, appResourcesProvider, audioDatabaseProvider));
      this.audioPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideAudioPreferencesFactory.create(coreModuleParam, applicationProvider));
      this.databaseHelperProvider = DoubleCheck.provider(CoreModule_ProvideDatabaseHelperFactory.create(coreModuleParam));
      this.roomDatabaseProvider = DoubleCheck.provider(CoreModule_ProvideRoomDatabaseFactory.create(coreModuleParam, applicationProvider));
      this.storageProvider = DoubleCheck.provider(CoreModule_ProvideStorageFactory.create(coreModuleParam));
      // PodcastDaoHelper takes the Room database, audio preferences, storage and audio cache, all
      // assigned on earlier lines and all DoubleCheck singletons.
      this.podcastDaoHelperProvider = DoubleCheck.provider(PodcastDaoHelper_Factory.create(roomDatabaseProvider, audioPreferencesProvider, storageProvider, audioCacheProvider));
      this.okHttpClientProvider = DoubleCheck.provider(CoreNetworkModule_ProvideOkHttpClientFactory.create(coreNetworkModuleParam));
      this.moshiBuilderProvider = DoubleCheck.provider(CoreModule_ProvideMoshiBuilderFactory.create(coreModuleParam));
      this.appPrefsProvider = DoubleCheck.provider(CoreModule_ProvideAppPrefFactory.create(coreModuleParam));
      // A single shared Retrofit.Builder, made from the base OkHttp client, app resources, the
      // Moshi builder and app prefs, feeds the content, cache and authenticate API providers
      // below.
      this.retrofitBuilderProvider = DoubleCheck.provider(CoreNetworkModule_ProvideRetrofitBaseFactory.create(coreNetworkModuleParam, okHttpClientProvider, appResourcesProvider, moshiBuilderProvider, appPrefsProvider));
      this.contentApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideContentApiFactory.create(coreNetworkModuleParam, retrofitBuilderProvider, appResourcesProvider));
      // This provider is not wrapped in DoubleCheck, so each get() builds a new TeaserRepository,
      // even though its content API, resources and database helper are singletons.
      this.teaserRepositoryProvider = TeaserRepository_Factory.create(contentApiProvider, appResourcesProvider, databaseHelperProvider);
      this.cacheApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideCacheApiFactory.create(coreNetworkModuleParam, retrofitBuilderProvider, appResourcesProvider));
      // Also unscoped, and it depends on the unscoped teaserRepositoryProvider, so each
      // AudioRepository built through it gets its own TeaserRepository.
      this.audioRepositoryProvider = AudioRepository_Factory.create(databaseHelperProvider, podcastDaoHelperProvider, appResourcesProvider, teaserRepositoryProvider, cacheApiProvider, audioPreferencesProvider);
      this.audioPlayerHelperProvider = DoubleCheck.provider(AudioPlayerHelper_Factory.create(audioCacheProvider, applicationProvider, audioPreferencesProvider, audioRepositoryProvider, roomDatabaseProvider));
      this.authenticateApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideAuthenticateApiFactory.create(coreNetworkModuleParam, retrofitBuilderProvider, appResourcesProvider));
      this.kioskRepositoryProvider = KioskRepository_Factory.create(contentApiProvider, databaseHelperProvider, teaserRepositoryProvider, appResourcesProvider);
      this.navigatorProvider = DoubleCheck.provider(CoreModule_ProvideNavigatorFactory.create(coreModuleParam, applicationProvider));
      this.userPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideUserPreferencesFactory.create(coreModuleParam));
      // AuthenticateManager is a singleton, and its factory reads kioskRepositoryProvider inside
      // get(). The KioskRepository it holds is therefore built once, when the manager is first
      // requested, and is not shared with other users of that provider.
      this.authenticateManagerProvider = DoubleCheck.provider(AuthenticateManager_Factory.create(authenticateApiProvider, kioskRepositoryProvider, navigatorProvider, userPreferencesProvider, appResourcesProvider));
      // The audio client is built from the base client and user preferences. It feeds the data
      // source factory on the next line, which in turn feeds the download manager.
      this.audioHttpClientProvider = DoubleCheck.provider(CoreAudioModule_GetAudioHttpClientFactory.create(coreAudioModuleParam, okHttpClientProvider, userPreferencesProvider));
      this.defaultDataSourceFactoryProvider = DoubleCheck.provider(CoreAudioModule_ProvideDefaultDataSourceFactoryFactory.create(coreAudioModuleParam, applicationProvider, audioHttpClientProvider));
      // The download manager reuses the same audio database provider and audio cache as the cache
      // chain above, so it must come after both of them and the data source factory.
      this.audioDownloadManagerProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDownloadManagerFactory.create(coreAudioModuleParam, applicationProvider, audioDatabaseProvider, audioCacheProvider, defaultDataSourceFactoryProvider));
      this.audioDownloadTrackerProvider = DoubleCheck.provider(AudioDownloadTracker_Factory.create(audioDownloadManagerProvider));
      // AudioPlayerManager needs seven providers, including authenticateManagerProvider and
      // audioDownloadTrackerProvider, so it can only be created after both of those chains.
      this.audioPlayerManagerProvider = DoubleCheck.provider(AudioPlayerManager_Factory.create(authenticateManagerProvider, audioPlayerHelperProvider, kioskRepositoryProvider, roomDatabaseProvider, podcastDaoHelperProvider, audioPreferencesProvider, audioDownloadTrackerProvider));
      this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
      // Holds two entries, sized up front with builder(2). The raw Provider casts are needed
      // because each provider's declared type is narrower than Provider<BaseViewModel<?>>.
      // FloatingAudioPlayerViewModel's factory takes no providers.
      this.viewModelMap = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(2).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).build();
      // SingleCheck caches the first ViewModelFactory it builds but, unlike DoubleCheck, takes no
      // lock. Racing first calls may each build one; later calls reuse the cached factory.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(viewModelMap));
    }

    @Override
    public Cache getCache() {
      // The first call builds the cache together with the app resources and audio database it
      // needs; later calls return that same instance.
      return audioCacheProvider.get();
    }

    @Override
    public AudioPlayerHelper getAudioPlayerHelper() {
      return audioPlayerHelperProvider.get();
    }

    @Override
    public AppResources getAppResources() {
      return appResourcesProvider.get();
    }

    @Override
    public ContentApi getContentApi() {
      return contentApiProvider.get();
    }

    @Override
    public Navigator getNavigator() {
      return navigatorProvider.get();
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
      return databaseHelperProvider.get();
    }

    @Override
    public UserPreferences getUserPreferences() {
      return userPreferencesProvider.get();
    }

    @Override
    public VolatileResources getVolatileResources() {
      return volatileResourcesProvider.get();
    }

    @Override
    public PodcastDaoHelper getPodcastDaoHelper() {
      return podcastDaoHelperProvider.get();
    }

    @Override
    public AudioDownloadTracker getAudioDownloadTracker() {
      return audioDownloadTrackerProvider.get();
    }

    /**
     * Fills fields of a service this component did not construct, so the service must call this
     * before using those fields.
     */
    @Override
    public void injectAudioStreamingService(AudioStreamingService audioStreamingService) {
      injectStreamingMembers(audioStreamingService);
    }

    /**
     * This bypasses kioskRepositoryProvider and calls the constructor directly, with a new
     * TeaserRepository each time. It gives the same result as the unscoped provider: a new
     * instance per call.
     */
    private KioskRepository createKioskRepository() {
      return new KioskRepository(contentApiProvider.get(), databaseHelperProvider.get(), createTeaserRepository(), appResourcesProvider.get());
    }

    /**
     * Gives a new TeaserRepository on every call, matching the unscoped teaserRepositoryProvider
     * without going through it.
     */
    private TeaserRepository createTeaserRepository() {
      return new TeaserRepository(contentApiProvider.get(), appResourcesProvider.get(), databaseHelperProvider.get());
    }

    private AudioStreamingService injectStreamingMembers(AudioStreamingService instance) {
      // The helper and navigator are shared singletons, while getAudioRepository() gives this
      // service its own new repository.
      AudioStreamingService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
      AudioStreamingService_MembersInjector.injectNavigator(instance, navigatorProvider.get());
      AudioStreamingService_MembersInjector.injectAudioRepository(instance, getAudioRepository());
      return instance;
    }

    @Override
    public AudioRepository getAudioRepository() {
      // Builds a new AudioRepository, with a new TeaserRepository inside, on every call. Like
      // audioRepositoryProvider it is unshared, but it skips the factory and calls the constructor
      // directly.
      return new AudioRepository(databaseHelperProvider.get(), podcastDaoHelperProvider.get(), appResourcesProvider.get(), createTeaserRepository(), cacheApiProvider.get(), audioPreferencesProvider.get());
    }

    @Override
    public void injectAutoDownloadReceiver(AutoDownloadReceiver autoDownloadReceiver) {
      injectReceiverMembers(autoDownloadReceiver);
    }

    private AutoDownloadReceiver injectReceiverMembers(AutoDownloadReceiver instance) {
      // The receiver gets a new KioskRepository but the shared AuthenticateManager singleton.
      AutoDownloadReceiver_MembersInjector.injectKioskRepository(instance, createKioskRepository());
      AutoDownloadReceiver_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
      return instance;
    }

    @Override
    public void injectAudioDownloadService(AudioDownloadService audioDownloadService) {
      injectAudioDownloadMembers(audioDownloadService);
    }

    private AudioDownloadService injectAudioDownloadMembers(AudioDownloadService instance) {
      // This is the same download manager singleton that was passed to the AudioDownloadTracker
      // factory, so the service and the tracker are built from one instance.
      AudioDownloadService_MembersInjector.injectDownloadManager(instance, audioDownloadManagerProvider.get());
      AudioDownloadService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
      AudioDownloadService_MembersInjector.injectAudioRepository(instance, getAudioRepository());
      return instance;
    }

    @Override
    public void injectAudioPlayerUIBottomSheet(
        AudioPlayerUIBottomSheet audioPlayerUIBottomSheet) {
      injectSheetMembers(audioPlayerUIBottomSheet);
    }

    private AudioPlayerUIBottomSheet injectSheetMembers(AudioPlayerUIBottomSheet instance) {
      // All four members are DoubleCheck singletons, so the sheet gets the same instances as every
      // other consumer in this component.
      AudioPlayerUIBottomSheet_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
      AudioPlayerUIBottomSheet_MembersInjector.injectPodcastDaoHelper(instance, podcastDaoHelperProvider.get());
      AudioPlayerUIBottomSheet_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
      AudioPlayerUIBottomSheet_MembersInjector.injectAudioPreferences(instance, audioPreferencesProvider.get());
      return instance;
    }

    @Override
    public void injectAudioDownloadQueueService(
        AudioDownloadQueueService audioDownloadQueueService) {
      injectQueueMembers(audioDownloadQueueService);
    }

    private AudioDownloadQueueService injectQueueMembers(AudioDownloadQueueService instance) {
      // The queue service gets the shared Room database but its own new AudioRepository.
      AudioDownloadQueueService_MembersInjector.injectVelrotorDatabase(instance, roomDatabaseProvider.get());
      AudioDownloadQueueService_MembersInjector.injectAudioRepository(instance, getAudioRepository());
      return instance;
    }

    @Override
    public AudioPlayerManager getAudioPlayerManager() {
      // The first call builds the player manager and, through its providers, any authentication,
      // audio helper and download objects that do not exist yet.
      return audioPlayerManagerProvider.get();
    }

    @Override
    public void injectDownloadService(DownloadService downloadService) {
      injectDownloadMembers(downloadService);
    }

    private DownloadService injectDownloadMembers(DownloadService instance) {
      // Only the shared AuthenticateManager is injected; nothing else is set on this service.
      DownloadService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
      return instance;
    }

    @Override
    public AuthenticateManager getAuthenticateManager() {
      return authenticateManagerProvider.get();
    }

    @Override
    public void injectDownloadJobService(DownloadJobService downloadJobService) {
      injectJobMembers(downloadJobService);
    }

    private DownloadJobService injectJobMembers(DownloadJobService instance) {
      // Like the auto-download receiver, this gets a new KioskRepository plus the shared manager
      // and app resources.
      DownloadJobService_MembersInjector.injectKioskRepository(instance, createKioskRepository());
      DownloadJobService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
      DownloadJobService_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
      return instance;
    }

    @Override
    public AudioPreferences getAudioPreferences() {
      return audioPreferencesProvider.get();
    }

    @Override
    public AppPrefs getAppPrefs() {
      return appPrefsProvider.get();
    }

    /**
     * Unscoped: the configuration object is the app's own singleton, which reloads when the stored
     * configuration changes.
     */
    @Override
    public AppConfig getAppConfig() {
      // The module method runs directly on every call, with no provider or cache in between, so
      // its logic runs again each time.
      return CoreModule_ProvideAppConfigFactory.provideAppConfig(coreModule);
    }
  }
}
