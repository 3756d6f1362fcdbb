package com.velrotor.reader.base

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.trello.rxlifecycle3.components.support.RxFragment
import com.velrotor.reader.base.di.factory.ViewModelFactory
import com.velrotor.reader.mvvm.core.viewmodel.ActivityDialogHelper
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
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

    /**
     * Injection runs before super.onAttach, so injected members are set before the base class and
     * every later callback use them.
     */
    override fun onAttach(context: Context) {
        injectDaggerComponent()
        super.onAttach(context)
    }

    /** The host activity's instance of the view model; a BaseViewModel shows its dialogs there. */
    fun <T : ViewModel> getSharedViewModel(modelClass: Class<T>): T =
        ViewModelProvider(requireActivity(), viewModelFactory).get(modelClass).also {
            (it as? BaseViewModel<*>)?.dialogHelper = ActivityDialogHelper(requireActivity())
        }
}
