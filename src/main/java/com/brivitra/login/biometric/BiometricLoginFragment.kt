/*
 * Login screen that either unlocks a stored auth token through a biometric prompt or accepts a
 * typed password. newInstance puts the Environment and a Parcelable BiometricSettings into the
 * arguments, and onCreate reads them back. onResume checks that the stored biometric info belongs
 * to this environment's address, then starts the child prompt fragment if the app is not yet
 * authenticated. Either path hands a LoginCredential to the activity's CredentialProviderDelegate.
 * pendingCredential records that attempt until onLoginResult or onAuthenticationFailed clears it, and
 * while it is set, resuming does not prompt again. Invalid stored data, lockout and unreadable
 * tokens all clear the store and cancel the biometric login.
 */
package com.brivitra.login.biometric

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import com.brivitra.android.EpicApplication
import com.brivitra.android.host.activity.PasswordTaskHost
import com.brivitra.android.keyboard.KeyEventUtils
import com.brivitra.android.input.DebouncedEditorActionListener
import com.brivitra.communication.AuthenticationResult
import com.brivitra.communication.AuthenticationStatus
import com.brivitra.communication.Connection
import app.config.Environment
import app.core.environment.AppEnvironment
import com.brivitra.login.CredentialProviderDelegate
import com.brivitra.login.LoginColors
import com.brivitra.login.LoginCredential
import com.brivitra.login.LoginIds
import com.brivitra.login.LoginLayouts
import com.brivitra.login.LoginSessionStore
import com.brivitra.login.LoginView
import com.brivitra.login.PasswordFieldTask
import com.brivitra.login.token.AuthToken
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import java.io.StreamCorruptedException

/**
 * A fragment that lets the user log in with biometrics or a password.
 */
open class BiometricLoginFragment : Fragment(), LoginView, BaseBiometricFragment.BiometricAuthListener {

    /**
     * An immutable value that is built through Builder and passed through the fragment arguments
     * as a Parcelable.
     */
    class BiometricSettings : Parcelable {

        val loginId: String?
        val isEnabled: Boolean
        val profilePhoto: Bitmap?
        private val passwordToggleEnabled: Boolean

        private constructor(builder: Builder) {
            isEnabled = builder.isEnabled()
            loginId = builder.getLoginId()
            profilePhoto = builder.getProfilePhoto()
            passwordToggleEnabled = builder.isPasswordToggleEnabled()
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: loginId, enabled byte,
         * photo, toggle byte.
         */
        private constructor(parcel: Parcel) {
            loginId = parcel.readString()
            // Any nonzero byte counts as enabled. writeToParcel only ever writes 1 or 0.
            isEnabled = parcel.readByte().toInt() != 0
            profilePhoto = parcel.readParcelable(Bitmap::class.java.classLoader)
            passwordToggleEnabled = parcel.readByte() == 1.toByte()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(loginId)
            dest.writeByte(if (isEnabled) 1.toByte() else 0.toByte())
            dest.writeParcelable(profilePhoto, 0)
            dest.writeByte(if (passwordToggleEnabled) 1.toByte() else 0.toByte())
        }

        /**
         * Fields left unset stay null or false. For example, build() with no setters gives a
         * disabled setting with no login id or photo.
         */
        class Builder {

            private var loginId: String? = null
            private var enabled: Boolean = false
            private var profilePhoto: Bitmap? = null
            private var passwordToggleEnabled: Boolean = false

            fun setLoginId(loginID: String): Builder {
                this.loginId = loginID
                return this
            }

            fun setEnabled(enabled: Boolean): Builder {
                this.enabled = enabled
                return this
            }

            fun setProfilePhoto(profilePhoto: Bitmap): Builder {
                this.profilePhoto = profilePhoto
                return this
            }

            fun setPasswordToggleEnabled(passwordToggleEnabled: Boolean): Builder {
                this.passwordToggleEnabled = passwordToggleEnabled
                return this
            }

            fun build(): BiometricSettings {
                return BiometricSettings(this)
            }

            fun getLoginId(): String? {
                return loginId
            }

            fun getProfilePhoto(): Bitmap? {
                return profilePhoto
            }

            fun isEnabled(): Boolean {
                return enabled
            }

            fun isPasswordToggleEnabled(): Boolean {
                return passwordToggleEnabled
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<BiometricSettings> = object : Parcelable.Creator<BiometricSettings> {
                override fun createFromParcel(parcel: Parcel): BiometricSettings {
                    return BiometricSettings(parcel)
                }

                override fun newArray(size: Int): Array<BiometricSettings?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Assigned only when arguments are present. Without arguments, the first read in onResume or
     * onViewCreated throws.
     */
    protected lateinit var environment: Environment
    private var settings: BiometricSettings? = null
    private lateinit var credentialDelegate: CredentialProviderDelegate
    protected lateinit var infoStore: FingerprintTokenStore
    private var passwordLayout: TextInputLayout? = null

    /**
     * Non-null from the moment a credential is handed to the delegate until an authentication
     * result or status arrives.
     */
    private var pendingCredential: LoginCredential? = null
    private var viewCache: HashMap<Any, Any>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity must implement CredentialProviderDelegate, or this cast throws.
        credentialDelegate = activity as CredentialProviderDelegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // These keys must match the ones newInstance writes.
            environment = args.getSerializable("environment_key") as Environment
            settings = args.getParcelable("settings_key")
        }
        infoStore = FingerprintTokenStore.create(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LoginLayouts.fragmentBiometricLogin, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Clears any typed password every time the screen returns to the foreground.
        requireView().findViewById<EditText>(LoginIds.passwordField)!!.setText("")
        // The stored biometric info is used only when it was saved for this same environment
        // address.
        if (infoStore.isValidFor(environment.address)) {
            if (!Connection.isAuthenticated((activity?.application as? EpicApplication)?.epicConnection)) {
                if (pendingCredential == null) {
                    // only prompt when no login attempt is pending
                    getPromptFragment()?.startAuthentication()
                }
            }
        } else {
// credentials do not exist or are invalid for this backend server
            infoStore.clear()
            // Stored info for another server is discarded, and the delegate is told the biometric
            // login is cancelled.
            credentialDelegate.cancel()
        }

        // passwordLayout is assigned in onViewCreated, which runs before onResume, so the !! holds
        // for a created view.
        val passwordLayout = this.passwordLayout!!
        // The password task is registered only when the reveal toggle is shown and the activity
        // accepts user-interaction tasks.
        if (passwordLayout.isPasswordVisibilityToggleEnabled &&
            activity is PasswordTaskHost
        ) {
            if (passwordLayout.editText != null) {
                (activity as PasswordTaskHost).setPasswordTask(PasswordFieldTask(passwordLayout.editText!!))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up profile photo
        val currentSettings = settings

        val imageView = view.findViewById<ImageView>(LoginIds.profilePhoto)!!
        // The photo is shown only when biometrics are enabled and a photo exists. In every other
        // case it is hidden.
        if (currentSettings!!.isEnabled) {
            if (currentSettings.profilePhoto != null) {
                imageView.visibility = View.VISIBLE
                imageView.setImageBitmap(currentSettings.profilePhoto)
            } else {
                imageView.visibility = View.GONE
            }
        } else {
            imageView.visibility = View.GONE
        }

        // Set up profile name
        val textView = view.findViewById<TextView>(LoginIds.profileName)!!
        // The name row is hidden when the stored user name is null or empty.
        val userName = infoStore.userName
        if (!TextUtils.isEmpty(userName)) {
            textView.visibility = View.VISIBLE
            textView.text = userName
        } else {
            textView.visibility = View.GONE
        }

        val passwordField = view.findViewById<EditText>(LoginIds.passwordField)!!
        // The listener is built with a debounce window of 1000 ms.
        passwordField.setOnEditorActionListener(object : DebouncedEditorActionListener(1000L) {
            override fun onDebouncedEditorAction(v: TextView?, actionID: Int, event: KeyEvent?): Boolean {
                // Only the enter key submits. Returning false for other actions leaves them to the
                // view's default handling.
                if (KeyEventUtils.isEnterKey(event)) {
                    val credential =
                        LoginCredential.fromPassword(getSettings()!!.loginId, passwordField.text.toString())
                    credentialDelegate.setCredential(credential)
                    pendingCredential = credential
                    return true
                } else {
                    return false
                }
            }
        })

        val passwordButton = view.findViewById<Button>(LoginIds.usePasswordButton)!!
        passwordButton.setOnClickListener { onUsePasswordClicked() }

        passwordLayout = view.findViewById<TextInputLayout>(LoginIds.passwordLayout)
        // The reveal-password toggle is shown unless the environment disables it.
        passwordLayout!!.isPasswordVisibilityToggleEnabled = !Environment.isRevealPasswordDisabled(environment, false)
    }

    protected fun getPromptFragment(): BaseBiometricFragment? {
        // Returns null when no BaseBiometricFragment is in that container, and the caller then
        // skips the prompt.
        return childFragmentManager.findFragmentById(LoginIds.biometricPromptFragment) as? BaseBiometricFragment
    }

    protected open fun onTokenReceived(token: AuthToken) {
        // The token credential is tied to the login id from the settings. It is recorded as
        // pending, the same way a password credential is.
        val credential = LoginCredential.fromToken(settings!!.loginId, token.token)
        credentialDelegate.setCredential(credential)
        pendingCredential = credential
    }

    protected open fun onUsePasswordClicked() {
        // Switching to the password login drops the stored biometric info and the saved session
        // before cancelling.
        infoStore.clear()
        LoginSessionStore.clearSession(context)
        credentialDelegate.cancel()
    }

    protected fun getCredentialDelegate(): CredentialProviderDelegate {
        return credentialDelegate
    }

    override fun onUserChanged(userID: String) {
    }

    protected fun getSettings(): BiometricSettings? {
        return settings
    }

    override fun onLoginResult(result: AuthenticationResult) {
        // Any result ends the pending attempt, so the next onResume may prompt again.
        pendingCredential = null
    }

    override fun onAuthenticationFailed(status: AuthenticationStatus) {
        pendingCredential = null
        // Success, CommandNotFound and CommandFailure keep the stored biometric info. Every other
        // status clears it, so later logins need the password until biometrics are set up again.
        when (status) {
            AuthenticationStatus.Success,
            AuthenticationStatus.CommandNotFound,
            AuthenticationStatus.CommandFailure -> {
                // keep the stored biometric data for these statuses
            }
            else -> {
                infoStore.clear()
            }
        }
    }

    override fun onError(message: CharSequence) {
        showSnackbar(message)
    }

    override fun onAuthStarted() {
        BaseBiometricFragment.BiometricAuthListener.ListenerDefaults.noOp(this)
    }

    override fun onAuthSucceeded(result: BiometricPrompt.AuthenticationResult) {
        // The cipher comes from the prompt's crypto object and is null when the prompt returned
        // none; a missing or unreadable token clears the store and cancels.
        try {
            val token = infoStore.getAuthToken(result.cryptoObject?.cipher)
            if (token != null) {
                onTokenReceived(token)
            } else {
                handleBiometricError(NullPointerException())
            }
        } catch (e: StreamCorruptedException) {
            // unreadable stored token: clear it and cancel the biometric login
            handleBiometricError(e as Exception)
        }
    }

    /**
     * Lockout discards the stored info and cancels, the same as handleBiometricError but without
     * logging.
     */
    override fun onLockout() {
        infoStore.clear()
        credentialDelegate.cancel()
    }

    /**
     * Logs the error, then removes the stored biometric info so the unreadable token is not tried
     * again, and cancels the biometric login.
     */
    private fun handleBiometricError(e: Exception) {
        AppEnvironment.logError(e)
        infoStore.clear()
        credentialDelegate.cancel()
    }

    private fun showSnackbar(text: CharSequence) {
        val ssb = SpannableStringBuilder()
        val spannable = SpannableString(text)
        // The span covers the whole message, from 0 to its length, so all of the text takes the
        // snackbar text color.
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(LoginColors.snackbarText)),
            0, text.length, 0
        )
        ssb.append(spannable)
        // requireView() throws if the view is gone, so this must run while the view exists.
        Snackbar.make(requireView(), ssb, Snackbar.LENGTH_LONG).show()
    }

    companion object {

        @JvmStatic
        fun newInstance(environment: Environment, settings: BiometricSettings): BiometricLoginFragment {
            // Packs both values under the keys onCreate reads. Creating the fragment any other way
            // leaves environment unset.
            val args = Bundle().apply {
                this.putSerializable("environment_key", environment)
                this.putParcelable("settings_key", settings)
            }
            val fragment = BiometricLoginFragment()
            fragment.arguments = args
            return fragment
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        // The superclass runs its teardown first, and then the view cache is emptied.
        super.onDestroyView()
        clearViewCache()
    }
}
