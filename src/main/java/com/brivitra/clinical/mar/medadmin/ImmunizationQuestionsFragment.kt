/*
 * Shows an immunization admin's questions read-only in a list, each row holding a prompt, a
 * comment icon and an input view built by a shared QuestionInputController. onCreateView first
 * installs an empty adapter. onActivityCreated then reads the order ID and admin time from the
 * arguments, finds the admin, binds the header, configures the controller and swaps in an adapter
 * over the admin's questions. The controller supplies each row's view type, input view and entry
 * lookup, so findEntry lets dialogs that target this fragment reach the same entries the rows
 * show. Pausing hides the keyboard and dismisses any open comment or date dialog.
 */
package com.brivitra.clinical.mar.medadmin

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.clinical.components.MedHeaderView
import com.brivitra.clinical.components.fragments.SoftInputFragment
import com.brivitra.clinical.mar.AdminIconIds
import com.brivitra.clinical.mar.MarIds
import com.brivitra.clinical.mar.MarLayouts
import com.brivitra.clinical.mar.MarStrings
import com.brivitra.clinical.mar.dataentry.DataEntry
import com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment
import com.brivitra.clinical.model.mar.Admin
import com.brivitra.clinical.model.mar.AdminFormMode
import com.brivitra.clinical.model.mar.IMarHost
import com.brivitra.clinical.model.mar.Question
import com.brivitra.haiku.android.text.KeyboardUtils
import java.util.Date

class ImmunizationQuestionsFragment : SoftInputFragment<IMarHost>(), DataEntryCommentDialogFragment.DataEntryHost {
    /**
     * Resolves a dialog's item ID through the controller, so dialogs targeting this fragment edit
     * the same entries the rows are bound to.
     */
    override fun findEntry(itemId: String): DataEntry = controller.findViewModel(itemId)

    private lateinit var questionsRecyclerView: RecyclerView
    /**
     * Shared by every row and by findEntry; its settings are filled in onActivityCreated before
     * the question adapter is set.
     */
    private val controller = QuestionInputController()

    // Uses the cart's admin when it is for the given time, otherwise the medication's admin at that time.
    private fun findAdmin(orderID: String?, adminTime: Date?): Admin? {
        var admin = fragmentHost.session.cart.admins[orderID]
        // With an adminTime equal to the cart admin's instantAdministered, the cart admin is kept;
        // otherwise the medication's admins map is looked up by that time, and a missing
        // medication or time yields null.
        if (admin?.instantAdministered != adminTime) {
            admin = fragmentHost.session.meds[orderID]?.admins?.let {
                it[adminTime]
            }
        }
        return admin
    }

	private inner class QuestionsAdapter(private val questions: List<Question>) : RecyclerView.Adapter<QuestionViewHolder>() {
		override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
			holder.bind(questions[position])
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
			val layout = layoutInflater.inflate(MarLayouts.question_list_item, parent, false)
			// Each view type gets its own input view inside input_frame; bind later reads it back
			// as child 0, so the frame must hold nothing before it.
			layout.findViewById<FrameLayout>(MarIds.input_frame)!!.addView(controller.createInputView(layout.context, viewType))
			return QuestionViewHolder(layout)
		}

		override fun getItemCount(): Int = questions.size

		/**
		 * Rows are recycled only among questions with the same view type, so a holder's input view
		 * always matches the question it is rebound to.
		 */
		override fun getItemViewType(position: Int): Int = controller.getViewTypeId(questions[position])
	}

    inner class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private lateinit var question: Question
        private val overallContainer: LinearLayout = itemView.findViewById<LinearLayout>(MarIds.item_overall_container)!!
        private val titleTextView: TextView = itemView.findViewById<TextView>(MarIds.titleTextView)!!
        private val commentImageView: ImageView = itemView.findViewById<ImageView>(MarIds.commentImageView)!!
        private val inputFrame: FrameLayout = itemView.findViewById<FrameLayout>(MarIds.input_frame)!!

        @SuppressLint("ClickableViewAccessibility")
        fun bind(question: Question) {
            this.question = question

            titleTextView.text = question.prompt
            // For an unsupported question or a flagged form, the icon is hidden when there is no
            // comment; in every other case it is set and made clickable.
            if (question.isUnsupported || controller.isFlagged()) {
                if (question.comment.isNullOrEmpty()) {
                    commentImageView.visibility = View.GONE
                } else {
                    updateCommentIcon()
                }
            } else {
                updateCommentIcon()
            }

            val inputView = inputFrame.getChildAt(0) as QuestionInputView
            controller.bindQuestion(inputView, question)

			// The touch listener turns each finished touch into a click, so the whole row answers
			// taps with the status toast.
			itemView.setOnTouchListener(PerformClickOnTouchListener())
			itemView.setOnClickListener {
				(itemView as? ViewGroup)?.let { ViewFocusKt.captureFocus(it, true) }
				// Cancelling the previous toast keeps at most one status toast on screen.
				toast?.cancel()
				toast = null
				val icon: Int?
				val text: String?
				if (controller.isFlagged()) {
					icon = AdminIconIds.ic_question_not_editable
					text = getString(MarStrings.question_not_editable_message)
				} else if (question.isUnsupported) {
					icon = AdminIconIds.ic_question_unsupported
					text = getString(MarStrings.question_unsupported_message)
				} else {
					icon = null
					text = null
				}
				if (icon != null) {
					toast = Toast(context).also {
						it.duration = Toast.LENGTH_LONG
						it.view = layoutInflater.inflate(MarLayouts.question_status_toast, itemView.findViewById<ViewGroup>(MarIds.question_status_toast_container))
						it.view!!.findViewById<ImageView>(MarIds.question_status_toast_image)!!.setImageResource(icon)
						it.view!!.findViewById<TextView>(MarIds.question_status_toast_text)!!.text = text
						it.show()
					}
				}
			}
		}

        fun updateCommentIcon() {
            commentImageView.visibility = View.VISIBLE
            commentImageView.setImageResource(if (question.comment.isNullOrEmpty()) AdminIconIds.ic_comment_empty else AdminIconIds.ic_comment_filled)
            commentImageView.setOnClickListener {
                ViewFocusKt.captureFocus(overallContainer, false)
                val commentDialog = DataEntryCommentDialogFragment.newInstance(question.questionID)
                commentDialog.setTargetFragment(this@ImmunizationQuestionsFragment, 0)
                // When the dialog is confirmed, the icon is chosen again from the question's
                // comment, switching between empty and filled.
                commentDialog.setPositiveListener(DialogInterface.OnClickListener { _, _ ->
                    commentImageView.setImageResource(if (question.comment.isNullOrEmpty()) AdminIconIds.ic_comment_empty else AdminIconIds.ic_comment_filled)
                })
				// Throws if the fragment has no manager; the tag is the one onPause searches for
				// to dismiss the dialog.
				commentDialog.show(fragmentManager ?: throw NullPointerException(), "com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment")
            }
        }
    }

    // Turns a finished touch into a click so the item's click listener runs.
    private class PerformClickOnTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Only ACTION_UP is consumed; returning false for down and move leaves other handling
            // of those events alone.
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
                return true
            }
            return false
        }
    }

    /**
     * The toast shown by the last row tap, shared across rows so a tap on any row can cancel it.
     */
    private var toast: Toast? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adminTime = arguments?.getSerializable(ARGUMENT_ADMIN_TIME) as Date?
        val orderID = arguments?.getString(ARGUMENT_ORDER_ID)
        val admin = findAdmin(orderID, adminTime)
        // With no matching admin, the list stays on the empty adapter from onCreateView and the
        // header is left unbound.
        if (admin == null) return

        val header = view?.findViewById<MedHeaderView>(MarIds.med_header) as MedHeaderView
        header.bindMedication(admin.medication, admin, haikuActivity)
        // Any form mode other than AdminMode flags the questions, which changes both the comment
        // icon rule and the tap toast.
        controller.setFlagged(fragmentHost.session.getAdminFormMode(orderID, adminTime) != AdminFormMode.AdminMode)
        controller.setReadOnly(true)
        controller.setLocalizer(haikuApplication.epicLocalizer)
        controller.setFragment(this)
        // Follows whether the admin's action is given, and is true when the admin has no action.
        controller.setWarned(admin.action?.isGiven ?: true)

		val questions = admin.questions
		showQuestions(questions)
	}

	private fun showQuestions(questions: List<Question>) {
		// Replaces the placeholder adapter; the controller must already be configured, since every
		// bind runs through it.
		questionsRecyclerView.adapter = QuestionsAdapter(questions)
	}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(MarLayouts.fragment_immunization_questions, container, false)
        questionsRecyclerView = view.findViewById<RecyclerView>(MarIds.question_recycler_view)!!
            .apply {
                layoutManager = LinearLayoutManager(context)
                // An empty adapter lets the list lay out before the admin's questions are known.
                adapter = QuestionsAdapter(emptyList())
            }
        return view
    }

    override fun onPause() {
        super.onPause()

        view?.also {
            KeyboardUtils.hideKeyboard(context, view)
        }

        // Open dialogs are found by their tags and dismissed, so none stays open across the pause.
        val commentDialogPrevious = fragmentManager?.findFragmentByTag("com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment") as DataEntryCommentDialogFragment?
        commentDialogPrevious?.dismiss()

        val datePickerPrevious = fragmentManager?.findFragmentByTag("com.brivitra.clinical.mar.dataentry.DataEntryDateTimePickerDialogFragment") as CommentDateTimePickerDialogFragment?
        datePickerPrevious?.dismiss()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The hidden item is set invisible each time the menu is prepared while this fragment is
        // shown.
        menu.findItem(MarIds.hidden_menu_item)?.isVisible = false
    }

    companion object {
        private const val ARGUMENT_ORDER_ID = "com.brivitra.clinical.mar.medhome.ImmunizationQuestionsFragment.orderID"
        private const val ARGUMENT_ADMIN_TIME = "com.brivitra.clinical.mar.medhome.ImmunizationQuestionsFragment.adminTime"

        @JvmStatic
        fun buildArguments(orderID: String?, adminTime: Date?): Bundle {
            val args = Bundle()
            args.putString(ARGUMENT_ORDER_ID, orderID)
            args.putSerializable(ARGUMENT_ADMIN_TIME, adminTime)
			return args
        }
    }
}
