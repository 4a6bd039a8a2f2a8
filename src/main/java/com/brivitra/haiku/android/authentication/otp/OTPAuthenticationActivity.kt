/*
 * Runs a one-time-passcode step of multi-factor login by hosting a Native2FAFragment and answering
 * its Native2FA.Callbacks. onCreate builds an application context from the intent payload when
 * none exists, and onResume shows the fragment with the launch extras. The fragment registers its
 * SignalR subscriber through bindSubscriber, which stores it in the application's snackbar under this class as key.
 * Success, failure, back press and finishing all go through finishWithResult, which sets the
 * result, marks the workflow done, closes the subscribers and calls onWorkflowComplete.
 */
package com.brivitra.haiku.android.authentication.otp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brivitra.android.EpicApplication
import com.brivitra.android.EpicApplicationContext
import com.brivitra.communication.EpicSettings
import com.brivitra.haiku.android.authentication.multifactor.MultiFactorBaseActivity
import com.brivitra.haiku.android.authentication.multifactor.native2fa.FailureReason
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FA
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FAFragment
import com.brivitra.haiku.android.authentication.multifactor.native2fa.Native2FASubscriber
import com.brivitra.haiku.android.infrastructure.HaikuApplication
import com.brivitra.haiku.android.infrastructure.fragments.FragmentRequest
import com.brivitra.haiku.android.signalR.SignalRSubscriber

class OTPAuthenticationActivity : MultiFactorBaseActivity(), Native2FA.Callbacks {
    /**
     * Set by finishWithResult, so onStop while finishing does not cancel a workflow that has
     * already reported its result.
     */
    private var workflowCompleted = false

    /**
     * Closes every subscriber stored under this class key and then drops them from the snackbar. Does
     * nothing when the application is not a HaikuApplication or has no snackbar.
     */
    private fun clearSubscribers() {
        (application as? HaikuApplication)?.snackbar?.let { userState ->
            for (subscriber in userState.getSubscribers<SignalRSubscriber>(OTPAuthenticationActivity::class.java)) {
                subscriber.close()
            }
            userState.removeSubscribers(OTPAuthenticationActivity::class.java)
        }
    }

    private fun finishWithResult(token: String?, loginID: String?, cancelled: Boolean) {
        // The result is OK only when both the token and the loginID are non-empty. For example,
        // cancel passes null and null, so it always yields RESULT_CANCELED.
        val resultCode = if (token.isNullOrEmpty() || loginID.isNullOrEmpty()) {
            Activity.RESULT_CANCELED
        } else {
            Activity.RESULT_OK
        }

        // Both extras are attached even when their values are null.
        setResult(resultCode, Intent().putExtra("multiFactor.successToken", token).putExtra("multiFactor.loginID", loginID))
        // Set before onWorkflowComplete, so any later onStop sees the workflow as finished.
        workflowCompleted = true
        clearSubscribers()
        onWorkflowComplete(false, cancelled)
    }

    //region Lifecycle Management

    override fun onCreate(savedInstanceState: Bundle?) {
        // With no application context yet, one is built here from the Native2FA payload so that
        // its session timeout applies and the session timer starts. This happens before
        // super.onCreate runs.
        val app = application as EpicApplication
        if (app.epicApplicationContext == null) {
            // The !! throws when the activity was started without extras.
            val payload = Native2FA.parsePayload(intent.extras!!)
            val epicSettings = EpicSettings(null)
            epicSettings.sessionTimeout = payload.timeout

            val appContext = EpicApplicationContext.create(null, epicSettings)
            (application as EpicApplication).setApplicationContext(appContext)
            (application as HaikuApplication).startSessionTimeout(epicSettings)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        super.onContentReady(savedInstanceState)
        // A missing bundle or a missing key leaves the flag false.
        workflowCompleted = savedInstanceState?.getBoolean("WorkflowCompleted") == true
    }

    override fun onResume() {
        super.onResume()

        // The fragment is shown on every resume, and the launch intent's extras become its
        // arguments.
        showFragment(Native2FAFragment::class.java, object : FragmentRequest.Configurer<Native2FAFragment> {
            override fun configure(request: FragmentRequest<Native2FAFragment>) {
                request.setBundle(intent.extras)
            }
        })
    }

    override fun onStop() {
        super.onStop()

        // Only a finishing activity that has reported no result is cancelled here. It passes
        // false, which keeps this case apart from a back press.
        if (isFinishing && !workflowCompleted) {
            cancel(false)
        }
    }

    //endregion Lifecycle Management

    //region Contract Invocations (Activity -> Parent)

    override fun onBackPressed() {
        // A back press ends the workflow as a user cancel, and super is not called.
        cancel(true)
    }

    //endregion Contract Invocations (Activity -> Parent)

    //region Contract Invocations (Parent -> Activity)

    override fun cancel(cancelled: Boolean) {
        finishWithResult(null, null, cancelled)
    }

    /**
     * Returns the first Native2FASubscriber stored under this class key, or null when there is
     * none or no snackbar is available.
     */
    override fun getNative2FASubscriber(): Native2FASubscriber? {
        (application as? HaikuApplication)?.snackbar?.let { userState ->
            for ( subscriber in userState.getSubscribers<SignalRSubscriber>(OTPAuthenticationActivity::class.java)) {
                if (subscriber is Native2FASubscriber) {
                    return subscriber
                }
            }
        }

        return null
    }

    override fun bindSubscriber(subscriber: SignalRSubscriber) {
        // The check only looks for an existing Native2FASubscriber, whatever the type of the new
        // subscriber.
        if (getNative2FASubscriber() != null) {
            throw IllegalStateException("Cannot bind more than one Native2FASubscriber.")
        }

        (application as HaikuApplication).snackbar.addSubscriber(OTPAuthenticationActivity::class.java, subscriber)
        // The subscriber is started only after it is registered, so clearSubscribers can find it
        // and close it.
        subscriber.start()
    }

    override fun onLoginSuccess(token: String, loginID: String) {
        finishWithResult(token, loginID, true)
    }

    /**
     * Every failure reason is handled the same way, as a user cancel.
     */
    override fun onAuthenticationFailed(failedReason: FailureReason) {
        cancel(true)
    }

    //endregion Contract Invocations (Parent -> Activity)
}
