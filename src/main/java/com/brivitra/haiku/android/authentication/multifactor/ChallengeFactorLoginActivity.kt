/*
 * Drives the multi-factor challenge flow, starting from launch extras built by createExtras that
 * carry the first Challenge and a scramble key. onContentReady reads the key, and onResume shows
 * the first challenge once unless the activity is restored from saved state. Challenge fragments call
 * back through ChallengeCallbacks, and each answer is scrambled with the decoded key and sent as
 * an AnswerChallenge command. The response either relaunches the app with a success token, shows
 * the next challenge, or shows an error dialog. Dismissing that dialog, completing a challenge, or
 * losing authentication ends the workflow with a logout.
 */
package com.brivitra.haiku.android.authentication.multifactor

import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.brivitra.communication.Command
import com.brivitra.communication.ServiceCallback
import com.brivitra.communication.Connection
import com.brivitra.communication.ConnectionOption
import com.brivitra.haiku.android.R
import com.brivitra.haiku.android.authentication.multifactor.ecf.AnswerChallenge
import com.brivitra.haiku.android.authentication.multifactor.password.PasswordFragment
import com.brivitra.haiku.android.authentication.multifactor.pin.pinpad.PinBaseFragment
import com.brivitra.haiku.android.authentication.multifactor.pin.pinpad.PinCreateFragment
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment2
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator
import com.brivitra.haiku.android.infrastructure.fragments.FragmentRequest
import com.brivitra.login.multifactor.ecf.Challenge
import com.brivitra.login.multifactor.ecf.FactorID
import com.brivitra.util.EncryptionKeys

/** Shows the multi-factor login challenges sent by the server and submits the user's answers. */
class ChallengeFactorLoginActivity : MultiFactorBaseActivity(), ChallengeCallbacks, AlertDialogFragment2.ResultListener {
    /**
     * Set from whether a saved bundle exists, and set once the launch challenge is shown; when true,
     * onResume leaves the current content alone
     * instead of showing the launch challenge again.
     */
    private var restoredFromState = false

    private lateinit var _scrambleKey: String

    companion object ExtrasFactory {
        /** Creates launch extras holding the challenge to show and the key used to scramble the answer. */
        fun createExtras(challenge: Challenge, answerEncryptionKey: String): Bundle {
            return Bundle().apply {
                putSerializable("multiFactor.challenge", challenge)
                putString("multiFactor.scrambleKey", answerEncryptionKey)
            }
        }
    }

    override fun onContentReady(saved: Bundle?) {
        super.onContentReady(saved)
        restoredFromState = saved != null

        val intent = this.intent
        // The !! makes a launch without createExtras' scramble key throw here.
        this._scrambleKey = intent.getStringExtra("multiFactor.scrambleKey")!!
    }

    override fun onResume() {
        super.onResume()

        // we depend on an authenticated connection
        if (!Connection.isAuthenticated(epicConnection)) {
            // Runs on every resume, before the first-run check, so a connection that lost
            // authentication logs out and finishes the activity instead of showing a challenge.
            onWorkflowComplete(true)
            Toast.makeText(this, getString(R.string.not_authenticated), Toast.LENGTH_SHORT).show();
            return
        }

        // Do initialization on first run
        if (!restoredFromState) {
            // The cast throws if the extra is missing or is not a Challenge.
            val initialState = intent.getSerializableExtra("multiFactor.challenge") as Challenge
            showChallenge(initialState)
            restoredFromState = true
        }
    }

    /** Handles a request to answer a challenge.  */
    override fun onChallengeFailed(answer: String) {
        submitAnswer(answer)
    }

    /** Handles a successful challenge completion.  */
    override fun onChallengeCompleted() {
        onWorkflowComplete(true)
    }

    /** Submits the challenge answer to the server. */
    private fun submitAnswer(answer: String) {
        // The answer goes into the request only after ChallengeEncryptor processes it with the key
        // decoded from the launch extra.
        val scrambledAnswer = ChallengeEncryptor.encrypt(answer, EncryptionKeys.decode(this._scrambleKey))

        val authnAnswer = AnswerChallenge.AuthenticationAnswer(scrambledAnswer)
        val request = AnswerChallenge.Request(authnAnswer)
        // Shown before the command starts and hidden only in didFinish.
        BusyIndicator.show(this)
        val connection = this.epicConnection

        Command<AnswerChallenge.Request, AnswerChallenge.Response>(
                connection,
                "Epic.Mobile.Core.Authentication.AnswerChallenge",
                request,
                AnswerChallenge.Response::class.java).apply {
            this.setOptions(ConnectionOption.AlwaysComplete)
            this.beginExecute(
                    this@ChallengeFactorLoginActivity,
                    object : ServiceCallback<AnswerChallenge.Request, AnswerChallenge.Response, ChallengeFactorLoginActivity>() {
                        override fun didFinish(owner: ChallengeFactorLoginActivity, command: Command<AnswerChallenge.Request, AnswerChallenge.Response>) {
                            BusyIndicator.hide(owner)
                            owner.handleAnswerResponse(command)
                        }
                    })
        }
    }

    /**
     * Forwards the response from the AnswerChallenge request to the UI.
     */
    private fun handleAnswerResponse(command: Command<AnswerChallenge.Request, AnswerChallenge.Response>) {
        // On error nothing here changes the screen, so the current challenge stays shown.
        if (command.hasError()) {
            return
        }

        val response = command.response

        // A non-empty success token takes priority over any nextChallenge or errorMessage in the
        // same response. Only with an empty or null token is nextChallenge checked, and
        // errorMessage is shown only when that is null too.
        if (!TextUtils.isEmpty(response.successToken)) {
            // the user has completed multifactor authentication with server! relaunch the app to bring
            // us back to a known state.
            relaunchApp(response.loginID, response.successToken)
        } else {
            // we have a follow-on challenge we need to show the user
            val nextChallenge = response.nextChallenge
            if (nextChallenge != null) {
                this.showChallenge(nextChallenge)
            } else {
                val errorMessage = response.errorMessage
                showError(errorMessage)
            }
        }
    }

    /**
     * Shows a challenge.
     *
     * @param challenge The challenge data from the server that will be used to invoke the proper UI.
     */
    private fun showChallenge(challenge: Challenge?) {
        // factorID is read through a safe call, so a null challenge reaches the else branch and
        // shows the unsupported-challenge error; the PIN branch also sets default PinBaseFragment
        // arguments on the transaction.
        when (challenge?.factorID) {
            FactorID.Password -> setContentFragmentOf(PasswordFragment::class.java)
            FactorID.PIN -> showFragment(PinCreateFragment::class.java, object : FragmentRequest.Configurer<PinCreateFragment> {
                override fun configure(request: FragmentRequest<PinCreateFragment>) {
                    request.setBundle(PinBaseFragment.createDefaultArguments())
                }
            })

            else -> showError(getString(R.string.unsupported_challenge))
        }
    }

    private fun showError(errorMessage: String) {
        val dialogs: AlertDialogFragment2.Companion = AlertDialogFragment2.Companion
        dialogs.showMessage(supportFragmentManager, null, errorMessage)
    }

    /**
     * Any dialog result, including dismissing an error, logs out and finishes the activity.
     */
    override fun onDialogClosed(dialog: AlertDialogFragment2) {
        onWorkflowComplete(true)
    }
}
