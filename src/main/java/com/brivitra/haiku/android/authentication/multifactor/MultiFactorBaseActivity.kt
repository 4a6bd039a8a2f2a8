/*
 * Gives multi-factor screens shared settings: no app bar layout, no authentication requirement,
 * and shouldUseRover returning false. It also gives them two ways to end a flow.
 * onWorkflowComplete optionally logs out through HaikuApplication and finishes the activity by
 * default. relaunchApp marks the connection unauthenticated before starting the launch activity
 * with the login ID and success token as extras.
 */
package com.brivitra.haiku.android.authentication.multifactor

import com.brivitra.haiku.android.HaikuActivity
import com.brivitra.haiku.android.infrastructure.HaikuApplication

/**
 * Abstract base class for all multi-factor authentication related screens
 */
abstract class MultiFactorBaseActivity : HaikuActivity() {

    override fun getAppBarLayoutId(): Int {
        return 0
    }

    override fun requiresAuth(): Boolean {
        return false
    }

    override fun shouldUseRover(): Boolean {
        return false
    }

    protected open fun onWorkflowComplete(shouldLogout: Boolean, shouldFinish: Boolean = true) {
        if (shouldLogout) {
            (application as HaikuApplication).logout()
        }
        if (shouldFinish) {
            finish()
        }
    }

    /**
     * Marks the connection as no longer authenticated and starts the app's launch activity
     * with the login ID and success token of the completed multi-factor login.
     */
    protected fun relaunchApp(loginID: String, successToken: String) {
        getEpicConnection().didBecomeUnauthenticated(false)

        val pm = application.packageManager
        // The !! throws if the package has no launch intent.
        val i = pm.getLaunchIntentForPackage(application.baseContext.packageName)!!

        i.apply {
            putExtra("multiFactor.loginID", loginID)
            putExtra("multiFactor.successToken", successToken)
            application.startActivity(this)
        }
    }
}
