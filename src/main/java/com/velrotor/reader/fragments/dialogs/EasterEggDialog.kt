/*
 * Shows an alert dialog whose only content is an animated vector image, with a single positive
 * button that closes it.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.velrotor.reader.R
import com.velrotor.reader.base.utils.UIHelper

class EasterEggDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = ImageView(activity)
        // create can return null, in which case the dialog shows an empty image view.
        val drawable = AnimatedVectorDrawableCompat.create(activity, R.drawable.X)

        if (drawable != null) {
            view.setImageDrawable(drawable)

            // The animation starts 400 ms after creation, and only when system animations are
            // enabled; otherwise the image stays still.
            if (UIHelper.areAnimationsEnabled(activity.contentResolver)) {
                view.postDelayed({ startAnimation(drawable) }, 400)
            }
        }

        return AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.p2, null)
                .create()
    }

    private fun startAnimation(drawable: AnimatedVectorDrawableCompat) {
        drawable.start()
    }
}
