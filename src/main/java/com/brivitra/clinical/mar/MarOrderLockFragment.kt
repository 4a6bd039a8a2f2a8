/*
 * Acquires order locks for a set of MAR admins from a headless child fragment and hands a pass or
 * fail result to the parent fragment. show and remove find the worker by its class-name tag in the
 * parent's child fragment manager, so a parent holds at most one worker. The arguments bundle
 * carries the session and admins into onCreate, and onAttach binds the parent as owner. onResume
 * builds the lock list and sends the request, and the annotated handler reports the outcome.
 * onPause then removes the worker itself.
 */
package com.brivitra.clinical.mar

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brivitra.clinical.components.interfaces.InterruptionRecoveryStepOwner
import com.brivitra.clinical.components.callbacks.SessionTypeProvider
import com.brivitra.clinical.model.RoverSessionType
import com.brivitra.clinical.model.mar.Admin
import com.brivitra.clinical.model.mar.LinkedOrderType
import com.brivitra.clinical.model.mar.MARSession
import com.brivitra.clinical.model.mar.Medication
import com.brivitra.clinical.model.mar.OrderUpdateInfo
import com.brivitra.communication.Command
import com.brivitra.communication.ServiceName
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer
import java.util.ArrayList
import java.util.HashMap

/**
 * A worker fragment without a user interface that acquires the order locks for the admins of a
 * MAR session.
 *
 * Consumers call the static [show] method, which adds a worker instance of this fragment as a
 * child fragment to the fragment that calls it. When resumed, the worker requests the locks for
 * the passed-in admins and reports the result to its parent via the
 * [InterruptionRecoveryStepOwner.onSessionChanged] callback method. The worker is removed again
 * with the static [remove] method.
 */
class MarOrderLockFragment : BaseFragment<Any, FragmentContainer<Any, Any>>(),
    SessionTypeProvider {

    /**
     * Set from the arguments in onCreate; reading it earlier, for example through getSessionType,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var session: MARSession
    /**
     * Bound in onAttach, which runs before onCreate and onResume, so the handler and
     * acquireOrderLocks can always reach it.
     */
    private lateinit var owner: InterruptionRecoveryStepOwner
    /**
     * An empty list makes acquireOrderLocks report failure without sending a request.
     */
    private lateinit var admins: ArrayList<Admin>
    /**
     * Nullable, and clearCache uses a safe call, so clearing does nothing while it is null.
     */
    private var cache: HashMap<*, *>? = null

    /**
     * Static methods for adding or removing the lock fragment.
     */
    companion object {
        /**
         * Creation (static)
         */
        @JvmStatic
        fun show(parentFragment: Fragment, session: MARSession, admins: ArrayList<Admin>?) {
            // this essentially implements Single Instance for the lock frag
            if (parentFragment.childFragmentManager.findFragmentByTag(MarOrderLockFragment::class.java.name) as MarOrderLockFragment? == null) {
                // Only reached when no fragment carries this tag, so repeated show calls while a
                // worker is attached add nothing.
                val fragment = MarOrderLockFragment.newInstance(session, admins)
                val trans = parentFragment.childFragmentManager.beginTransaction()
                // The worker is added with no container because it has no view; the class-name tag
                // is the same key that show and remove look up.
                trans.add(fragment, MarOrderLockFragment::class.java.name)
                trans.commit()
            }
        }

        /**
         * Values go through arguments rather than fields so that they survive fragment recreation;
         * the keys must match the ones read in onCreate.
         */
        private fun newInstance(session: MARSession, admins: ArrayList<Admin>?): MarOrderLockFragment {
            val args = Bundle()
            args.putSerializable("SESSION_ARGS_KEY", session)
            args.putSerializable("ADMINS_ARGS_KEY", admins)
            val frag = MarOrderLockFragment()
            frag.arguments = args
            return frag
        }

        @JvmStatic
        fun remove(parentFragment: Fragment) {
            // The same tag as show; a null result means there is no worker and nothing to remove.
            val lockFragment = parentFragment.childFragmentManager
                .findFragmentByTag(MarOrderLockFragment::class.java.name) as MarOrderLockFragment?
            if (lockFragment != null) {
                val trans = parentFragment.childFragmentManager.beginTransaction()
                trans.remove(lockFragment)
                trans.commit()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        // A parent that does not implement the owner interface fails here at attach time, before
        // any request can be sent.
        if (parentFragment is InterruptionRecoveryStepOwner) {
            this.owner = parentFragment
        } else {
            throw IllegalStateException(MarOrderLockFragment::class.java.name + "'s " +
                    "parent fragment must be a " + InterruptionRecoveryStepOwner::class.java.name)
        }
    }

    /**
     * MARSession Type Provider impl
     */

    override fun getSessionType(): RoverSessionType {
        return session.sessionType
    }

    /**
     * Fragment Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args == null) {
            throw IllegalStateException("Arguments must be passed into " +
                    MarOrderLockFragment::class.java.name)
        } else {
            session = args.getSerializable("SESSION_ARGS_KEY") as MARSession
            // The cast is unchecked because of erasure; the list's element type is not verified
            // here.
            admins = args.getSerializable("ADMINS_ARGS_KEY") as ArrayList<Admin>? ?: ArrayList()
        }
    }

    override fun onResume() {
        super.onResume()
        // A request is sent on every resume. Because onPause removes the worker, a new show is
        // needed for another attempt.
        acquireOrderLocks()
    }

    override fun onPause() {
        super.onPause()
        detachWorkerFragment()
    }

    /**
     * UI display (nonfunctional)
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Returning null keeps the fragment headless.
        return null
    }

    /**
     * Clears the cache.
     */
    fun clearCache () {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Called in [onResume] when this worker fragment object can make a request. Attempts to
     * acquire locks for the orders of the admins and their linked orders.
     */
    private fun acquireOrderLocks() {
        // nothing to lock, report failure to the owner
        if (admins.isEmpty()) {
            // With no admins to lock, the owner gets false immediately and no command is created.
            owner.onSessionChanged(this, false)
            return
        }
        // if linked orders, need them too
        val orderInfos = ArrayList<OrderUpdateInfo>()
        // Example: an admin on order A whose medication is Or-linked to A, B and C, with
        // linkedOrderID D, adds A (with instantAdministered), then B, C and D.
        for (admin in admins) {
            val med: Medication = admin.medication
            orderInfos.add(
                OrderUpdateInfo(admin.orderID,
                med.lastUpdate,
                med.lastVerifyTime,
                admin.instantAdministered)
            )
            if (med.linkedOrderType == LinkedOrderType.Or) {
                for (linkedMed in med.getOrLinkedMeds(session)) {
                    // The admin's own order was already added above, so it is skipped among its
                    // Or-linked siblings.
                    if (!TextUtils.equals(admin.orderID, linkedMed.orderID)) {
                        orderInfos.add(OrderUpdateInfo(linkedMed.orderID, linkedMed.lastUpdate,
                            linkedMed.lastVerifyTime))
                    }
                }
            }
            if (!TextUtils.isEmpty(admin.linkedOrderID)) {
                // The linked order may be missing from session.meds. In that case the info still
                // goes in with null update and verify times.
                val linkedMed = session.meds[admin.linkedOrderID]
                orderInfos.add(OrderUpdateInfo(
                    admin.linkedOrderID,
                    linkedMed?.lastUpdate,
                    linkedMed?.lastVerifyTime)
                )
            }
        }
        // This service name must match the @ServiceName on handleAcquireLocksResponse so that the
        // response reaches it.
        val command = epicConnection.createCommand(
            "Epic.Mobile.MAR.AcquireOrderLocks",
            AcquireOrderLocks.Request().apply {  orders = orderInfos },
            AcquireOrderLocks.Response::class.java
        )
        command.beginExecuteWithEvents(this)
    }

    /**
     * Result handler for the acquire locks request. Tells the owner whether the locks were
     * acquired.
     */
    @ServiceName(name = "Epic.Mobile.MAR.AcquireOrderLocks")
    private fun handleAcquireLocksResponse(command: Command<AcquireOrderLocks.Request,
            AcquireOrderLocks.Response>) {
        // The response is read only when the command has no error, and any error counts as
        // failure.
        val success = !command.hasError() && command.response.success
        owner.onSessionChanged(this, success)
    }

    /**
     * Removes and detaches this worker fragment from its parent's fragment manager.
     */
    private fun detachWorkerFragment () {
        // For a child fragment this is the parent's child fragment manager, the same one that show
        // added it to.
        val trans = parentFragmentManager.beginTransaction()
        trans.remove(this)
        trans.detach(this)
        trans.commit()
    }
}
