/*
 * A group of an advisory's follow-ups in its follow-up list: the kind of follow-up it holds (actions
 * the user takes or removes, ones done automatically, ones the patient is not eligible for) and
 * whether it shows a heading. Sections sort in the order of their kinds.
 */
package com.brivitra.clinical.bpa.view

import android.content.Context
import app.bpa.BpaStrings

data class FollowUpSection(val kind: Kind, val hasHeader: Boolean) : Comparable<FollowUpSection> {

    enum class Kind(private val title: Int) {
        Manual(BpaStrings.followup_section_manual),
        ManualRemove(BpaStrings.followup_section_manual_remove),
        Automatic(BpaStrings.followup_section_automatic),
        Ineligible(BpaStrings.followup_section_ineligible);

        fun getSectionTitle(context: Context): String = context.getString(title)
    }

    override fun compareTo(other: FollowUpSection): Int = kind.compareTo(other.kind)
}
