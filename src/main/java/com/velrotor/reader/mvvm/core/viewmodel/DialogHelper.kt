package com.velrotor.reader.mvvm.core.viewmodel

/**
 * What a view model may show on the screen that holds it; the screen hands in an
 * ActivityDialogHelper when it gets the view model.
 */
interface DialogHelper {
    /**
     * Implementations may ignore the call, as ActivityDialogHelper does while its activity
     * finishes.
     */
    fun showMessage(message: String)

    fun showAudioPlayer()
}
