/*
 * A follow-up shown as text only, with no choice to make: one the server did automatically or one
 * the patient is not eligible for. Its label names the kind; an automatic one says it was done.
 */
package com.brivitra.clinical.bpa.services

import android.content.Context
import app.bpa.BpaStrings
import java.util.HashMap

class TextFollowUpAction(
    private var type: ActionType?,
    private var parameters: HashMap<String, String>?,
    val label: String,
    val displayText: String,
    val detailText: String?
) : FollowUpItem() {

    override fun getType(): ActionType? = type

    override fun setType(type: ActionType?) {
        this.type = type
    }

    override fun getParameters(): HashMap<String, String>? = parameters

    override fun setParameters(parameters: HashMap<String, String>?) {
        this.parameters = parameters
    }

    /** The label an automatic follow-up shows instead of its own; null keeps the own label. */
    fun getOverrideLabel(context: Context, overridden: Boolean): String? =
        if (overridden) context.getString(BpaStrings.text_followup_done) else null

    fun getContentDescription(context: Context, overridden: Boolean): String =
        listOfNotNull(getOverrideLabel(context, overridden) ?: label, displayText, detailText).joinToString(", ")
}
