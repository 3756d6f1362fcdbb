/*
 * Builds a consent dialog with one checkbox per entry of the configuration's consent_groups array,
 * each prefilled from stored consent. Either button writes one choice per group to
 * ConsentPreferences. It then tells the activity-scoped Consent3SharedViewModel whether every
 * group was accepted.
 */
package com.velrotor.reader.ui.tracking.consent

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.utils.AppConfig

/**
 * The consent dialog: one choice per consent group of the configuration ("consent_groups":
 * id, title). Accept all or Save stores each choice in ConsentPreferences and ends the flow on the
 * screen's Consent3SharedViewModel; tracking is allowed when every group is accepted.
 */
open class GDPR3ConsentDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the array is absent, groups is null, the loop runs zero times and no checkboxes
        // appear.
        val groups = AppConfig.getInstance().getJson().optJSONArray("consent_groups")
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        list.setPadding(padding, padding, padding, 0)
        // Insertion order keeps configuration order; a repeated id shows two boxes but only the
        // last is saved.
        val boxes = LinkedHashMap<String, CheckBox>()
        for (i in 0 until (groups?.length() ?: 0)) {
            val group = groups!!.getJSONObject(i)
            val id = group.getString("id")
            val box = CheckBox(requireContext())
            box.text = group.optString("title", id)
            box.isChecked = ConsentPreferences.getInstance().hasConsent(id)
            list.addView(box)
            boxes[id] = box
        }
        // Back presses and outside taps can't close it, so the flow ends only through a button.
        isCancelable = false

        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setView(list)
                .setPositiveButton(R.string.consent_accept_all) { _, _ -> finish(boxes.keys.associateWith { true }) }
                .setNegativeButton(R.string.consent_save) { _, _ -> finish(boxes.mapValues { it.value.isChecked }) }
                .create()
    }

    private fun finish(choices: Map<String, Boolean>) {
        for ((id, given) in choices) {
            ConsentPreferences.getInstance().setConsent(id, given)
        }
        // The host must be a BaseKtActivity; scoping to it hands the screen the same view model
        // instance.
        val activity = requireActivity() as BaseKtActivity
        // With no groups the map is empty and all returns true, so tracking is allowed.
        ViewModelProvider(activity, activity.viewModelFactory).get(Consent3SharedViewModel::class.java)
                .finishFlow(choices.values.all { it })
    }

    companion object {
        @JvmStatic
        fun newInstance(): GDPR3ConsentDialog = GDPR3ConsentDialog()
    }
}
