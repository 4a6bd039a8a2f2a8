/*
 * Shows a confirmation dialog with the user's name, and passes the user's yes or no answer to the
 * hosting activity. The activity must implement BiometricCallback, because it is captured in
 * onAttach. The dialog must be created through newInstance, because onCreateDialog reads the
 * "username" argument that newInstance stores.
 */
package com.brivitra.login.biometric

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment
import com.brivitra.login.LoginStrings

class BiometricConfirmDialog : BaseDialogFragment<Any>() {

    private lateinit var callback: BiometricCallback
    private var viewCache: HashMap<Any, Any>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An activity that does not implement BiometricCallback makes this cast throw.
        callback = activity as BiometricCallback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back and outside touches are disabled, so only the two buttons close the dialog, and
        // each one reports a single onResult.
        isCancelable = false
        return AlertDialog.Builder(context)
                .setTitle(LoginStrings.biometricConfirmTitle)
                .setMessage(getString(LoginStrings.biometricConfirmMessage, arguments!!["username"]))
                .setPositiveButton(LoginStrings.positiveButton) { _, _ -> callback.onResult(true) }
                .setNegativeButton(LoginStrings.negativeButton) { _, _ -> callback.onResult(false) }
                .setCancelable(false)
                .create()
                .also { it.setCanceledOnTouchOutside(false) }
    }

    companion object {

        @JvmStatic
        fun newInstance(username: String): BiometricConfirmDialog {
            // The "username" key must match the one read in onCreateDialog.
            return BiometricConfirmDialog().apply {
                arguments = Bundle().apply {
                    putString("username", username)
                }
            }
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
