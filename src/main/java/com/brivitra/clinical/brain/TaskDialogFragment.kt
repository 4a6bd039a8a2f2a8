/*
 * Date-time picker dialog for one Task: it shows the task's display name and, on save, resolves
 * the task's primary route with the chosen date through the host's presenter and runs it. The task
 * travels as a Serializable argument set by newInstance and is read lazily on first use.
 */
package com.brivitra.clinical.brain

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.brivitra.clinical.brain.model.Task
import com.brivitra.clinical.brain.workflow.WorkflowRoutesKt

class TaskDialogFragment : DateTimePickerDialogFragment<BrainBaseScheduleFragment.ViewModelHost>() {

    /**
     * Read once on first access; arguments must hold the task, so the fragment has to be created
     * through newInstance.
     */
    private val taskLazy = lazy { arguments!!.getSerializable(TASK_BUNDLE_KEY) as Task }
    private val task get() = taskLazy.value

    override fun onSaveClicked() {
        // When no route resolves nothing runs, but the dialog closes either way.
        val route = WorkflowRoutesKt.resolvePrimaryWorkflowRoute(task, context!!, fragmentHost.workflowRouteContext, false, selectedDate)
        route?.execute()
        dismiss()
    }

    override val layoutResId: Int
        @LayoutRes
        get() = BrainLayoutIds.taskDialog

    override fun getTheme(): Int = StyleRes.taskDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            findViewById<TextView>(BrainIds.taskName)!!.text = task.metaData.displayName
        }
    }

    override fun onPause() {
        super.onPause()
        // Dismissed on every pause, so the dialog does not outlive leaving the screen.
        dismiss()
    }

    companion object {
        /**
         * Prefixed with the class name to keep the key distinct within the arguments bundle.
         */
        private val TASK_BUNDLE_KEY = TaskDialogFragment::class.java.name + ".TASK_BUNDLE_KEY"

        fun newInstance(task: Task): TaskDialogFragment {
            val fragment = TaskDialogFragment()
            fragment.arguments = newArguments().apply {
                putSerializable(TASK_BUNDLE_KEY, task)
            }
            return fragment
        }
    }
}
