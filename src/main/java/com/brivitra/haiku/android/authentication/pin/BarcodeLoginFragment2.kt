/*
 * Logs a user in by barcode. newInstance builds the arguments Bundle that carries the scanned
 * value, and onViewCreated reads it back. On submit, the barcode and the typed password become a
 * LoginCredential, which goes to the host activity as CredentialProviderDelegate. A login result
 * opens the host's security prompt for the returned ContextUserID. Leaving the screen before
 * submitting closes the whole task.
 */
package com.brivitra.haiku.android.authentication.pin

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brivitra.communication.AuthenticationResult
import com.brivitra.haiku.android.R
import com.brivitra.haiku.android.authentication.LoginActivity
import com.brivitra.login.CredentialProviderDelegate
import com.brivitra.login.LoginCredential

internal class BarcodeLoginFragment2 : BaseLoginFragment() {
    override fun getUsernameText(): String {
        return getString(R.string.barcode_login_username)
    }

    override fun getCancelText(): String {
        return getString(R.string.barcode_cancel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is read before super.onViewCreated. Both !! operators throw if the fragment was not
        // given the arguments from newInstance.
        barcodeValue = arguments!!.getString("BarcodeValue")!!
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onLoginResult(result: AuthenticationResult) {
        (activity as LoginActivity).showSecurityPrompt(result.epicSettings.getSetting("ContextUserID"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_barcode_login, container, false)
    }

    protected override fun onSubmit() {
        val loginCredential: LoginCredential = LoginCredential.create(barcodeValue, getPasswordInputLayout()?.editText?.text.toString())
        // The host activity must implement CredentialProviderDelegate. Otherwise the cast throws,
        // and a detached fragment fails on the !! below.
        val delegate = activity as CredentialProviderDelegate?
        submitted = true

        // submitted is set before startLogin, so a pause caused by the login flow does not finish
        // the task.
        delegate!!.startLogin(loginCredential)
    }

    override fun onPause() {
        super.onPause()

        // Leaving the screen without submitting closes the whole task
        if (!submitted) {
            // activity is null once the fragment is detached, and then nothing is finished.
            val hostActivity: Activity? = activity
            if (hostActivity != null) {
                hostActivity.finishAndRemoveTask()
            }
        }
    }

    /**
     * Never reset, so after one submit this fragment instance never closes the task on pause.
     */
    private var submitted: Boolean = false
    private var barcodeValue: String = ""

    companion object {
        @JvmStatic
        fun newInstance(barcode: String): Bundle {
            val arguments = Bundle()
            arguments.putString("BarcodeValue", barcode)
            return arguments
        }
    }
}
