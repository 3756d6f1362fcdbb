/*
 * Implements DialogHelper on a single activity: a plain message dialog with an OK button, and the
 * audio player bottom sheet.
 */
package com.velrotor.reader.mvvm.core.viewmodel

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet

/** Shows a view model's dialogs and the audio player on the given activity. */
class ActivityDialogHelper(private val activity: FragmentActivity) : DialogHelper {

    override fun showMessage(message: String) {
        // A finishing activity can no longer show a dialog, so the message is dropped.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showAudioPlayer() {
        val fragmentManager = activity.supportFragmentManager
        // The tag check keeps a second player sheet from opening while one is already shown.
        if (!activity.isFinishing && fragmentManager.findFragmentByTag(AudioPlayerUIBottomSheet.TAG) == null) {
            AudioPlayerUIBottomSheet().show(fragmentManager, AudioPlayerUIBottomSheet.TAG)
        }
    }
}
