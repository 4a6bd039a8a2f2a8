/*
 * Binds an administration detail whose value is a Record to a row that shows the record's display
 * name, an optional cosign note, a requirement icon and an enabled-state arrow. bind stores the
 * detail before calling super.bind, because setRequirement does nothing until a detail is stored.
 * onRecordChanged is how a newly chosen record arrives: it forwards the record to changeListener,
 * then refreshes the text, note and icon. setSelected on an enabled row asks the listener to start
 * a search through onUpdate. Both paths require changeListener to be a RecordCallback.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brivitra.clinical.components.callbacks.RecordCallback
import com.brivitra.clinical.components.callbacks.ValueCallback
import com.brivitra.clinical.mar.AdminIconIds
import com.brivitra.clinical.mar.MarIds
import com.brivitra.clinical.mar.MarStrings
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetailWithSettings
import com.brivitra.clinical.model.DataRequirement
import com.brivitra.clinical.model.mar.AdminFieldType
import com.brivitra.core.Record

class DocumentFieldViewHolder(rowView: View) : BaseAdminFieldView<AdminDetailWithSettings>(rowView) {

    private val requirementIcon: ImageView = rowView.findViewById<ImageView>(MarIds.requirementIcon)!!
    private val valueTextView: TextView = rowView.findViewById<TextView>(MarIds.valueTextView)!!
    private val descriptionTextView: TextView = rowView.findViewById<TextView>(MarIds.descriptionTextView)!!
    private val rightIcon: ImageView = rowView.findViewById<ImageView>(MarIds.rightIcon)!!
    /**
     * Null until the first bind, so the detail-dependent steps below skip their work until then.
     */
    private var adminDetail : AdminDetailWithSettings? = null

    private fun displayNameOf(record: Record?): String {
        return record?.displayName ?: ""
    }

    private fun updateDescription(adminDetail: AdminDetailWithSettings) {
        val context = descriptionTextView.context
        descriptionTextView.text = when (adminDetail.fieldType) {
            AdminFieldType.DocumentForAnother -> {
                // For example, DocumentForAnother with a record set and
                // documentForAnotherTriggersCosign true shows the cosign note. With no record, or
                // with that setting off, the note is empty.
                if (adminDetail.recordProperty == null ||
                        !adminDetail.patientSettings.documentForAnotherTriggersCosign
                ) {
                    ""
                } else {
                    context.getString(MarStrings.cosignNote)
                }
            }
            else -> ""
        }

        // An empty note is hidden rather than left as a blank line.
        descriptionTextView.visibility = if (TextUtils.isEmpty(descriptionTextView.text)) View.GONE else View.VISIBLE
    }

    override fun reset() {
        valueTextView.text = ""
    }

    override fun setRequirement(requirement: DataRequirement?) {
        super.setRequirement(requirement)

        val adminDetail = adminDetail?: return

        // The icon is shown only for a missing value, so a filled field hides it whatever the
        // requirement is.
        if (adminDetail.admin.isValueMissing(adminDetail.fieldType)) {
            when (requirement) {
                DataRequirement.Recommended -> {
                    requirementIcon.setImageResource(AdminIconIds.recommendedIcon)
                    requirementIcon.visibility = View.VISIBLE
                }
                DataRequirement.Required -> {
                    requirementIcon.setImageResource(AdminIconIds.requiredIcon)
                    requirementIcon.visibility = View.VISIBLE
                }
                else -> requirementIcon.visibility = View.GONE
            }
        } else {
            requirementIcon.visibility = View.GONE
        }
    }

    override fun bind(adminDetail: AdminDetailWithSettings, changeListener: ValueCallback<*>?) {
        // Must come before super.bind so that any setRequirement call made while binding can see
        // the detail.
        this.adminDetail = adminDetail
        super.bind(adminDetail, changeListener)
        valueTextView.text = displayNameOf(adminDetail.recordProperty)
        updateDescription(adminDetail)
    }

    /**
     * Tell the view holder that it should update its record to the one provided here and
     * notify the [changeListener].
     */
    fun onRecordChanged(user: Record?) {
        (changeListener as RecordCallback).accept(user)
        // Shows the passed record at once; the note and requirement below are recomputed from the
        // stored detail.
        valueTextView.text = displayNameOf(user)
        adminDetail?.let{
            updateDescription(it)
            setRequirement(it.requirement)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The arrow icon swaps between its enabled and disabled images to match the row's state.
        rightIcon.setImageResource(if (enabled) AdminIconIds.rightIconEnabled else AdminIconIds.rightIconDisabled)

    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        adminDetail?.apply{
            // Selecting a disabled row, or a row that has not been bound yet, does not trigger
            // onUpdate.
            if(selected && isEnabled) {
                (changeListener as RecordCallback).onUpdate(
                        AdminFieldType.getSearchContextForFieldType(fieldType))
            }
        }
    }
}
