/*
 * Shows a dialog listing releasable blood orders in up to three sections, lets the user pick how
 * many of each to release, and submits the picks to a release service. The orders come from the
 * fragment arguments. They are sorted, then split into section lists keyed by localized title, and
 * both maps are handed to the list adapter. The adapter reports picks back through
 * incrementRelease and decrementRelease, which keep the per-order counts and the button state in
 * step. On submit the UI is locked and ReleaseResponseCallback picks success, per-order errors or
 * failure; every path ends in finishRelease, which dismisses the dialog.
 */
package com.brivitra.clinical.mar.releasingblood

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.clinical.components.dialogs.NavigationAwareDialog
import com.brivitra.clinical.mar.MarIds
import com.brivitra.clinical.mar.MarLayouts
import com.brivitra.clinical.mar.MarStrings
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsHost
import com.brivitra.clinical.mar.medlist.MedListFragment
import com.brivitra.clinical.mar.services.ReleaseBloodOrders
import com.brivitra.communication.Command
import com.brivitra.communication.ServiceCallback
import com.brivitra.haiku.android.infrastructure.HaikuApplication

class ReleasingBloodDialogFragment : NavigationAwareDialog<PendingAdminsHost>() {

    private lateinit var prepareSectionTitle: String
    private lateinit var transfuseSectionTitle: String
    private lateinit var inactiveSectionTitle: String
    private lateinit var bloodOrders: ArrayList<ReleasableBloodOrder>

    private var rootView: View? = null
    private var releaseCount = 0
    private var prepareSelectedCount = 0
    private var confirmDialog: AlertDialog? = null

    /**
     * Maps an order ID to the number of units chosen for it; this map is what submitRelease sends.
     */
    private val ordersToRelease = HashMap<String, Int>()
    /**
     * Maps a section title to its orders in sorted order; only sections with at least one order
     * get an entry.
     */
    private val orderTypeBreakdown = HashMap<String, ArrayList<ReleasableBloodOrder>>()
    /**
     * Maps a section title to its position in the list, numbered from 0 with no gaps across the
     * sections that exist.
     */
    private val sectionPositions = HashMap<String, Int>()

    private fun splitOrdersIntoSections() {
        var orderIndex = 0

        val inactiveOrders = ArrayList<ReleasableBloodOrder>()
        val transfuseOrders = ArrayList<ReleasableBloodOrder>()
        val prepareOrders = ArrayList<ReleasableBloodOrder>()

        // A non-empty inactive reason wins over the transfuse flag, so an inactive transfuse order
        // lands only in the inactive section.
        for (order in bloodOrders) {
            when {
                !order.inactiveReason.isNullOrEmpty() -> inactiveOrders.add(order)
                order.isTransfuse -> transfuseOrders.add(order)
                else -> prepareOrders.add(order)
            }
        }

        // Positions follow the order prepare, transfuse, inactive and skip empty sections: with no
        // prepare orders, transfuse gets 0 and inactive gets 1.
        if (prepareOrders.size > 0) {
            orderTypeBreakdown[prepareSectionTitle] = prepareOrders
            sectionPositions[prepareSectionTitle] = orderIndex++
        }
        if (transfuseOrders.size > 0) {
            orderTypeBreakdown[transfuseSectionTitle] = transfuseOrders
            sectionPositions[transfuseSectionTitle] = orderIndex++
        }
        if (inactiveOrders.size > 0) {
            orderTypeBreakdown[inactiveSectionTitle] = inactiveOrders
            sectionPositions[inactiveSectionTitle] = orderIndex
        }
    }

    private fun hideProgressOverlay() {
        rootView?.findViewById<FrameLayout>(MarIds.progress_overlay)?.apply {
            visibility = View.GONE
        }
    }

    private fun dismissWithoutRelease() {
        finishRelease(false)
    }

    private fun submitRelease() {

        // Disabling the button first keeps a second tap from sending the same release twice while
        // the request is running.
        rootView?.findViewById<Button>(MarIds.release_button)?.apply {
            isEnabled = false
        }
        showProgressOverlay()
        // Giving the content any click listener makes it clickable, so taps on it are taken and do
        // nothing.
        rootView?.findViewById<LinearLayout>(MarIds.dialog_content)?.apply {
            setOnClickListener(NoOpClickListener)
        }

        val epicConnection = epicConnection
        val session = fragmentHost.session
        ReleaseBloodOrders.INSTANCE.releaseBloodOrders(this, epicConnection, session.encounter.dat, session.patient.id, ordersToRelease, ReleaseResponseCallback())
    }
    
    /**
     * Scans the whole list without stopping early and returns true if any order has the given ID.
     */
    private fun containsOrderId(orders:ArrayList<ReleasableBloodOrder>, id:String):Boolean {
        var found = false
        for(order in orders) {
            if(order.orderID.equals(id))
                found = true
        }
        return found
    }
    
    /**
     * Returns the empty string when no order has the ID or when the matching order has no name.
     */
    private fun findOrderName(orderId: String): String {
        for (order in bloodOrders) {
            if (order.orderID == orderId) {
                return order.orderName ?: ""
            }
        }
        return ""
    }

    private fun updateReleaseButton() {
        rootView?.findViewById<Button>(MarIds.release_button)?.apply {
            // The label is formatted with the running total, and the button is enabled only while
            // at least one unit is picked, e.g. 2 gives an enabled button.
            text = getString(MarStrings.release_button_text, releaseCount)
            isEnabled = releaseCount != 0
        }
    }
    
    private fun showProgressOverlay() {
        val overlay = rootView?.findViewById<LinearLayout>(MarIds.dialog_content)
        // Sizes the overlay to the content's current height, so the content view must exist and
        // already be laid out.
        val overlayParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, overlay?.height!!)
        rootView?.findViewById<FrameLayout>(MarIds.progress_overlay)?.apply {
            visibility = View.VISIBLE
            bringToFront()
            layoutParams = overlayParams
        }
    }
    
    /**
     * For each non-transfuse order, lowers prepareSelectedCount once for every error ID found as a
     * substring of its orderID.
     */
    private fun decrementCountForErrors(orderId: ArrayList<String>) {
        for(order in bloodOrders) {
            if(!order.isTransfuse) {
                for(id in orderId) {
                    if(order.orderID.contains(id)) {
                        prepareSelectedCount--
                    }
                }
            }
        }
    }
    
    fun showResultDialog(title: String, message: String, isSuccess: Boolean = true) {
        // The dialog can't be cancelled, so OK is the only way out, and OK finishes as a success,
        // which reloads the MAR, unless the caller passes false because the whole command failed.
        val builder = AlertDialog.Builder(activity!!).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            setPositiveButton(MarStrings.ok) { _: DialogInterface, _: Int ->
                finishRelease(isSuccess)
            }
        }
        // Kept so that onDestroy can close it.
        confirmDialog = builder.show()
    }

    fun finishRelease(isSuccess:Boolean) {
        // Clears the per-order pick counts on the shared order objects before the dialog goes
        // away.
        for (order in bloodOrders)
            order.ordersToRelease = 0

        hideProgressOverlay()
        if(isSuccess) {
            // Requires this dialog to be shown as a child of a MedListFragment, or the cast
            // throws.
            val parent : MedListFragment = parentFragment as MedListFragment
            parent.reloadMar(isSuccess)
        }

        dismiss()
    }

    fun showErrors(errors: ArrayList<String>, ordersWithErrors: ArrayList<String>) {
        decrementCountForErrors(ordersWithErrors)
        var message = getString(MarStrings.specific_order_errors)
        // errors and ordersWithErrors are paired by index. For two errors the message is the
        // header, then "A: e1", a blank line and "B: e2", with no trailing separator.
        for(j in errors.indices) {
            val orderName = findOrderName(ordersWithErrors[j])
            message += orderName + ": " + errors[j] + (if(j == errors.size-1) "" else "\n\n")
        }
        val orderReleaseFailHeading = getString(MarStrings.release_unsuccessful_dialog_title)
        showResultDialog(orderReleaseFailHeading, message)
    }

    fun decrementRelease(orderId: String) {
        // A missing key counts as 0, so the first pick of an order stores 1.
        val currentOrderReleaseCount = ordersToRelease[orderId] ?: 0
        ordersToRelease[orderId] = currentOrderReleaseCount - 1
        --releaseCount
        // prepareSelectedCount only tracks orders in the prepare section, and that section only
        // exists if some order was placed there.
        if(orderTypeBreakdown.containsKey(prepareSectionTitle) && containsOrderId(orderTypeBreakdown[prepareSectionTitle]!!, orderId))
            --prepareSelectedCount
        updateReleaseButton()
    }
    
    fun incrementRelease(orderId: String) {
        val currentOrderReleaseCount = ordersToRelease[orderId] ?: 0
        ordersToRelease[orderId] = currentOrderReleaseCount + 1
        ++releaseCount
        if(orderTypeBreakdown.containsKey(prepareSectionTitle) && containsOrderId(orderTypeBreakdown[prepareSectionTitle]!!, orderId))
            ++prepareSelectedCount
        updateReleaseButton()
    }
            
    private class ReleaseResponseCallback():ServiceCallback<ReleaseBloodOrders.Request, ReleaseBloodOrders.Response, ReleasingBloodDialogFragment>(){
        override fun didFinish(
                fragment: ReleasingBloodDialogFragment?,
                command: Command<ReleaseBloodOrders.Request, ReleaseBloodOrders.Response>?) {

            // Nothing happens when the fragment is null.
            fragment?.apply {
                // A command-level error resets the prepare count, shows the generic failure dialog
                // and then ends without reloading.
                if (command?.error != null){
                    prepareSelectedCount = 0
                    val orderReleaseFailHeading = getString(MarStrings.release_unsuccessful_dialog_title)
                    val orderReleaseFailMessage = getString(MarStrings.unsuccessful_release_message)
                    fragment.showResultDialog(orderReleaseFailHeading, orderReleaseFailMessage, false)
                } else if (command?.response?.errorMessages?.size == 0){
                    fragment.finishRelease(true)
                } else {
                    // Otherwise each failing order is reported by name through showErrors.
                    fragment.showErrors(command!!.response.errorMessages!!, command.response.ordersWithErrors!!)
                }
            }
            
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The titles must be loaded before splitOrdersIntoSections, because its maps use them as
        // keys.
        prepareSectionTitle = getString(MarStrings.prepare_section_title)
        transfuseSectionTitle = getString(MarStrings.transfuse_section_title)
        inactiveSectionTitle = getString(MarStrings.inactive_section_title)
        
        // The arguments must hold a serializable list under BLOOD_ORDERS_KEY.
        bloodOrders = arguments?.getSerializable(BLOOD_ORDERS_KEY) as ArrayList<ReleasableBloodOrder>
        if(bloodOrders.size > 0)
            // Sorting before the split means each section keeps the comparator's order.
            bloodOrders = ArrayList(bloodOrders.sortedWith(TimeOrderedComparator(TransfuseFirstComparator())))

        splitOrdersIntoSections()

        rootView = inflater.inflate(MarLayouts.release_blood_dialog, container, false)

        dialog?.apply {
            setOnKeyListener { _, keyCode: Int, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    dismissWithoutRelease()
                    true
                } else {
                    false
                }
            }
            // Outside touches don't close the dialog, so every exit goes through the buttons, the
            // back key or finishRelease.
            setCanceledOnTouchOutside(false)
        }

        updateReleaseButton()

        rootView?.findViewById<Button>(MarIds.release_button)?.apply {
            setOnClickListener {submitRelease()
            }
            // The release button is shown only when a transfuse section exists.
            visibility = if (sectionPositions.containsKey(transfuseSectionTitle)) View.VISIBLE else View.GONE
        }

        rootView?.findViewById<Button>(MarIds.cancel_button)?.apply {
            setOnClickListener {dismissWithoutRelease()
            }
        }

        rootView?.findViewById<RecyclerView>(MarIds.blood_orders_list)?.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
            // The adapter gets both section maps and this fragment, through which it reports
            // picks.
            adapter = ReleaseBloodRecyclerViewAdapter(orderTypeBreakdown, sectionPositions, (activity?.applicationContext as HaikuApplication).epicLocalizer, this@ReleasingBloodDialogFragment)
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // A result dialog that is still showing is closed along with the fragment.
        confirmDialog?.dismiss()
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }

    private class TransfuseFirstComparator : Comparator<ReleasableBloodOrder> {
        /**
         * Boolean false sorts before true, so non-transfuse orders come first in ascending order.
         */
        override fun compare(order0: ReleasableBloodOrder?, order1: ReleasableBloodOrder?): Int {
            return compareValues(order0?.isTransfuse, order1?.isTransfuse)
        }
    }

    private class TimeOrderedComparator (val transfuseFirst: TransfuseFirstComparator): Comparator<ReleasableBloodOrder> {
        override fun compare(order0: ReleasableBloodOrder?, order1: ReleasableBloodOrder?): Int {
            val transfuseFirstValue = transfuseFirst.compare(order0, order1)
            return if(transfuseFirstValue == 0)
                // Ties on the transfuse flag are broken by timeOrdered in descending order,
                // because the arguments are swapped.
                compareValues(order1?.timeOrdered, order0?.timeOrdered)
            else
                transfuseFirstValue
        }
    }

    companion object {
        val TAG = ReleasingBloodDialogFragment::class.java.name
        /**
         * Argument key under which the caller stores the ArrayList of ReleasableBloodOrder.
         */
        const val BLOOD_ORDERS_KEY = "BLOOD_ORDERS"
    }
}
