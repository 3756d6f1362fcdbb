package com.velrotor.reader.base

import android.content.Context
import com.trello.rxlifecycle3.components.support.RxFragment
import com.velrotor.reader.base.di.factory.ViewModelFactory
import javax.inject.Inject

/**
 * Base of the kiosk's fragments: the subclass fills its injected members in injectDaggerComponent
 * when it is attached.
 */
abstract class BaseFragment : RxFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var appResources: AppResources

    abstract fun injectDaggerComponent()

    override fun onAttach(context: Context) {
        injectDaggerComponent()
        super.onAttach(context)
    }
}
