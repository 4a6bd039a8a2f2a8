/*
 * Shows a searchable dialog for choosing the user recorded on a record-type administration field.
 * show() builds the argument bundle from an Admin: the current user is passed as the initial list
 * and selection, along with a title, the order ID and that user's record ID. The fragment reads
 * these values lazily and sends the order and existing-user IDs as context with every search
 * request. Picking a record, or the None button, passes the result (possibly null) to the parent
 * fragment's Callback and then dismisses the dialog.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.brivitra.clinical.mar.MarIds
import com.brivitra.clinical.mar.MarStrings
import com.brivitra.clinical.model.mar.Admin
import com.brivitra.clinical.model.mar.AdminFieldType
import com.brivitra.core.Record
import com.brivitra.haiku.android.infrastructure.command.SearchRecords
import com.brivitra.haiku.android.infrastructure.search.GoalViewHolder
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest

/**
 * A fragment for selecting a user in MAR.
 */
class MARUserSearchDialogFragment : GoalViewHolder<Record>() {
    private lateinit var callback: Callback

    /**
     * Read on first use from the bundle set by show(), so arguments must be in place before any
     * search is built; a missing key gives an empty string.
     */
    private val ordId: String by lazy { arguments!!.getString(ordIdKey, "") }

    private val existingEmpId: String by lazy { arguments!!.getString(empIdKey, "") }

    override fun getTitle(): String {
        // Falls back to an empty title when there are no arguments or no title key.
        return arguments?.getString(titleKey) ?: ""
    }

    override fun refreshSearch(searchTerm: String?) {
        super.refreshSearch(searchTerm)
    }

    override fun getHintText(): String {
        return context!!.getString(MarStrings.userSearchHint)
    }

    override fun getRecordType(): ProblemRequest {
        return ProblemRequest.MarUserSelection
    }

    override fun buildRequest(searchTerm: String?, versionId: Long): SearchRecords.Request{
        // Every request carries the order ID and the current user's record ID under these keys. An
        // admin with no user sends an empty ExistingEMP.
        val contextMap = hashMapOf("OrdID" to ordId, "ExistingEMP" to existingEmpId)
        return SearchRecords.Request(searchTerm, getRecordType(), versionId, contextMap)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The dialog must be shown from a fragment whose parent implements Callback, because this
        // cast runs on every attach.
        callback = parentFragment as Callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The None button appears only when the admin already has a user (to remove) and the base
        // class returned a view. The extra button is hidden and the clear button is relabelled to choose
        // no user.
        if(existingEmpId.isNotEmpty() && view != null){
            //show the button that selects no user
            view.findViewById<LinearLayout>(MarIds.buttonBar)!!.let{layout ->
                layout.visibility = View.VISIBLE
                layout.findViewById<Button>(MarIds.extraButton)!!.visibility = View.GONE
                layout.findViewById<Button>(MarIds.clearButton)!!.let{button ->
                    button.visibility = View.VISIBLE
                    button.text = context!!.getString(MarStrings.noneButton)
                    button.setOnClickListener{
                        // A null record means no user, and it takes the same path to the callback
                        // as a real pick.
                        onRecordSelected(null)
                    }
                }
            }
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        // The dialog closes whenever it is paused, so it never stays open after the screen goes to
        // the background.
        dismiss()
    }

    override fun onRecordSelected(record: Record?){
        super.onRecordSelected(record)
        // The callback runs before dismiss, while the fragment is still attached to its parent.
        callback.onUserSelected(record)
        dismiss()
    }

    /**
     * Cancelling reaches neither the Callback nor the base implementation, so the field keeps its
     * current value.
     */
    override fun onCancel(dialog: DialogInterface) {}

    interface Callback{
        fun onUserSelected(userRecord: Record?)
    }

    companion object Launcher {
        /** The class name is the base for the argument keys and the fragment tag */
        val className = MARUserSearchDialogFragment::class.java.name
        val titleKey = className + ".TITLE"
        val ordIdKey = className + ".ORD_ID"
        val empIdKey = className + ".EMP_ID"

        /**
         * SHOW
         *
         * Shows a MARUserSearchDialogFragment.
         */
        fun show(admin: Admin, fieldType: AdminFieldType, context: Context, fragmentManager: FragmentManager) {
            //verify this is a record-type field
            if (AdminDetailType.getAdminDetailType(fieldType) != AdminDetailType.Record) return

            // The field's current value, or null when none is set.
            val user = admin.getProperty(fieldType) as Record?
            val records = if (user == null) emptyList() else listOf(user)
            // The current user, if any, is both the only initial record and the selected one; the
            // boolean flags pass straight through to createArguments.
            val args = GoalViewHolder.createArguments(ArrayList(records), false, true, false, true, user, true, true)

            val titleText = context.getString(AdminFieldType.fieldTitleForFieldType(fieldType))
            args.putString(titleKey, titleText)
            args.putString(ordIdKey, admin.orderID)
            // An empty string when there is no user, which matches the default existingEmpId reads
            // back.
            args.putString(empIdKey, user?.recordID ?: "")

            val dialog = MARUserSearchDialogFragment()
            dialog.arguments = args
            dialog.show(fragmentManager, className)
        }
    }
}
