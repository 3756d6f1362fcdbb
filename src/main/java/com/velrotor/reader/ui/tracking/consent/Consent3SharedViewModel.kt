package com.velrotor.reader.ui.tracking.consent

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Shared between GDPR3ConsentDialog and the screen that shows it: the dialog reports the end of
 * the consent flow, the screen stores the result and restarts the app.
 */
class Consent3SharedViewModel(val appResources: AppResources) : BaseViewModel<Any>() {

    sealed class ViewModelEvents {
        data class FinishedFlow(val allowTracking: Boolean) : ViewModelEvents()
    }

    /**
     * PublishSubject: an event sent with no subscriber is lost, and later subscribers don't get
     * earlier ones.
     */
    private val events = PublishSubject.create<ViewModelEvents>()

    val eventStream: Observable<ViewModelEvents>
        get() = events

    fun finishFlow(allowTracking: Boolean) {
        events.onNext(ViewModelEvents.FinishedFlow(allowTracking))
    }
}
