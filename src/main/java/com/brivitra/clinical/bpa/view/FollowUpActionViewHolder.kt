/*
 * The row of a follow-up action the user takes or declines: icon, title, detail, disclaimer and the
 * two choice buttons.
 */
package com.brivitra.clinical.bpa.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bpa.BpaIds

class FollowUpActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById<ImageView>(BpaIds.followupIcon)!!
    val titleView: TextView = view.findViewById<TextView>(BpaIds.followupTitle)!!
    val detailView: TextView = view.findViewById<TextView>(BpaIds.followupDetail)!!
    val disclaimerView: TextView = view.findViewById<TextView>(BpaIds.followupDisclaimer)!!
    val positiveButton: Button = view.findViewById<Button>(BpaIds.followupPositive)!!
    val negativeButton: Button = view.findViewById<Button>(BpaIds.followupNegative)!!
}
