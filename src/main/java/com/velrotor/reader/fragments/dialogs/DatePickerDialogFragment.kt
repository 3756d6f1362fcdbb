/*
 * A date-picker dialog limited to a range set through setDateRange before it is shown; that range
 * is kept across recreation in the saved state. A picked day outside the range only brings up a
 * toast. Otherwise, when the target fragment is a KioskGridFragment with the archive on, that
 * fragment is asked to find the issue of the day and its own calendar is moved to it.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** Picks an archive day between the kiosk grid's first and last issue dates; the sibling of YearPickerDialogFragment. */
class DatePickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var maxDate: Date? = null

    private var minDate: Date? = null

    /**
     * One calendar both seeds the picker and builds the picked day, in a fixed time zone rather
     * than the device's.
     */
    private val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"))

    private val minDateKey = "restore_min_date"

    private val maxDateKey = "restore_max_date"

    fun setDateRange(minDate: Date, maxDate: Date) {
        this.minDate = minDate
        this.maxDate = maxDate
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) {
            // A restored range replaces any set one; without saved state, setDateRange must have
            // been called first or the !! below throws.
            minDate = savedInstanceState.getSerializable(minDateKey) as Date
            maxDate = savedInstanceState.getSerializable(maxDateKey) as Date
        }
        // The picker opens on the newest day of the range.
        calendar.time = maxDate!!
        val dialog = DatePickerDialog(requireActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dialog.datePicker.minDate = minDate!!.time
        dialog.datePicker.maxDate = maxDate!!.time
        return dialog
    }

    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Only year, month and day change, so the time of day stays the one from maxDate. Picking
        // maxDate's own day therefore gives exactly maxDate and passes the check below.
        calendar[year, month] = dayOfMonth
        if (maxDate!!.time < calendar.time.time || minDate!!.time > calendar.time.time) {
            Toast.makeText(context, R.string.L3, Toast.LENGTH_LONG).show()
        } else {
            val openFragment = targetFragment
            if (openFragment is KioskGridFragment && openFragment.mArchiveEnable) {
                openFragment.findProvisionalOnTheSelectedDate(calendar, true)
                openFragment.mCalender[year, month] = dayOfMonth
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(minDateKey, minDate)
        outState.putSerializable(maxDateKey, maxDate)
    }
}
