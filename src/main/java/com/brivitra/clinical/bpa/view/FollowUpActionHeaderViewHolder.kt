/*
 * The heading row of a follow-up section.
 */
package com.brivitra.clinical.bpa.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class FollowUpActionHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerView: TextView = view as TextView
}
