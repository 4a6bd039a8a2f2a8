/*
 * Shows an error message in an alert with one dismiss button. Whenever the dialog is dismissed, it
 * passes the Resolution stored in its arguments to a Listener found through
 * ActivityServiceLocator.
 */
package app.bpa

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment
import com.brivitra.haiku.android.text.ActivityServiceLocator

class ErrorDialogFragment : BaseDialogFragment<ErrorDialogFragment.Listener>() {

    interface Listener {
        fun onResolved(resolution: BpaFragment.ManualAction)
    }

    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is looked up on attach and cleared in onDetach, so a dismissal after
        // detaching reports nothing.
        listener = ActivityServiceLocator.find<Listener>(this, Listener::class.java, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val errorMessage = arguments?.getString(ErrorMessage)
        return AlertDialog.Builder(context!!)
            .setTitle(BpaStrings.errorTitle)
            .setMessage(errorMessage)
            .setNeutralButton(BpaStrings.dismissButton) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismissal reports, not only the neutral button. The cast needs a Resolution in the
        // arguments, which createArguments always stores.
        listener?.let { listener ->
            val resolution = arguments?.getSerializable(Resolution) as BpaFragment.ManualAction
            listener.onResolved(resolution)
        }
    }

    companion object {

        private const val ErrorMessage = "ErrorMessage"
        private const val Resolution = "Resolution"

        @JvmStatic
        fun createArguments(
            errorMessage: String,
            resolution: BpaFragment.ManualAction
        ): Bundle {
            // Both keys are read back by onCreateDialog and onDismiss, so building the fragment's
            // arguments here ensures Resolution is present.
            return Bundle().apply {
                putString(ErrorMessage, errorMessage)
                putSerializable(Resolution, resolution)
            }
        }
    }
}
