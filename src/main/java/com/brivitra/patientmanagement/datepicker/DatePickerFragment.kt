/*
 * Shows a date chooser dialog and reports the picked day, or null for clear, to a
 * DateSelectionListener looked up when the fragment attaches. The starting day comes from the
 * saved state or from the arguments built by createArguments. onCreate stores it in selectedDate,
 * and onCreateDialog pushes it into the inflated DatePicker, so onCreate must run first. The OK
 * and Clear buttons both go through notifyListener, which does nothing once onDetach has dropped
 * the listener.
 */
package com.brivitra.patientmanagement.datepicker

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.DatePicker
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment
import com.brivitra.haiku.android.text.ActivityServiceLocator
import com.brivitra.patientmanagement.Layouts
import com.brivitra.patientmanagement.PatientManagementStrings
import com.brivitra.util.DateUtils2
import java.util.Calendar
import java.util.Date

class DatePickerFragment : BaseDialogFragment<Any>() {
    //region members
    private var listener: DateSelectionListener? = null

    private lateinit var datePicker: DatePicker

    /**
     * Day to preselect in the picker, filled in by onCreate before the dialog is built.
     */
    private lateinit var selectedDate: Calendar
    //endregion

    //region methods
    override fun onAttach(context: Context): Unit
    {
        super.onAttach(context)
        listener = ActivityServiceLocator.locate(this, DateSelectionListener::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?): Unit
    {
        super.onCreate(savedInstanceState)

        var calendar = Calendar.getInstance()
        DateUtils2.clearTimeOfDay(calendar)

        // See if we have a saved state first
        var date: Date
        if (savedInstanceState != null)
        {
            // If the saved value is missing or is not a Date, the safe cast yields null and
            // today's date is used; the arguments branch below follows the same rule.
            date = savedInstanceState.getSerializable(DATE_ARGS_KEY) as? Date ?: Date()
        }
        else
        {
            date = getArguments()?.getSerializable(DATE_ARGS_KEY) as? Date ?: Date()
        }

        calendar.setTime(date)
        this.selectedDate = calendar
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        this.datePicker = LayoutInflater.from(activity).inflate(Layouts.date_picker, null, false) as DatePicker
        // Days after the current moment cannot be chosen.
        this.datePicker.setMaxDate(Date().time)
        // Calendar.MONTH and the picker both count months from zero, so a March date is passed as
        // 2 unchanged.
        this.datePicker.updateDate(this.selectedDate.get(Calendar.YEAR),
                                   this.selectedDate.get(Calendar.MONTH),
                                   this.selectedDate.get(Calendar.DAY_OF_MONTH))

        return AlertDialog.Builder(activity)
                          .setView(datePicker)
                          .setTitle(getString(PatientManagementStrings.select_date))
                          .setPositiveButton(PatientManagementStrings.ok, DialogInterface.OnClickListener {
                              _, _ ->
                              this@DatePickerFragment.datePicker.clearFocus()
                              var cal = Calendar.getInstance()

                              cal.set(this@DatePickerFragment.datePicker.getYear(), this@DatePickerFragment.datePicker.getMonth(), this@DatePickerFragment.datePicker.getDayOfMonth())

                              this@DatePickerFragment.notifyListener(cal)
                          })
                          .setNegativeButton(PatientManagementStrings.cancel, null)
                          .setNeutralButton(PatientManagementStrings.clear, DialogInterface.OnClickListener {
                              // Clear reports null rather than a date, so the listener must accept
                              // a missing selection.
                              _, _ -> this@DatePickerFragment.notifyListener(null) })
                          .create()
    }

    override fun onDetach(): Unit
    {
        super.onDetach()
        this.listener = null
    }

    override fun onSaveInstanceState(outState: Bundle): Unit
    {
        super.onSaveInstanceState(outState)

        var cal = Calendar.getInstance()
        // Reads the picker's current year, month and day, so datePicker must already have been set
        // by onCreateDialog, or the lateinit access throws.
        cal.set(this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth())
        outState.putSerializable(DATE_ARGS_KEY, cal.time)
    }

    private fun notifyListener(selectedDate: Calendar?): Unit
    {
        this.listener?.onDateSelected(selectedDate)
    }
    //endregion

    //region subclasses
    interface DateSelectionListener {
        fun onDateSelected(selectedDate: Calendar?)
    }
    //endregion

    //region statics
    companion object {
        /**
         * One key serves both the initial-date argument and the saved state.
         */
        private val DATE_ARGS_KEY = "Date"

        fun createArguments(initialDate: Date): Bundle {
            val args = Bundle()
            args.putSerializable(DATE_ARGS_KEY, initialDate)
            return args
        }
    }
    //endregion
}
