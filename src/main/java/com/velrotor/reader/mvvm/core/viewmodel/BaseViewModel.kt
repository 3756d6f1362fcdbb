package com.velrotor.reader.mvvm.core.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the app's view models. The screen that gets the view model sets dialogHelper; Rx
 * subscriptions marked disposeOnDestroy end when the view model is cleared.
 */
abstract class BaseViewModel<T> : ViewModel() {

    var dialogHelper: DialogHelper? = null

    private val disposables = CompositeDisposable()

    protected fun Disposable.disposeOnDestroy() {
        disposables.add(this)
    }

    override fun onCleared() {
        // Disposes every added subscription and drops the helper, so a cleared model holds no
        // activity.
        disposables.clear()
        dialogHelper = null
        super.onCleared()
    }
}
