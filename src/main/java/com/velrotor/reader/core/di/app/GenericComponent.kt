/*
 * Declares the Dagger component that serves the app's activities and fragments. It has no modules
 * of its own and takes every binding from CoreComponent, so anything it provides or injects must
 * be exposed there. Dagger generates DaggerGenericComponent, whose builder must be given a
 * CoreComponent instance before build(). The getters hand single objects to callers, and each
 * inject overload fills the @Inject members of one screen type.
 */
package com.velrotor.reader.core.di.app

import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.DebugSettingsActivity
import com.velrotor.reader.DynamicActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.ForegroundBackgroundListener
import com.velrotor.reader.ImageGalleryActivity
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.VersionActivity
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.fragments.DebugSettingsFragment
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.BookmarksActivity
import com.velrotor.reader.ui.BuyFragment
import com.velrotor.reader.ui.GridActivity
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.PagesOverviewActivity
import com.velrotor.reader.ui.RssActivity
import com.velrotor.reader.ui.RssDetailActivity
import com.velrotor.reader.ui.SectionsOverviewActivity
import com.velrotor.reader.ui.SettingsActivity
import com.velrotor.reader.ui.SubscriptionFragment
import com.velrotor.reader.ui.VoucherFragment
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.YoutubeOverviewActivity
import com.velrotor.reader.ui.fragment.LibraryFragment
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import dagger.Component

/**
 * With a component dependency, Dagger can reach only the provision methods CoreComponent declares,
 * not bindings hidden in its modules; a type missing there fails at compile time.
 */
@Component(
    dependencies = [
        CoreComponent::class,
    ], modules = []
)
interface GenericComponent {

    /**
     * Returns whatever CoreComponent provides for the type; whether each call yields the same
     * instance depends on how that binding is scoped there.
     */
    fun getAuthenticateManager(): AuthenticateManager

    fun getUserPreferences(): UserPreferences

    fun getForegroundBackgroundListener(): ForegroundBackgroundListener

    fun getKioskRepository(): KioskRepository

    /**
     * Dagger picks the overload by the argument's static type, so a subclass passed as one of
     * these types gets only the members of the declared type and its supertypes injected, not its
     * own.
     */
    fun inject(activity: SplashScreenActivity)
    fun inject(activity: KioskActivity)
    fun inject(fragment: KioskNarratedArticleFragment)
    fun inject(activity: SpreadActivity)
    fun inject(activity: GridActivity)
    fun inject(fragment: KioskGridFragment)
    fun inject(activity: DynamicActivity)
    fun inject(activity: PagesOverviewActivity)
    fun inject(activity: ArticlesActivity)
    fun inject(activity: SectionsOverviewActivity)
    fun inject(activity: DynamicArticleActivity)
    fun inject(fragment: KioskContentFragment)
    fun inject(fragment: BuyFragment)
    fun inject(fragment: VoucherFragment)
    fun inject(fragment: LibraryFragment)
    fun inject(fragment: StandardLoginFragment)
    fun inject(activity: BookmarksActivity)
    fun inject(activity: RssDetailActivity)
    fun inject(activity: RssActivity)
    fun inject(activity: SettingsActivity)
    fun inject(activity: DebugSettingsActivity)
    fun inject(activity: VersionActivity)
    fun inject(activity: LibraryActivity)
    fun inject(activity: LoginBuyActivity)
    fun inject(fragment: SubscriptionFragment)
    fun inject(activity: WebActivity)
    fun inject(fragment: DebugSettingsFragment)
    fun inject(archiveSearchActivity: ArchiveSearchActivity)
    fun inject(activity: YoutubeOverviewActivity)
    fun inject(activity: ImageGalleryActivity)
}
