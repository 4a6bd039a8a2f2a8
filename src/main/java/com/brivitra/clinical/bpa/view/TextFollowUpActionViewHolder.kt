/*
 * The row of a text-only follow-up: its label, title and detail.
 */
package com.brivitra.clinical.bpa.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bpa.BpaIds

class TextFollowUpActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val labelView: TextView = view.findViewById<TextView>(BpaIds.followupLabel)!!
    val titleView: TextView = view.findViewById<TextView>(BpaIds.followupTitle)!!
    val detailView: TextView = view.findViewById<TextView>(BpaIds.followupDetail)!!
}
