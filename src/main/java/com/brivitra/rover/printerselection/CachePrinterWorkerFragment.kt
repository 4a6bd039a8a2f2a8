/*
 * Runs one CachePrinter service request for a printer ID from a fragment with no view, then
 * reports success or failure through a Callback. A caller adds it with startForFragment or
 * startForActivity, which tag it by class name so only one instance sits in a given fragment
 * manager. On attach it picks the parent fragment or else the activity as the callback, and
 * onCreate reads the printer ID from its arguments. onResume sends the request and onPause removes
 * the fragment. The listener's didFinish turns the command's error state into the matching
 * callback.
 */
package com.brivitra.rover.printerselection

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brivitra.communication.Command
import com.brivitra.communication.ConnectionOption
import com.brivitra.communication.ServiceCallback
import com.brivitra.haiku.android.HaikuActivity
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer

class CachePrinterWorkerFragment : BaseFragment<Any, FragmentContainer<Any, Any>>() {
    //region members
    private lateinit var printerId: String
    private lateinit var callback: Callback
    //endregion

    //region methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Returning null keeps the fragment without a view; it only carries the request.
        return null
    }

    private fun requestCachePrinter(): Unit
    {
        var request = CachePrinter.Request(printerId)

        // The response is typed as CachePrinter.Response, matching the command type that didFinish
        // receives.
        var command = getEpicConnection().createCommand("Epic.Mobile.Printing.CachePrinter",
                                                         request,
                                                         CachePrinter.Response::class.java)

        command.setOptions(ConnectionOption.SuppressConnectionErrors)
        command.beginExecute(this, CachePrinterListener())
    }

    override fun onAttach(activity: Activity): Unit
    {
        super.onAttach(activity)
        // A parent fragment implementing Callback wins over the activity. If neither implements
        // it, attaching fails with IllegalStateException, because callback is lateinit and would
        // otherwise fail later in didFinish.
        var parent = getParentFragment()
        if (parent != null && parent is Callback)
        {
            // If we have a parent fragment, we'll send callbacks to that.
            this.callback = parent
        }
        else if (activity is Callback)
        {
            // Let's see if the activity itself wants to handle the callbacks.
            this.callback = activity
        }
        else
        {
            throw IllegalStateException(CachePrinterWorkerFragment::class.java.getName() +
                                        " must be placed in an activity that implements  " +
                                        Callback::class.java.getName())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?): Unit
    {
        super.onCreate(savedInstanceState)

        val args = getArguments()
        // Arguments are required; createInstance always sets them, so this only throws when the
        // fragment is created some other way.
        if (args == null)
        {
            throw NullPointerException(CachePrinterWorkerFragment::class.java.getName() + " must not be null  " +
                                       Callback::class.java.getName())
        }

        // A missing ID becomes an empty string rather than null.
        this.printerId = args.getString(PRINTER_ID_ARGS_KEY, "")
    }

    override fun onPause(): Unit
    {
        super.onPause()
        // Leaving the resumed state removes the worker, so an added instance sends its request on
        // its first resume only.
        detachWorkerFragment()
    }

    override fun onResume(): Unit
    {
        super.onResume()
        requestCachePrinter()
    }

    private fun detachWorkerFragment(): Unit
    {
        // The !! throws if the fragment is no longer attached to a manager.
        var fm = getFragmentManager()!!
        fm.beginTransaction().remove(this).detach(this).commit()
    }
    //endregion

    //region subclasses
    interface Callback {
        fun onCachePrinterSuccess(): Unit
        fun onCachePrinterError(): Unit
    }
    // Custom ServiceCallback that tells us when the CachePrinter service request has been completed.
    private class CachePrinterListener: ServiceCallback<CachePrinter.Request, CachePrinter.Response, CachePrinterWorkerFragment>()
    {
        override fun didFinish(
                owner: CachePrinterWorkerFragment,
                command: Command<CachePrinter.Request, CachePrinter.Response>
        ): Unit
        {
            // Only the command's error flag decides the outcome; no response data is passed on to
            // the callback.
            if (command.hasError())
            {
                owner.callback.onCachePrinterError()
            }
            else
            {
                owner.callback.onCachePrinterSuccess()
            }
        }
    }
    //endregion

    //region statics
    companion object {
        private val PRINTER_ID_ARGS_KEY = "PRINTER_ID_ARGS_KEY"

        @JvmStatic
        fun startForFragment(owner: Fragment, printerId: String): Unit
        {
            var fm = owner.getChildFragmentManager()
            addToFragmentManager(fm, printerId)
        }

        @JvmStatic
        fun startForActivity(owner: HaikuActivity, printerId: String): Unit
        {
            var fm = owner.getSupportFragmentManager()
            addToFragmentManager(fm, printerId)
        }

        @JvmStatic
        fun remove(owner: Fragment): Unit
        {
            var fm = owner.getChildFragmentManager()
            removeFromFragmentManager(fm)
        }

        @JvmStatic
        fun removeFromActivity(owner: HaikuActivity): Unit
        {
            removeFromFragmentManager(owner.getSupportFragmentManager())
        }

        fun removeFromFragmentManager(fm: FragmentManager): Unit
        {
            // Looks the worker up by the class-name tag used when adding; nothing happens if none
            // is present.
            var f = fm.findFragmentByTag(CachePrinterWorkerFragment::class.java.getName()) as CachePrinterWorkerFragment?
            if (f != null)
            {
                fm.beginTransaction().remove(f).commit()
            }
        }

        fun addToFragmentManager(fm: FragmentManager, printerId: String): Unit
        {
            // An existing worker under the tag makes this a no-op, so a repeated start sends no
            // second request, even for a different printer ID.
            var f = fm.findFragmentByTag(CachePrinterWorkerFragment::class.java.getName()) as CachePrinterWorkerFragment?
            if (f == null)
            {
                var args = createInstance(printerId)
                fm.beginTransaction().add(args, CachePrinterWorkerFragment::class.java.getName()).commit()
            }
        }

        /**
         * Only builds the fragment with its printer-ID argument; it is not added to any manager
         * here.
         */
        fun createInstance(printerId: String): CachePrinterWorkerFragment
        {
            var args = Bundle()
            args.putString(PRINTER_ID_ARGS_KEY, printerId)

            var workerFragment = CachePrinterWorkerFragment()
            workerFragment.setArguments(args)
            return workerFragment
        }
    }
    //endregion
}
