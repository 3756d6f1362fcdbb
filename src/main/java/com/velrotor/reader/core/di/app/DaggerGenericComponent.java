/*
 * Builds and wires the object graph that the reader's activities and fragments need, starting from
 * a CoreComponent. A caller gets a Builder, supplies the CoreComponent and calls build. The
 * constructor then runs initialize once: it sets up providers that read from CoreComponent, and
 * view model factories gathered into a class-keyed map behind one shared ViewModelFactory. Each
 * inject method fills a screen's fields through member injectors, base-class fields first, with
 * values read from CoreComponent at that moment. The getters hand out a few objects: repositories
 * are rebuilt on every request, while the ForegroundBackgroundListener is kept once per component.
 */
package com.velrotor.reader.core.di.app;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.DebugSettingsActivity;
import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.DynamicActivityViewModel;
import com.velrotor.reader.DynamicActivityViewModel_Factory;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.ForegroundBackgroundListener;
import com.velrotor.reader.ForegroundBackgroundListener_Factory;
import com.velrotor.reader.ImageGalleryActivity;
import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.SplashScreenActivity_MembersInjector;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment_MembersInjector;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel_Factory;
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
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.fragments.DebugSettingsFragment;
import com.velrotor.reader.fragments.DebugSettingsFragment_MembersInjector;
import com.velrotor.reader.login.StandardLoginFragment;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;
import com.velrotor.reader.login.StandardLoginFragmentViewModel_Factory;
import com.velrotor.reader.login.StandardLoginFragment_MembersInjector;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.BuyFragment;
import com.velrotor.reader.ui.BuyFragment_MembersInjector;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.KioskActivity_MembersInjector;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.LoginBuyActivity_MembersInjector;
import com.velrotor.reader.ui.PagesOverviewActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssDetailActivity;
import com.velrotor.reader.ui.SectionsOverviewActivity;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.SubscriptionFragment;
import com.velrotor.reader.ui.SubscriptionFragment_MembersInjector;
import com.velrotor.reader.ui.VoucherFragment;
import com.velrotor.reader.ui.VoucherFragment_MembersInjector;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibraryFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel_Factory;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel_Factory;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

/**
 * Holds only the static builder. The component itself is the nested GenericComponentImpl, which
 * callers reach only through the GenericComponent interface that Builder.build returns.
 */
public final class DaggerGenericComponent {
  /**
   * Private, so the class is never instantiated and builder() is the only way in.
   */
  private DaggerGenericComponent() {
  }

  /**
   * Returns a new Builder on each call, so separate builds give independent components, each with
   * its own cached ForegroundBackgroundListener and ViewModelFactory.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required dependency before construction. The required order is builder(),
   * then coreComponent(...), then build(); calling build without the setter fails.
   */
  public static final class Builder {
    /**
     * Stays null until coreComponent(...) is called, and build checks it before use.
     */
    private CoreComponent coreComponent;

    /**
     * Private, so builder() is the only way to get an instance.
     */
    private Builder() {
    }

    /**
     * Preconditions.checkNotNull rejects a null argument at once with a NullPointerException, so a
     * null never reaches build. Calling the setter twice keeps only the last value.
     */
    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      // Returns the same Builder so the setter and build can be chained.
      return this;
    }

    public GenericComponent build() {
      // Throws IllegalStateException naming CoreComponent when the setter was never called,
      // instead of letting a null reach the wrapper providers and fail later.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      // Each call creates a new component, even from the same Builder, so two builds give two
      // graphs that share only the CoreComponent.
      return new GenericComponentImpl(coreComponent);
    }
  }

  /**
   * Implements every inject and getter method of GenericComponent using the provider fields wired
   * in initialize. Objects this component does not build come from coreComponent, either through
   * small Provider wrappers or through direct calls. Each is null-checked with
   * Preconditions.checkNotNullFromComponent, which throws NullPointerException if coreComponent
   * returns null.
   */
  private static final class GenericComponentImpl implements GenericComponent {
    private final GenericComponentImpl self = this;

    private Provider<AudioRepository> audioRepositoryProvider;

    private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private Provider<Navigator> navigatorProvider;

    private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

    private Provider<AudioPlayerManager> audioPlayerManagerProvider;

    private Provider<KioskNarratedArticleViewModel> kioskNarratedArticleViewModelProvider;

    private Provider<DynamicActivityViewModel> dynamicActivityViewModelProvider;

    /**
     * Wrapped in DoubleCheck in initialize, so every getForegroundBackgroundListener call on this
     * component returns the same instance.
     */
    private Provider<ForegroundBackgroundListener> foregroundBackgroundListenerProvider;

    private Provider<AuthenticateManager> authManagerProvider;

    private Provider<AppResources> appResourcesProvider;

    private Provider<UserPreferences> userPrefsProvider;

    private Provider<StandardLoginFragmentViewModel> standardLoginFragmentViewModelProvider;

    private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private Provider<PodcastModuleViewModel> podcastModuleViewModelProvider;

    private Provider<ConsentSharedViewModel> consentSharedViewModelProvider;

    private Provider<Consent3SharedViewModel> consent3SharedViewModelProvider;

    /**
     * Maps each view model class to the provider that creates it. The values are typed as
     * Provider<BaseViewModel<?>> so that one map can hold all eight view model kinds.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>> > viewModelProviderMap;

    /**
     * Cached by SingleCheck, so every inject method below hands out this one ViewModelFactory.
     */
    private Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * Source of every dependency this component does not create itself. It is also passed to the
     * wrapper providers, which read from it lazily on each get.
     */
    private final CoreComponent coreComponent;

    private GenericComponentImpl(CoreComponent coreComponent) {
      // Assigned before initialize runs, because the getters and inject methods read this field
      // directly while initialize works from its parameter.
      this.coreComponent = coreComponent;

      // Must run in the constructor so that every provider field is set before any inject or
      // getter call can reach it.
      initialize(coreComponent);
    }

    /**
     * The unchecked warning comes from the raw (Provider) casts used to fill the view model map.
     * Assignment order matters. Each XXX_Factory.create call captures the current value of the
     * provider fields passed to it, so any field used as an argument must already be assigned.
     * Otherwise that factory would hold null and fail only later, when a view model is requested.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final CoreComponent coreComponent) {
      // DoubleCheck memoizes with locking, so at most one ForegroundBackgroundListener exists per
      // component, even if several threads ask for it first at the same time.
      this.foregroundBackgroundListenerProvider = DoubleCheck.provider(ForegroundBackgroundListener_Factory.create());
      // The wrapper providers cache nothing, so whether the same AudioRepository comes back each
      // time is decided by coreComponent.
      this.audioRepositoryProvider = new GenericComponentImpl.AudioRepositoryProvider(coreComponent);
      this.audioPlayerHelperProvider = new GenericComponentImpl.AudioPlayerHelperProvider(coreComponent);
      this.navigatorProvider = new GenericComponentImpl.NavigatorProvider(coreComponent);
      // Takes the three providers assigned just above. None of them is called yet, so nothing is
      // read from coreComponent until an AudioPlayerUIViewModel is actually requested.
      this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
      this.audioPlayerManagerProvider = new GenericComponentImpl.AudioPlayerManagerProvider(coreComponent);
      // Reuses audioRepositoryProvider from above, together with the manager provider created on
      // the previous line.
      this.kioskNarratedArticleViewModelProvider = KioskNarratedArticleViewModel_Factory.create(audioRepositoryProvider, audioPlayerManagerProvider);
      // Shares the manager and helper providers with the other audio factories. Since nothing here
      // caches them, each view model gets whatever coreComponent returns when that view model is
      // created.
      this.dynamicActivityViewModelProvider = DynamicActivityViewModel_Factory.create(audioPlayerManagerProvider, audioPlayerHelperProvider);
      this.authManagerProvider = new GenericComponentImpl.AuthManagerProvider(coreComponent);
      this.appResourcesProvider = new GenericComponentImpl.AppResourcesProvider(coreComponent);
      this.userPrefsProvider = new GenericComponentImpl.UserPrefsProvider(coreComponent);
      // Needs three core objects, which is why the auth, resources and preferences providers are
      // created on the lines just before it.
      this.standardLoginFragmentViewModelProvider = StandardLoginFragmentViewModel_Factory.create(authManagerProvider, appResourcesProvider, userPrefsProvider);
      this.podcastDaoHelperProvider = new GenericComponentImpl.PodcastDaoHelperProvider(coreComponent);
      // The widest factory, taking six providers. All six must be assigned before this line, which
      // is why the podcast helper provider is created just before it.
      this.podcastModuleViewModelProvider = PodcastModuleViewModel_Factory.create(appResourcesProvider, podcastDaoHelperProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider, navigatorProvider);
      // Both consent view model factories depend only on app resources and share the same
      // provider.
      this.consentSharedViewModelProvider = ConsentSharedViewModel_Factory.create(appResourcesProvider);
      this.consent3SharedViewModelProvider = Consent3SharedViewModel_Factory.create(appResourcesProvider);
      // View model providers keyed by class, handed to the shared ViewModelFactory
      this.viewModelProviderMap = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(8).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).put(KioskNarratedArticleViewModel.class, (Provider) kioskNarratedArticleViewModelProvider).put(DynamicActivityViewModel.class, (Provider) dynamicActivityViewModelProvider).put(StandardLoginFragmentViewModel.class, (Provider) standardLoginFragmentViewModelProvider).put(PodcastModuleViewModel.class, (Provider) podcastModuleViewModelProvider).put(ConsentSharedViewModel.class, (Provider) consentSharedViewModelProvider).put(Consent3SharedViewModel.class, (Provider) consent3SharedViewModelProvider).build();
      // Map first, then factory, because the factory captures the map provider when it is created.
      // The raw casts are needed because each factory is typed to its own view model class.
      // Looking up a class yields its provider, not a view model, so a new view model is built
      // only when that provider's get is called. SingleCheck caches the first ViewModelFactory
      // without locking: concurrent first calls could each build one, but later calls return the
      // cached one.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(viewModelProviderMap));
    }

    /**
     * Each inject override delegates to a private injectXxx2 helper and ignores the instance that
     * helper returns.
     */
    @Override
    public void inject(KioskNarratedArticleFragment kioskNarratedArticleFragment) {
      injectKioskNarratedArticleFragment2(kioskNarratedArticleFragment);
    }

    @Override
    public void inject(RssActivity rssActivity) {
      injectRssActivity2(rssActivity);
    }

    @Override
    public void inject(ArticlesActivity articlesActivity) {
      injectArticlesActivity2(articlesActivity);
    }

    @Override
    public void inject(DebugSettingsFragment debugSettingsFragment) {
      injectDebugSettingsFragment2(debugSettingsFragment);
    }

    @Override
    public void inject(PagesOverviewActivity pagesOverviewActivity) {
      injectPagesOverviewActivity2(pagesOverviewActivity);
    }

    @Override
    public void inject(GridActivity gridActivity) {
      injectGridActivity2(gridActivity);
    }

    /**
     * Routes to the one activity helper that also sets subclass fields for a TeaserRepository and
     * a second AudioRepository.
     */
    @Override
    public void inject(KioskActivity kioskActivity) {
      injectKioskActivity2(kioskActivity);
    }

    /**
     * Builds a new KioskRepository, with a new TeaserRepository inside it, on every call. Nothing
     * caches the result, so BuyFragment and KioskGridFragment each get their own chain.
     */
    @Override
    public KioskRepository getKioskRepository() {
      // Arguments are evaluated left to right, so a null content API throws before the database
      // helper or resources are read.
      return new KioskRepository(Preconditions.checkNotNullFromComponent(coreComponent.getContentApi()), Preconditions.checkNotNullFromComponent(coreComponent.getDatabaseHelper()), createTeaserRepository(), Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
    }

    @Override
    public UserPreferences getUserPreferences() {
      // Passes coreComponent's UserPreferences straight through. A null from coreComponent throws
      // NullPointerException instead of being returned.
      return Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences());
    }

    @Override
    public void inject(DynamicActivity dynamicActivity) {
      injectDynamicActivity2(dynamicActivity);
    }

    @Override
    public void inject(VersionActivity versionActivity) {
      injectVersionActivity2(versionActivity);
    }

    @Override
    public void inject(ImageGalleryActivity imageGalleryActivity) {
      injectImageGalleryActivity2(imageGalleryActivity);
    }

    @Override
    public void inject(DebugSettingsActivity debugSettingsActivity) {
      injectDebugSettingsActivity2(debugSettingsActivity);
    }

    @Override
    public void inject(BuyFragment buyFragment) {
      injectBuyFragment2(buyFragment);
    }

    @Override
    public void inject(SpreadActivity spreadActivity) {
      injectSpreadActivity2(spreadActivity);
    }

    @Override
    public void inject(RssDetailActivity rssDetailActivity) {
      injectRssDetailActivity2(rssDetailActivity);
    }

    @Override
    public void inject(ArchiveSearchActivity archiveSearchActivity) {
      injectArchiveSearchActivity2(archiveSearchActivity);
    }

    @Override
    public void inject(StandardLoginFragment standardLoginFragment) {
      injectStandardLoginFragment2(standardLoginFragment);
    }

    @Override
    public void inject(LoginBuyActivity loginBuyActivity) {
      injectLoginBuyActivity2(loginBuyActivity);
    }

    @Override
    public ForegroundBackgroundListener getForegroundBackgroundListener() {
      // Returns the DoubleCheck-cached listener, creating it on the first call only.
      return foregroundBackgroundListenerProvider.get();
    }

    @Override
    public void inject(LibraryFragment libraryFragment) {
      injectLibraryFragment2(libraryFragment);
    }

    @Override
    public void inject(SplashScreenActivity splashScreenActivity) {
      injectSplashScreenActivity2(splashScreenActivity);
    }

    @Override
    public void inject(KioskGridFragment kioskGridFragment) {
      injectKioskGridFragment2(kioskGridFragment);
    }

    @Override
    public void inject(BookmarksActivity bookmarksActivity) {
      injectBookmarksActivity2(bookmarksActivity);
    }

    @Override
    public AuthenticateManager getAuthenticateManager() {
      // Same pass-through pattern as getUserPreferences: nothing is cached here, and a null from
      // coreComponent throws.
      return Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager());
    }

    @Override
    public void inject(KioskContentFragment kioskContentFragment) {
      injectKioskContentFragment2(kioskContentFragment);
    }

    @Override
    public void inject(YoutubeOverviewActivity youtubeOverviewActivity) {
      injectYoutubeOverviewActivity2(youtubeOverviewActivity);
    }

    @Override
    public void inject(SubscriptionFragment subscriptionFragment) {
      injectSubscriptionFragment2(subscriptionFragment);
    }

    @Override
    public void inject(SectionsOverviewActivity sectionsOverviewActivity) {
      injectSectionsOverviewActivity2(sectionsOverviewActivity);
    }

    @Override
    public void inject(SettingsActivity settingsActivity) {
      injectSettingsActivity2(settingsActivity);
    }

    @Override
    public void inject(WebActivity webActivity) {
      injectWebActivity2(webActivity);
    }

    @Override
    public void inject(VoucherFragment voucherFragment) {
      injectVoucherFragment2(voucherFragment);
    }

    @Override
    public void inject(LibraryActivity libraryActivity) {
      injectLibraryActivity2(libraryActivity);
    }

    @Override
    public void inject(DynamicArticleActivity dynamicArticleActivity) {
      injectDynamicArticleActivity2(dynamicArticleActivity);
    }

    /**
     * Builds a new TeaserRepository on each call. It is used by getKioskRepository, KioskActivity
     * injection and KioskContentFragment injection. Its constructor takes resources before the
     * database helper, which is the reverse of KioskRepository's argument order.
     */
    private TeaserRepository createTeaserRepository() {
      return new TeaserRepository(Preconditions.checkNotNullFromComponent(coreComponent.getContentApi()), Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()), Preconditions.checkNotNullFromComponent(coreComponent.getDatabaseHelper()));
    }

    /**
     * Base fragment members come first (the shared ViewModelFactory, then AppResources), followed
     * by this fragment's own AudioPlayerHelper.
     */
    private KioskNarratedArticleFragment injectKioskNarratedArticleFragment2(
        KioskNarratedArticleFragment instance) {
      // viewModelFactoryProvider.get() returns the SingleCheck-cached factory, so this fragment
      // and every other screen share one ViewModelFactory.
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      KioskNarratedArticleFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      return instance;
    }

    /**
     * The standard activity pattern, repeated by most activity helpers here: the shared
     * ViewModelFactory, then AppResources, AppConfig, AudioPlayerHelper and AudioRepository, each
     * read fresh from coreComponent and null-checked. If one check throws, the fields already set
     * stay set.
     */
    private RssActivity injectRssActivity2(RssActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private ArticlesActivity injectArticlesActivity2(ArticlesActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Unlike the other fragments here, this one receives no view model factory or app resources.
     * Only its own three members are set, each read directly from coreComponent.
     */
    private DebugSettingsFragment injectDebugSettingsFragment2(DebugSettingsFragment instance) {
      DebugSettingsFragment_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppPrefs()));
      DebugSettingsFragment_MembersInjector.injectVolatileResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getVolatileResources()));
      DebugSettingsFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      return instance;
    }

    private PagesOverviewActivity injectPagesOverviewActivity2(PagesOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private GridActivity injectGridActivity2(GridActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * The five base activity members are set first. Then KioskActivity's own fields get a new
     * TeaserRepository and a second AudioRepository read. Whether the base and subclass repository
     * fields hold the same object depends on coreComponent.
     */
    private KioskActivity injectKioskActivity2(KioskActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      // createTeaserRepository builds a new instance, so each KioskActivity gets a repository of
      // its own.
      KioskActivity_MembersInjector.injectTeaserRepository(instance, createTeaserRepository());
      KioskActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private DynamicActivity injectDynamicActivity2(DynamicActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private VersionActivity injectVersionActivity2(VersionActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private ImageGalleryActivity injectImageGalleryActivity2(ImageGalleryActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private DebugSettingsActivity injectDebugSettingsActivity2(DebugSettingsActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Base fragment members, then a new KioskRepository from getKioskRepository, so each
     * BuyFragment holds its own repository chain.
     */
    private BuyFragment injectBuyFragment2(BuyFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BuyFragment_MembersInjector.injectKioskRepository(instance, getKioskRepository());
      return instance;
    }

    private SpreadActivity injectSpreadActivity2(SpreadActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private RssDetailActivity injectRssDetailActivity2(RssDetailActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private ArchiveSearchActivity injectArchiveSearchActivity2(ArchiveSearchActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * This fragment gets UserPreferences directly. Its view model, when built by the shared
     * factory, gets preferences separately through userPrefsProvider.
     */
    private StandardLoginFragment injectStandardLoginFragment2(StandardLoginFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      StandardLoginFragment_MembersInjector.injectUserPreferences(instance, Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences()));
      return instance;
    }

    /**
     * The five base activity members, then AuthenticateManager for the subclass field.
     */
    private LoginBuyActivity injectLoginBuyActivity2(LoginBuyActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      LoginBuyActivity_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      return instance;
    }

    /**
     * Base fragment members, then AuthenticateManager read directly from coreComponent.
     */
    private LibraryFragment injectLibraryFragment2(LibraryFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      LibraryFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      return instance;
    }

    /**
     * Base activity members are set first. Then the subclass's own fields for AudioRepository,
     * AppConfig and AppResources are filled, each read again from coreComponent rather than
     * reusing the values given to the base class.
     */
    private SplashScreenActivity injectSplashScreenActivity2(SplashScreenActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      SplashScreenActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      SplashScreenActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      SplashScreenActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      return instance;
    }

    /**
     * Like BuyFragment, gets its own new KioskRepository on every injection.
     */
    private KioskGridFragment injectKioskGridFragment2(KioskGridFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      KioskGridFragment_MembersInjector.injectKioskRepository(instance, getKioskRepository());
      return instance;
    }

    private BookmarksActivity injectBookmarksActivity2(BookmarksActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Receives a TeaserRepository directly rather than one wrapped in a KioskRepository.
     */
    private KioskContentFragment injectKioskContentFragment2(KioskContentFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      KioskContentFragment_MembersInjector.injectTeaserRepository(instance, createTeaserRepository());
      return instance;
    }

    private YoutubeOverviewActivity injectYoutubeOverviewActivity2(YoutubeOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Base fragment members, then AuthenticateManager and UserPreferences in that order.
     * VoucherFragment receives the same pair.
     */
    private SubscriptionFragment injectSubscriptionFragment2(SubscriptionFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      SubscriptionFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      SubscriptionFragment_MembersInjector.injectUserPreferences(instance, Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences()));
      return instance;
    }

    private SectionsOverviewActivity injectSectionsOverviewActivity2(
        SectionsOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private SettingsActivity injectSettingsActivity2(SettingsActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    private WebActivity injectWebActivity2(WebActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Same pair as SubscriptionFragment: AuthenticateManager first, then UserPreferences.
     */
    private VoucherFragment injectVoucherFragment2(VoucherFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      VoucherFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager()));
      VoucherFragment_MembersInjector.injectUserPreferences(instance, Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences()));
      return instance;
    }

    private LibraryActivity injectLibraryActivity2(LibraryActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * The last plain activity helper: nothing beyond the five base activity members.
     */
    private DynamicArticleActivity injectDynamicArticleActivity2(DynamicArticleActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppResources()));
      BaseKtActivity_MembersInjector.injectAppConfig(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAppConfig()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.getAudioRepository()));
      return instance;
    }

    /**
     * Turns a coreComponent getter into a Provider so the view model factories can accept it. Each
     * get reads coreComponent again and throws NullPointerException on null. The wrapper classes
     * below follow the same pattern, each with a different getter.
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
     * Feeds the audio player UI, dynamic activity and podcast view model factories.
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
     * Feeds the audio player UI and podcast view model factories.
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
     * Feeds the narrated article, dynamic activity and podcast view model factories.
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
     * Feeds only the login view model factory. The inject methods and getAuthenticateManager call
     * coreComponent directly instead.
     */
    private static final class AuthManagerProvider implements Provider<AuthenticateManager> {
      private final CoreComponent coreComponent;

      AuthManagerProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AuthenticateManager get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getAuthenticateManager());
      }
    }

    /**
     * Shared by the login, podcast and both consent view model factories.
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
     * Used only by the login view model factory. getUserPreferences and the fragment injections
     * read coreComponent directly instead.
     */
    private static final class UserPrefsProvider implements Provider<UserPreferences> {
      private final CoreComponent coreComponent;

      UserPrefsProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public UserPreferences get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.getUserPreferences());
      }
    }

    /**
     * Used only by the podcast view model factory.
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
