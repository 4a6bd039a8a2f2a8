/*
 * The debug utility screen's rows: one line with each utility's title; tapping a row tells the
 * listener which utility it was.
 */
package com.brivitra.debugutility

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the given utilities in a RecyclerView, one single-line platform row per entry in list
 * order, and hands each tap to the listener with the tapped entry.
 */
class UtilityAdapter(
    context: Context?,
    private val utilities: List<UtilityFeature>,
    private val listener: OnUtilityTappedListener
) : RecyclerView.Adapter<UtilityAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    class ViewHolder(val titleView: TextView) : RecyclerView.ViewHolder(titleView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feature = utilities[position]
        holder.titleView.text = feature.title
        // The lambda captures this position's feature. A recycled row gets a fresh listener on
        // rebind, so it never reports the entry it showed before.
        holder.titleView.setOnClickListener { listener.onUtilityTapped(feature) }
    }

    override fun getItemCount(): Int = utilities.size
}
