/*
 * Shows a date-only picker for one date entry found through the host's findEntry, and writes the
 * picked date back to that entry on OK. Both OK and Cancel notify the optional listener, so
 * callers can refresh after either choice.
 */
package com.brivitra.clinical.mar.medadmin

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.DatePicker
import com.brivitra.clinical.components.dialogs.NavigationAwareDialog
import com.brivitra.clinical.mar.MarLayouts
import com.brivitra.clinical.mar.MarStrings
import com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment
import com.brivitra.clinical.mar.dataentry.DateDataEntry
import com.brivitra.util.DateUtils2
import java.util.Calendar
import java.util.Date

class CommentDateTimePickerDialogFragment : NavigationAwareDialog<DataEntryCommentDialogFragment.DataEntryHost>() {
    private lateinit var item: DateDataEntry
    private lateinit var datePicker: DatePicker
    var listener: DialogCloseListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The entry for the item ID must be a DateDataEntry; any other type makes the cast
        // throw.
        item = fragmentHost.findEntry(arguments?.getString(ARGUMENT_ITEMID)) as DateDataEntry
        val calendar = Calendar.getInstance()
        DateUtils2.clearTimeOfDay(calendar)
        // The picker starts on the entry's date, or today when the entry has none; only year,
        // month and day are passed to it.
        calendar.time = item.date ?: Date()

        datePicker = LayoutInflater.from(requireActivity()).inflate(MarLayouts.date_picker, null, false) as DatePicker

        datePicker.updateDate(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        return AlertDialog.Builder(requireActivity())
            .setView(datePicker).setTitle("")
            .setPositiveButton(MarStrings.dialog_ok, DialogInterface.OnClickListener { _, _ ->
                datePicker.clearFocus()
                val date = Calendar.getInstance()
                // Calendar.set(year, month, day) keeps the current time of day, so picking 5 March
                // at 14:30 stores 5 March 14:30; DatePicker and Calendar both count months from
                // zero.
                date.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)

                item.date = date.time
                // Notified after the item is updated, so the listener sees the new date.
                listener?.onDialogClosed()
            })
            .setNegativeButton(MarStrings.dialog_cancel, DialogInterface.OnClickListener { _, _ ->
                listener?.onDialogClosed()
            })
            .create()
    }

    companion object {
        private const val ARGUMENT_ITEMID = "com.brivitra.clinical.mar.dataentry.DataEntryDateTimePickerDialogFragment.itemid"

        fun newInstance(itemId: String?): CommentDateTimePickerDialogFragment {
            val args = Bundle()
            // The item ID travels in the arguments so onCreateDialog can look the entry up again.
            args.putString(ARGUMENT_ITEMID, itemId)
            val fragment = CommentDateTimePickerDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    interface DialogCloseListener {
        fun onDialogClosed()
    }
}
