/*
 * Shows a single-choice list of acknowledgement reasons and reports each toggled reason to a
 * ReasonListener that is located on attach and dropped on detach. The reasons must be set before
 * the dialog is created, and any reason already marked selected starts out checked.
 */
package com.brivitra.clinical.bpa.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ListView
import app.bpa.BpaStrings
import com.brivitra.clinical.bpa.services.AcknowledgementReason
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment
import com.brivitra.haiku.android.text.ActivityServiceLocator

class AcknowledgementReasonDialog :
    BaseDialogFragment<Any?>(),
    DialogInterface.OnClickListener {
    /**
     * This is the same list the dialog rows are built from, so a row position indexes straight
     * into it.
     */
    private var acknowledgementReasons: List<AcknowledgementReason>? = null
    private var listener: ReasonListener? = null

    fun setAcknowledgementReasons(acknowledgementReasons: List<AcknowledgementReason>) {
        this.acknowledgementReasons = acknowledgementReasons
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = ActivityServiceLocator.locate(
            this,
            ReasonListener::class.java,
            false
        )
    }

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        val alertDialog = dialogInterface as? AlertDialog
        val reasons = acknowledgementReasons
        if (reasons != null) {
            // i is the tapped row. It matches the list index because onCreateDialog builds the
            // items in list order.
            val reason = reasons[i]
            if (reason != null) {
                // This toggles the flag, so tapping the reason that is already selected deselects
                // it and reports that change too.
                reason.selected = !reason.selected
                if (listener != null) {
                    listener!!.onReasonSelected(reason)
                }
                // Selecting a reason closes the dialog. Deselecting keeps it open and passes -1 to
                // setItemChecked.
                if (reason.selected) {
                    dialogInterface?.dismiss()
                } else if (alertDialog != null) {
                    val view: ListView? = alertDialog.listView
                    view?.setItemChecked(-1, true)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val reasons = acknowledgementReasons
            ?: throw IllegalStateException("Acknowledgement reasons must be set before presenting fragment")
        val items =
            reasons.map { it.displayText }
                .toTypedArray()
        // indexOfFirst gives -1 when nothing is selected, and setSingleChoiceItems treats that as
        // no initial check. For example, reasons [A, B, C] with B selected gives index 1.
        val index = reasons.indexOfFirst { it.selected }
        return AlertDialog.Builder(context)
            .setTitle(BpaStrings.acknowledgement_reason_title)
            .setSingleChoiceItems(items, index, this)
            .create()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface ReasonListener {
        fun onReasonSelected(reason: AcknowledgementReason)
    }
}
