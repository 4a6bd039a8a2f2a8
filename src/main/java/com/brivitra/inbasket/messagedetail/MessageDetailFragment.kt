/*
 * Shows one In Basket message's details and embeds a report for it, and offers the actions that
 * are available for that message. When the message details are ready, a ReportFragment is built.
 * Its request carries the patient, the encounter, a cache key made from the message id and
 * membership, and the report id. Choosing an order opens a MessageResultsFragment inside the
 * hosting message view. noneCommands marks Reply and ReplyToAll as overflow-only when a stronger
 * reply action is also present.
 */
package com.brivitra.inbasket.messagedetail

import com.brivitra.haiku.android.infrastructure.dialogs.ReportFragment
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment
import com.brivitra.haiku.android.text.ActivityServiceLocator
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier
import com.brivitra.haiku.resources.solberen.reports.ReportType
import com.brivitra.inbasket.EpicCommand
import com.brivitra.inbasket.BaseMessageFragment
import com.brivitra.inbasket.InBasketIds
import com.brivitra.inbasket.InBasketLayouts
import com.brivitra.inbasket.MessageDetailsFragment
import com.brivitra.inbasket.InBasketHostFragment
import com.brivitra.inbasket.reportcommands.CommandHandler
import com.brivitra.inbasket.results.MessageResultsFragment
import java.util.EnumSet

class MessageDetailFragment : MessageDetailsFragment(), ReportActions, CommandHandler {

    /**
     * Built once, on first use, by joining the two parts with an underscore. For example, "M1" and
     * "P2" give "M1_P2". A null part is written as the text "null".
     */
    private val cacheKey: String by lazy { listOf(firstKeyPartOf(this), secondKeyPartOf(this)).joinToString("_") }
    private var viewCache: HashMap<Any, Any>? = null

    override fun getHeaderText(): String? = messageDetails?.banners?.firstOrNull()?.message

    override fun onMessageDetailsReady() {
        // The report request is assembled only when the message details are ready, so the patient
        // and encounter values read here are the loaded ones.
        val fragment = ReportFragment()
        val patientId = getPatientData()?.patientID
        val encounterDat = encounterDAT
        fragment.arguments = ReportHtmlFragment.toArguments(
            GetReportHTMLIdentifier.forSpecificReportRequest(
                patientId, encounterDat, cacheKey, epicSettings, resolveReportId(), ReportType.InBasket
            )
        )
        // replace, not add, keeps a single report fragment in the container when this callback
        // runs again.
        childFragmentManager.beginTransaction().apply {
            replace(InBasketIds.messageReportContainer, fragment, ReportFragment::class.java.name)
        }.commit()
    }

    /**
     * The fragment launcher must be an InBasketHostFragment, otherwise the cast throws
     * ClassCastException. The results screen receives the order id and name together with this
     * message's id, membership and patient.
     */
    override fun openResultsFor(ordID: String, ordName: String) {
        (ActivityServiceLocator.locate(this, BaseMessageFragment.FragmentHost::class.java, true)
            .fragmentLauncher as InBasketHostFragment)
            .replaceFragment<MessageResultsFragment>(
                MessageResultsFragment::class.java,
                MessageResultsFragment.newInstance(ordID, messageId, membership, ordName, patient),
                MessageResultsFragment::class.java.name,
                false
            )
    }

    override fun getNoneCommands(): Set<EpicCommand> {
        // Reply is overflow-only when QuickNote exists. ReplyToAll is overflow-only when
        // QuickNote or Reply exists. With Reply and ReplyToAll but no QuickNote, the set is
        // {ReplyToAll}.
        return EnumSet.noneOf(EpicCommand::class.java).apply {
            // commands that are shown only in the overflow menu
            commands.forEach {
                if (it.epicCommand == EpicCommand.Reply && hasCommand(EpicCommand.QuickNote)) {
                    add(it.epicCommand)
                }
                if (it.epicCommand == EpicCommand.ReplyToAll && (hasCommand(EpicCommand.QuickNote) || hasCommand(EpicCommand.Reply))) {
                    add(it.epicCommand)
                }
            }
        }
    }

    override fun onCommandSelected(commmand: EpicCommand) {
        // The selected command is resolved to its command entry and then run.
        onCommandRequested(findCommand(commmand))
    }

    override fun onAction() {
        // no-op
    }

    override fun getLayoutId(): Int = InBasketLayouts.fragmentMessageDetail

    fun clearCache() {
        viewCache?.clear()
    }

    companion object {

        private fun firstKeyPartOf(fragment: MessageDetailFragment): String? = fragment.messageId

        private fun secondKeyPartOf(fragment: MessageDetailFragment): String? = fragment.membership
    }

    /**
     * The cache is emptied after the superclass has torn down the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
