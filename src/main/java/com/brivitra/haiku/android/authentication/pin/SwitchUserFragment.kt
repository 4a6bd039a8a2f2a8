/*
 * Switch-user screen showing the name held by SubsequentAuth for the current environment.
 * Switching opens the security prompt with no user, clears state and logs the user out.
 */
package com.brivitra.haiku.android.authentication.pin

import com.brivitra.haiku.android.R
import com.brivitra.haiku.android.authentication.LoginActivity
import com.brivitra.login.subsequentauth.SubsequentAuth

internal class SwitchUserFragment : UserSwitchBaseFragment() {
    override fun getSwitchUserText(): String {
        return getString(R.string.switch_user)
    }

    override fun getCurrentUserName(): String {
        val context = context!!
        val haikuActivity = getHaikuActivity()
        // Throws when there is no current environment. A missing name shows as empty.
        val subsequentAuthManager = SubsequentAuth.forEnvironment(context, haikuActivity.currentEnvironment!!)
        return subsequentAuthManager.name ?: ""
    }

    override fun onUserSwitchAction() {
        (activity as LoginActivity).showSecurityPrompt(null)
        clearState()
        logOutUser()
    }
}
