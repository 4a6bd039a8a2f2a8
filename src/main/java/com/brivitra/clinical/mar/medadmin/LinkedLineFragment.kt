/*
 * Shows and edits the line, port and comment link of one medication administration, which is
 * located from an order id and an administration time passed in the arguments. onViewCreated
 * resolves the Admin through findAdmin and keeps its ldaLink. In read mode it lays out title and
 * value rows; in edit mode it builds a line picker, a port picker and a comment box. The three
 * listeners write every choice straight into ldaLink, and choosing a different line clears the
 * port. Callers build the arguments with newInstance before the fragment is shown.
 */
package com.brivitra.clinical.mar.medadmin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.brivitra.clinical.components.MedHeaderView
import com.brivitra.clinical.components.callbacks.CategoryValueListener
import com.brivitra.clinical.components.callbacks.StringCallback
import com.brivitra.clinical.mar.MarIds
import com.brivitra.clinical.mar.MarIntegers
import com.brivitra.clinical.mar.MarLayouts
import com.brivitra.clinical.mar.MarStrings
import com.brivitra.clinical.mar.medadmin.adminDetails.CategoryAdminDetail
import com.brivitra.clinical.mar.medadmin.adminDetails.FreeTextAdminDetail
import com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps.CategoryValueAdminView
import com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps.TextAdminView
import com.brivitra.clinical.model.DataRequirement
import com.brivitra.clinical.model.IRoverContext
import com.brivitra.clinical.model.mar.Admin
import com.brivitra.clinical.model.mar.AdminFieldType
import com.brivitra.clinical.model.mar.AdminFieldType.Comment
import com.brivitra.clinical.model.mar.AdminFieldType.LinkedLine
import com.brivitra.clinical.model.mar.AdminFieldType.Port
import com.brivitra.clinical.model.mar.IMarHost
import com.brivitra.clinical.model.mar.LDALink
import com.brivitra.clinical.model.mar.LDALinkState
import com.brivitra.clinical.model.mar.LDALinkState.LineAndPortSelected
import com.brivitra.clinical.model.mar.LDALinkState.LineSelectedPortNotSelected
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler
import com.brivitra.haiku.android.text.KeyboardUtils
import com.brivitra.model.CategoryValue
import java.util.Date

/**
 * As a BackPressHandler it only hides the keyboard on back and never consumes the event.
 */
class LinkedLineFragment : BaseFragment<Any, IMarHost>(), BackPressHandler {
    private lateinit var header: MedHeaderView
    private lateinit var viewContainer: LinearLayout
    private lateinit var contentArea: ViewGroup

    /**
     * Stays null when no admin is found or the admin has no link; every listener then does nothing
     * through its safe calls.
     */
    private var ldaLink: LDALink? = null
    /**
     * portView is inflated by addEditableRows; portHolder is set only by createPortRow, so a null
     * holder means the port row is not bound yet.
     */
    private var portView: View? = null
    private var portHolder: CategoryValueAdminView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(MarLayouts.linkedLineFragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        header = view.findViewById<MedHeaderView>(MarIds.medHeader)!!
        viewContainer = view.findViewById<LinearLayout>(MarIds.adminDetailsList)!!
        contentArea = view.findViewById<ViewGroup>(MarIds.contentArea)!!

        val orderId = arguments?.getString(LINKED_ORDER_ARG, "") as String
        val adminTimeSerializable = arguments?.getSerializable(LINKED_ADMIN_TIME_ARG) as Date

        // If neither the cart nor the medication list holds this admin, the method returns before
        // the header is bound and no rows are built.
        val admin = findAdmin(orderId, adminTimeSerializable) ?: return

        ldaLink = admin.ldaLink

        val editMode = arguments?.getBoolean(LINKED_EDIT_MODE_ARG) as Boolean
        // Edit mode shows the placeholder when there are no lines to choose from, while read mode
        // only needs the link itself to exist.
        if (editMode) {
            val link = ldaLink
            if (link == null || link.lineList.getList().isEmpty()) {
                showPlaceholder(true)
            } else {
                addEditableRows()
            }
        } else {
            if (ldaLink == null) {
                showPlaceholder(false)
            } else {
                addFieldRows()
            }
        }

        header.bindAdministration(orderId, adminTimeSerializable, haikuActivity, fragmentHost.session)
    }

    private fun showPlaceholder(editMode: Boolean) {
        val inflater = LayoutInflater.from(hostActivity)
        // Clearing first keeps only one message; inflating with attachToRoot true returns
        // contentArea itself, so findViewById searches inside it.
        contentArea.removeAllViews()
        val placeholder = inflater.inflate(MarLayouts.emptyMessage, contentArea, true)
        val text: TextView = placeholder.findViewById<TextView>(MarIds.emptyMessageText)!!
        text.setText(if (editMode) MarStrings.linkedLineEmptyEditMessage else MarStrings.linkedLineEmptyMessage)
    }

    private fun addFieldRows() {
        val inflater = LayoutInflater.from(hostActivity)
        // Rows follow the order of getLDATypes; shouldShowField shows Comment only when the link
        // state is LineAndPortSelected or LineSelectedPortNotSelected.
        for (fieldType in AdminFieldType.getLDATypes()) {
            if (shouldShowField(fieldType)) {
                val item = inflater.inflate(MarLayouts.adminFieldRow, viewContainer, false)
                val title: TextView = item.findViewById<TextView>(MarIds.fieldTitle)!!
                title.setText(AdminFieldType.fieldTitleForFieldType(fieldType))

                val content: TextView = item.findViewById<TextView>(MarIds.fieldValue)!!
                // getFieldText gives the line name, port name or comment text, any of which may be
                // null; other field types get an empty string.
                content.setText(getFieldText(fieldType))
                viewContainer.addView(item)
            }
        }
    }

    private fun addEditableRows() {
        val inflater = LayoutInflater.from(hostActivity)

        // The arguments are read again and the admin is looked up again here, rather than reusing
        // the admin found in onViewCreated.
        val orderId = arguments?.getString(LINKED_ORDER_ARG, "") as String
        val adminTimeSerializable = arguments?.getSerializable(LINKED_ADMIN_TIME_ARG) as Date

        val admin = findAdmin(orderId, adminTimeSerializable)

        val medication = admin?.medication!!
        val isLdaLinkable = medication.isLdaLinkable
        // True only when the admin has an action and that action reports isGiven.
        val isAdministered = admin?.action?.isGiven() == true

        // The requirement is always computed for the LineNotSelected state, whatever state the
        // link is in now.
        val requirement = ldaLink
            ?.getDataRequirementForConfig(
                fragmentHost.session.patientSettings.linkedLineConfig,
                isLdaLinkable,
                isAdministered,
                LDALinkState.LineNotSelected
            )

        val lineAdminDetail = CategoryAdminDetail(
            null,
            null,
            LinkedLine,
            ldaLink?.line,
            ldaLink?.lineList?.getList(),
            requirement
        )

        // The row is inflated without attaching so it can be bound and tagged before addView puts
        // it first in the container.
        val linkedLineHolder = inflater.inflate(MarLayouts.categoryAdminRow, viewContainer, false)
        val linkedLineView = CategoryValueAdminView(linkedLineHolder)
        linkedLineView.bind(lineAdminDetail, lineListener)
        linkedLineHolder.tag = linkedLineView
        viewContainer.addView(linkedLineHolder)

        // The port row is always added between the line and comment rows, even when hidden, so
        // lineListener can later show it in place without re-adding it.
        portView = inflater.inflate(MarLayouts.categoryAdminRow, viewContainer, false)
        portView?.visibility = if (shouldShowField(Port)) View.VISIBLE else View.GONE

        // shouldShowField returns true for Port, so the port row is bound here at creation.
        if (shouldShowField(Port)) {
            createPortRow()
        }
        viewContainer.addView(portView)

        // The comment is optional (DataRequirement.None), and its length is capped by the
        // commentMaxLength integer resource.
        val commentText = ldaLink?.comment
        val commentView = inflater.inflate(MarLayouts.textAdminRow, viewContainer, false)
        val commentHolder = TextAdminView(commentView)
        val commentDetail = FreeTextAdminDetail(
            null,
            Comment,
            commentText,
            DataRequirement.None,
            resources.getInteger(MarIntegers.commentMaxLength)
        )
        commentHolder.bind(commentDetail, commentListener)
        commentHolder.setEnabled(true)
        commentView.tag = commentHolder
        viewContainer.addView(commentView)
    }

    /**
     * The cart's admin for the order is used only if its instantAdministered equals the requested
     * time. Example: if the cart holds the 08:00 admin and 10:00 is requested, the lookup falls
     * back to meds[orderId].admins[10:00].
     */
    private fun findAdmin(orderId: String, adminTimeSerializable: Date): Admin? {
        val session = fragmentHost.session
        var admin: Admin? = session.cart.admins[orderId]
        if (admin == null || admin.instantAdministered != adminTimeSerializable) {
            admin = fragmentHost.session.meds[orderId]?.admins?.get(adminTimeSerializable)
        }
        return admin
    }

    private fun getFieldText(adminFieldType: AdminFieldType): String? {
        return when (adminFieldType) {
            LinkedLine -> ldaLink?.lineName
            Port -> ldaLink?.portName
            Comment -> ldaLink?.comment
            else -> ""
        }
    }

    private fun shouldShowField(adminFieldType: AdminFieldType): Boolean {
        return when (adminFieldType) {
            LinkedLine, Port -> true
            // For Comment, a null link compares unequal to both states, so the comment row is
            // hidden.
            Comment -> ldaLink?.state == LineAndPortSelected || ldaLink?.state == LineSelectedPortNotSelected
            else -> false
        }
    }

    /**
     * Compares the new value with the current line before overwriting it, so reselecting the same
     * line keeps the chosen port.
     */
    private val lineListener = object : CategoryValueListener {
        override fun accept(value: CategoryValue?) {
            // A different (or cleared) line invalidates the selected port.
            if (value == null || value != ldaLink?.line) {
                portHolder?.reset()
                ldaLink?.port = null
            }
            ldaLink?.line = value

            if (shouldShowField(Port)) {
                // Binds the port row lazily if it was not bound when the screen was built.
                if (portHolder == null) {
                    createPortRow()
                }
                // Reloads the port choices from ldaLink.portList after the new line has been
                // stored.
                portHolder?.setItems(ldaLink?.portList?.getList())
                portView?.visibility = View.VISIBLE
            } else {
                portView?.visibility = View.GONE
            }
        }
    }

    private val portListener = object : CategoryValueListener {
        override fun accept(value: CategoryValue?) {
            ldaLink?.port = value
        }
    }

    private val commentListener = object : StringCallback {
        override fun accept(value: String?) {
            ldaLink?.comment = value
        }
    }

    private fun createPortRow() {
        // The port is always marked Required, independent of the linked-line config used for the
        // line row.
        val requirement = DataRequirement.Required

        val portAdminDetail = CategoryAdminDetail(
            null,
            null,
            Port,
            ldaLink?.port,
            ldaLink?.portList?.getList(),
            requirement
        )

        // portView must already be inflated by addEditableRows; the holder wraps that same view,
        // and the tag keeps it reachable from the view.
        portHolder = CategoryValueAdminView(portView)
        portHolder?.bind(portAdminDetail, portListener)
        portView?.tag = portHolder
    }

    /**
     * Paired with onResume: side navigation is disabled only while this fragment is resumed and is
     * turned back on when it pauses.
     */
    override fun onPause() {
        super.onPause()
        (hostActivity as IRoverContext).setSideNavigationEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        (hostActivity as IRoverContext).setSideNavigationEnabled(false)
    }

    /**
     * Hides hiddenMenuItem each time the options menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(MarIds.hiddenMenuItem)?.isVisible = false
    }

    override fun onBackPressed(): Boolean {
        view?.let { KeyboardUtils.hideKeyboard(hostActivity, it) }
        // Returning false lets normal back navigation continue after the keyboard is hidden.
        return false
    }

    companion object {
        /**
         * These keys are written by newInstance and read back in onViewCreated and
         * addEditableRows.
         */
        private const val LINKED_EDIT_MODE_ARG = "LdaLinkFragment.edit_mode"
        private const val LINKED_ORDER_ARG = "LdaLinkFragment.order_id"
        private const val LINKED_ADMIN_TIME_ARG = "LdaLinkFragment.admin_time"
        private val className = LinkedLineFragment::class.java.name

        @JvmStatic
        fun newInstance(editMode: Boolean, orderId: String, adminTime: Date): Bundle {
            val args = Bundle()
            args.putBoolean(LINKED_EDIT_MODE_ARG, editMode)
            args.putString(LINKED_ORDER_ARG, orderId)
            args.putSerializable(LINKED_ADMIN_TIME_ARG, adminTime)
            return args
        }

        @JvmStatic
        val classTag: String
            get() = className
    }
}
