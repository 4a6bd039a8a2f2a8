/*
 * Builds a screen listing the debug utilities for the running application. onCreateView first
 * calls loadAvailableUtilities, which fills the shared utilities list with each UtilityType
 * feature available for the platform derived from the application ID. It then either shows an
 * empty-state message or binds that list to the RecyclerView through UtilityAdapter. The host
 * activity must implement OnUtilityTappedListener: onAttach throws otherwise, and the adapter
 * receives the activity as that listener.
 */
package com.brivitra.debugutility

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.communication.AppType
import app.core.environment.AppEnvironment
import app.core.environment.ApplicationInfo

/**
 * Screen listing the debug utilities available for the current application.
 */
class DebugUtilityFragment : BaseFragment<Any, Any>() {

    private lateinit var utilityAdapter: UtilityAdapter
    private val utilities = ArrayList<UtilityFeature>()

    lateinit var recyclerView: RecyclerView

    /**
     * Clears the list first so repeated onCreateView calls don't duplicate entries; UtilityType
     * entries with a null feature are dropped by mapNotNull before the platform filter runs.
     */
    private fun loadAvailableUtilities() {
        utilities.clear()
        val appContext: ApplicationInfo = AppEnvironment.applicationInfo()
        val connectedPlatform = AppType.fromInt(appContext.applicationId)
        val allUtilities = UtilityType.values().mapNotNull { it.feature }

        // Filter out utilities that aren't valid for the current platform
        allUtilities.filter { it.isAvailableFor(connectedPlatform) }.forEach { feature ->
            utilities.add(feature)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checks the host at attach time and throws if it isn't an OnUtilityTappedListener, which
        // the cast in onCreateView relies on.
        activity.let {
            if (it is OnUtilityTappedListener) {
                it
            } else {
                throw Exception("Parent class must implement OnUtilityTappedListener for use!")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate view
        val view = inflater.inflate(R.layout.fragment_debug_utility, container, false)

        // Load available utilities
        loadAvailableUtilities()

        recyclerView = view.findViewById<RecyclerView>(R.id.debug_utility_recycler_view)!!
        // With nothing to list, the recycler view is hidden and returned without a layout manager
        // or adapter, so utilityAdapter stays uninitialized on this path.
        if (utilities.isEmpty()) {
            val noUtilities = view.findViewById<TextView>(R.id.debug_utility_empty_text)!!
            noUtilities.text = "No available debug options at this time. Stay tuned for future updates!"
            noUtilities.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE

            return view
        }

        val context = activity
        recyclerView.layoutManager = LinearLayoutManager(context)
        utilityAdapter = UtilityAdapter(context, utilities, context as OnUtilityTappedListener)
        recyclerView.adapter = utilityAdapter

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
