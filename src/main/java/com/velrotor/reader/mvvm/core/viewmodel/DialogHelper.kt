package com.velrotor.reader.mvvm.core.viewmodel

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet

/** Lets a view model show dialogs on the screen that holds it. */
class DialogHelper(private val activity: FragmentActivity) {

    fun showMessage(message: String) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showAudioPlayer() {
        val fragmentManager = activity.supportFragmentManager
        if (!activity.isFinishing && fragmentManager.findFragmentByTag(AudioPlayerUIBottomSheet.TAG) == null) {
            AudioPlayerUIBottomSheet().show(fragmentManager, AudioPlayerUIBottomSheet.TAG)
        }
    }
}
