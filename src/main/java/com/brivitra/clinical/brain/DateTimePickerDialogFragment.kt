/*
 * Provides a base dialog in which the user picks a date and a time, starting from a date passed in
 * through the arguments. `selectedDate` holds the current choice: `onCreate` restores it from
 * saved state or takes the initial date, and the date and time pickers replace it. Each change
 * redraws the two text views and calls `onDateTimeChanged`. Subclasses supply the layout and the
 * save action. The layout must contain the close button, save button, date text and time text ids.
 */
package com.brivitra.clinical.brain

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.brivitra.haiku.android.infrastructure.DateUtils2
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

abstract class DateTimePickerDialogFragment<Host> : BaseDialogFragment<Host>() {

    //region Companion
    companion object {
        /**
         * Both keys are built from `ReminderTaskDialog`'s class name, whichever subclass uses
         * them.
         */
        private val selectedDateKey = "${ReminderTaskDialog::class.java.name}.SELECTED_DATE"
        private val initialDateKey = "${ReminderTaskDialog::class.java.name}.INITIAL_DATE"

        val argumentKey get() = initialDateKey

        /**
         * Instances need this bundle as their arguments, because `initialDate` reads `argumentKey`
         * through `arguments!!` and a cast to `Date`, and it throws if the bundle is absent.
         */
        fun newArguments(initialDate: Date = Date()): Bundle{
            val args = Bundle()
            args.putSerializable(argumentKey, com.brivitra.util.DateUtils2.truncateToMinute(initialDate))
            return args
        }
    }
    //endregion

    protected abstract val layoutResId: Int
    protected lateinit var dateTextView: TextView
    protected lateinit var timeTextView: TextView
    protected lateinit var saveButton: Button
    protected lateinit var localizer: DateUtils2
    private var dialogRef: WeakReference<AlertDialog>? = null

    protected var selectedDate: Date = Date()
        set(value) {
            field = value
            // The setter runs from `onCreate` before the text views exist. The `isResumed` guard
            // keeps it from touching those lateinit views until they are created.
            if (isResumed) {
                updateDateTimeText()
            }
        }
    private val initialDateLazy: Date by lazy {
        arguments!![argumentKey] as Date
    }
    protected val initialDate: Date get() = initialDateLazy

    override fun getTheme() = StyleRes.dialog_theme

    //region android.app.Fragment Overrides
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // `showTimePicker` and `updateDateTimeText` both use `localizer`, so they only work after
        // attach.
        localizer = DateUtils2(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val savedDate = savedInstanceState?.get(selectedDateKey) as? Date
        // A date saved before the fragment was recreated takes precedence over the initial
        // argument.
        selectedDate = savedDate ?: initialDate
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(layoutResId, container, false)
        view.findViewById<ImageButton>(BrainIds.close_button)!!.setOnClickListener {
            onCloseClicked()
        }
        view.findViewById<Button>(BrainIds.save_button)!!.apply {
            setOnClickListener { onSaveClicked() }
            saveButton = this
        }
        view.findViewById<TextView>(BrainIds.date_text)!!.apply {
            ViewUtilsKt.setDrawableLeftThemed(this, DrawableRes.ic_date, BrainColors.icon_tint)
            setOnClickListener { showDatePicker() }
            dateTextView = this
        }
        view.findViewById<TextView>(BrainIds.time_text)!!.apply {
            ViewUtilsKt.setDrawableLeftThemed(this, DrawableRes.ic_time, BrainColors.icon_tint)
            setOnClickListener { showTimePicker() }
            timeTextView = this
        }
        // The views are assigned just above, so the text can be drawn here even though the
        // fragment is not yet resumed.
        updateDateTimeText()
        return view
    }

    override fun onPause() {
        super.onPause()
        // A picker that is still open is dismissed when the fragment pauses. The weak reference
        // means a picker already collected is simply skipped.
        dialogRef?.get()?.apply {
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(selectedDateKey, selectedDate)
    }

    override fun onStart() {
        super.onStart()
        updateDateTimeText()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

    //region Dialog Helpers
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        val context = requireContext()
        val theme = StyleRes.picker_dialog_theme
        val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            // Re-picking the same date changes nothing and does not call `onDateTimeChanged`.
            if (selectedDate != calendar.time) {
                selectedDate = calendar.time
                onDateTimeChanged()
            }
        }
        var year = calendar[Calendar.YEAR]
        var month = calendar[Calendar.MONTH]
        var day = calendar[Calendar.DAY_OF_MONTH]
        DatePickerDialog(context, theme, listener, year, month, day).showDialog()
    }

    private fun showTimePicker() {
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        val context = requireContext()
        val theme = StyleRes.picker_dialog_theme
        val listener = TimePickerDialog.OnTimeSetListener { _, hour, intervalStartMinute ->
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = intervalStartMinute
            // Seconds and milliseconds are zeroed, so the picked time lands on a whole minute.
            calendar[Calendar.SECOND] = 0
            calendar.set(Calendar.MILLISECOND, 0)
            if (selectedDate != calendar.time) {
                selectedDate = calendar.time
                onDateTimeChanged()
            }
        }
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        val is24Hour = android.text.format.DateFormat.is24HourFormat(context)
        TimePickerDialog(context, theme, listener, hour, minute, is24Hour).showDialog()
    }

    private fun AlertDialog.showDialog() {
        // Stores a reference to the open picker so `onPause` can dismiss it.
        dialogRef = WeakReference(this)
        show()
    }
    //endregion

    protected open fun onCloseClicked() {
        dismiss()
    }

    protected abstract fun onSaveClicked()

    protected open fun onDateTimeChanged() {
    }

    private fun updateDateTimeText() {
        dateTextView.text = localizer.formatDate(
                selectedDate,
                null,
                DateFormat.getDateInstance(DateFormat.MEDIUM)
        )
        timeTextView.text = ViewUtilsKt.formatDateTime(selectedDate, requireContext(), false)
    }
}
