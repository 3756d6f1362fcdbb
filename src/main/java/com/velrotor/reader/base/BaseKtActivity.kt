package com.velrotor.reader.base

import android.os.Bundle
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.factory.ViewModelFactory
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.utils.AppConfig
import javax.inject.Inject

/**
 * Base of every screen: the subclass fills its injected members in injectDaggerComponent, which
 * runs before the activity is created.
 */
abstract class BaseKtActivity : RxAppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var appResources: AppResources

    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var appPrefs: AppPrefs

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var audioRepository: AudioRepository

    abstract fun injectDaggerComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Filled before super.onCreate, so anything that super.onCreate starts already finds the
        // injected members set.
        injectDaggerComponent()
        // The generic component (unlike the audio one) leaves the preferences out.
        if (!::appPrefs.isInitialized) appPrefs = AppPrefs.getInstance()
        super.onCreate(savedInstanceState)
    }
}
