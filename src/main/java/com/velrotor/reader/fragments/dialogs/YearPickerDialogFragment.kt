/*
 * Lets the user pick a year within a date range, then passes the matching start date to a target
 * KioskGridFragment when its archive is enabled. setDateRange must run before the dialog is
 * created, and the range is saved in the instance state and read back on recreation. One Calendar,
 * fixed to the Copenhagen zone, is shared by the year picker setup, the positive button and
 * onDateSet, so each of them reads whatever time the previous one left in it.
 */
package com.velrotor.reader.fragments.dialogs

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class YearPickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    private var dialog: AlertDialog? = null

    private var maxDate: Date? = null

    private var minDate: Date? = null

    private var calendar: Calendar = Calendar.getInstance()

    private val minDateKey = "restore_min_date"

    private val maxDateKey = "restore_max_date"

    /**
     * Must be called before the dialog is shown, because onCreateDialog dereferences both dates
     * with !!.
     */
    fun setDateRange(minDate: Date, maxDate: Date) {
        this.minDate = minDate
        this.maxDate = maxDate
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val picker = inflater.inflate(R.layout.x, null) as NumberPicker

        // On recreation setDateRange is not called again, so the range comes back from the keys
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            minDate = savedInstanceState.getSerializable(minDateKey) as Date
            maxDate = savedInstanceState.getSerializable(maxDateKey) as Date
        }

        calendar.timeZone = TimeZone.getTimeZone("Europe/Copenhagen")
        calendar.time = maxDate!!

        picker.maxValue = calendar.get(Calendar.YEAR)
        picker.value = calendar.get(Calendar.YEAR)

        // From here the calendar holds minDate, and the positive button compares the picked year
        // against it.
        calendar.time = minDate!!
        picker.minValue = calendar.get(Calendar.YEAR)

        dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.G)
                .setView(picker)
                .setPositiveButton(R.string.p2){ dialogInterface: DialogInterface, i: Int ->
                    if (picker.value == calendar.get(Calendar.YEAR)) {
                        // In the lowest year the result is minDate itself rather than January 1;
                        // if minDate falls mid-year, choosing that year yields the mid-year date.
                        calendar.time = minDate
                    } else {
                        // Sets the picked year, January, day 1, 00:00:00; the milliseconds keep
                        // their previous value.
                        calendar[picker.value, 0, 1, 0, 0] = 0
                    }
                    val openFragment = targetFragment
                    if (openFragment is KioskGridFragment) {
                        if (openFragment.mArchiveEnable) {
                            openFragment.findProvisionalOnTheSelectedDate(calendar, false)
                        }
                    }
                }
                .setNegativeButton(R.string.F){
                    dialogInterface: DialogInterface, i: Int ->
                        onNegativeClick(dialogInterface, i)
                    }
                .create()
        return dialog as AlertDialog
    }
    /**
     * Sets year, month and day while keeping the time of day already in the calendar, so a date
     * outside minDate..maxDate shows a toast instead of reaching the target fragment.
     */
    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, dayOfMonth: Int){
        calendar[year, month] = dayOfMonth
        if (maxDate!!.time < calendar.time.time || minDate!!.time > calendar.time.time) {
            Toast.makeText(context, R.string.L3, Toast.LENGTH_LONG).show()
        } else {
            connectDialog(year, month, dayOfMonth)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(minDateKey, minDate)
        outState.putSerializable(maxDateKey, maxDate)
    }

    private fun onNegativeClick(dialogInterface: DialogInterface, i: Int){}

    private fun connectDialog(year: Int, month: Int, dayOfMonth: Int){
        val openFragment = targetFragment
        if (openFragment is KioskGridFragment) {
            if (openFragment.mArchiveEnable){
                openFragment.findProvisionalOnTheSelectedDate(calendar, true)
                openFragment.mCalender[year, month] = dayOfMonth
            }
        }
    }
}
