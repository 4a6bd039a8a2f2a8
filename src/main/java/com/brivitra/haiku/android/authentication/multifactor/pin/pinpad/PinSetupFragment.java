/*
 * Runs the PIN setup flow inside a child container. On first creation it fetches the server's PIN
 * length rules, then shows an entry screen chosen from the challenge state. The first accepted PIN
 * is kept in firstPin and a confirm screen follows; a matching second PIN is encrypted and sent to
 * the server. A successful response may store a check token and ends in either a success dialog or
 * an instruction screen. Dialog tags decide what happens after each dialog closes, and firstPin
 * and the fetched settings survive recreation through the saved state.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.AnimationResources;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeEncryptor;
import com.brivitra.haiku.android.authentication.multifactor.KeyStorage;
import com.brivitra.haiku.android.authentication.multifactor.ecf.ChallengeExpiration;
import com.brivitra.haiku.android.authentication.multifactor.ecf.PinValidationSettings;
import com.brivitra.haiku.android.authentication.multifactor.ecf.SetPin;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment2;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.login.device.DeviceSupport;
import com.brivitra.login.multifactor.ecf.AuthMethod;
import com.brivitra.login.subsequentauth.SubsequentAuth;

public class PinSetupFragment extends FragmentContainer<Object, PinFragmentHost>
        implements PinLaterFragment.PinLaterListener, PinInstructionFragment.InstructionListener, AlertDialogFragment2.ResultListener {

    /**
     * Both fields are read from the secure arguments in onCreateSecure, using the keys that
     * createArguments writes.
     */
    private ChallengeExpiration challengeExpiration;
    private boolean userTriggered;

    /**
     * Null until the settings request succeeds; while it is null, the pad uses the default lengths
     * 4 and 20.
     */
    private PinValidationSettings.Response validationSettings;
    /**
     * Holds the PIN from the first entry for comparison with the confirm entry; it is cleared
     * whenever a fresh entry screen is shown.
     */
    private String firstPin;

    public static Bundle createArguments(ChallengeExpiration challengeExpiration, boolean userTriggered) {
        Bundle result = new Bundle();
        result.putSerializable("challengeExpiration", challengeExpiration);
        result.putBoolean("userTriggered", userTriggered);
        return result;
    }

    private PinEntryFragment getPinFragment() {
        // The cast holds for every screen that getPinFragmentClass returns and for
        // PinConfirmFragment, since all of them extend PinEntryFragment.
        return (PinEntryFragment) getChildFragmentManager().findFragmentById(getContainerViewId());
    }

    private Class<? extends PinEntryFragment> getPinFragmentClass() {
        // A setup the user started always gets the plain entry screen. Otherwise, a challenge that
        // is unset, or one that is neither blocked nor expired, gets the skippable screen. Blocked
        // is checked before expired, so a challenge that is both shows the blocked title.
        if (userTriggered) {
            return PinEntryFragment.class;
        } else if (!challengeExpiration.getIsSet()) {
            return PinLaterFragment.class;
        }
        else if (challengeExpiration.getIsBlocked()) {
            return PinBlockedFragment.class;
        } else if (challengeExpiration.getIsExpired()) {
            return PinExpiredFragment.class;
        } else {
            return PinLaterFragment.class;
        }
    }

    private void requestPinSettings() {
        Command command = new Command<>(getEpicConnection(), "Epic.Mobile.Core.Authentication.GetPINValidationSettings",
                new PinValidationSettings.Request(), PinValidationSettings.Response.class);
        // Connection errors are suppressed, so a failure still reaches
        // pinValidationSettingsCommandFinished, which then falls back to the default lengths.
        command.setOptions(ConnectionOption.SuppressConnectionErrors);

        // The busy indicator is hidden again in the handler that carries the same service name.
        BusyIndicator.show(this);
        command.beginExecuteWithEvents(this);
    }

    /**
     * Builds the PIN fragment arguments from the validation settings.
     */
    public Bundle buildArguments(PinValidationSettings.Response response) {
        if (response != null)
            return PinBaseFragment.createArguments(response.getMinimumLength(), response.getMaximumLength());
        else
            return PinBaseFragment.createDefaultArguments();
    }

    private void showPinFragment(Bundle arguments) {
        // Showing a new entry screen drops any earlier first PIN, so a restart after an error
        // dialog begins again from the first entry.
        firstPin = null;
        showFragment(getPinFragmentClass(), arguments, null, true);
    }

    private void submitPin(String pin) {
        SetPin.Request request = new SetPin.Request();
        request.setUserID(getEpicContext().getLoginID());
        // The PIN is encrypted with the key stored for the host environment's address, and only the
        // encrypted form goes into the request.
        request.setPinToSave(ChallengeEncryptor.encrypt(pin, KeyStorage.loadKey(getContext(), getFragmentHost().getCurrentEnvironment().getAddress())));

        Command command = new Command<>(getEpicConnection(), "Epic.Mobile.Core.Authentication.SetPIN", request,
                SetPin.Response.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);

        BusyIndicator.show(this);
        command.beginExecuteWithEvents(this);
    }

    private void showInstruction(String instruction) {
        // Show the instruction fragment in the PIN fragment's container.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimationResources.fragmentEnter, AnimationResources.fragmentExit);
        transaction.replace(getContainerViewId(), PinInstructionFragment.newInstance(instruction));
        transaction.commit();
    }

    private void showMessage(String title, String message, String tag) {
        AlertDialogFragment2.Companion.showMessageWithTag(getChildFragmentManager(), tag, title, message);
    }

    /**
     * Check the result of Auth.GetPINValidationSettings.
     */
    @ServiceName(name = "Epic.Mobile.Core.Authentication.GetPINValidationSettings")
    private void pinValidationSettingsCommandFinished(Command<PinValidationSettings.Request, PinValidationSettings.Response> command) {
        BusyIndicator.hide(this);

        // On error, any settings held from before (such as ones restored from saved state) are
        // kept; if there are none, the pad uses the defaults.
        if (!command.hasError())
            validationSettings = command.getResponse();

        showPinFragment(buildArguments(validationSettings));
    }

    /**
     * Check the result of Auth.SetPIN.
     */
    @ServiceName(name = "Epic.Mobile.Core.Authentication.SetPIN")
    private void setPinCommandFinished(Command<SetPin.Request, SetPin.Response> command) {
        BusyIndicator.hide(this);

        if (command.hasError()) {
            // show command error
            showMessage(command.getError().getTitle(), command.getError().getMessage(), null);
        } else {
            SetPin.Response response = command.getResponse();

            if (response.isSuccess()) {
                SubsequentAuth subsequentAuthStorage =
                        SubsequentAuth.forEnvironment(getContext(), getFragmentHost().getCurrentEnvironment());

                // The check token is stored only when the server returned one, the OS is API 23
                // (M) or newer, and the device capability check passes.
                if (response.getCheckPINToken() != null &&
                        Build.VERSION.SDK_INT>= Build.VERSION_CODES.M &&
                        DeviceSupport.supportsSubsequentAuth(getContext())) {

                    subsequentAuthStorage.store(
                            response.getCheckPINToken(),
                            response.getSecuredUserName(),
                            getEpicSettings().getLoginID(),
                            response.getDuration(),
                            response.getInactivity(),
                            response.getBarcode());
                }

                // With a token and a blank barcode, the flow ends through the pinSuccess dialog.
                // Every other success, including one without a token, shows the instruction
                // screen, whose Continue button finishes the flow.
                if (response.getCheckPINToken()!= null && TextHelper.isEmptyOrBlank(response.getBarcode(), true)) {
                    showMessage(getString(StringIds.pinSuccessTitle), response.getInstructionText(), "pinSuccess");
                } else {
                    showInstruction(response.getInstructionText());
                }
            } else {
                // This dialog is untagged, so closing it restarts entry through the last branch of
                // onDialogResult.
                showMessage(getString(StringIds.pinErrorTitle), response.getErrorMessage(), null);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on first creation; after recreation, the child screen comes back through the
        // fragment manager and the state fields come back through onCreateSecure.
        if (savedInstanceState == null) {
            showContent();
            requestPinSettings();
        }
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);

        challengeExpiration = (ChallengeExpiration) getSecureArguments().getSerializable("challengeExpiration");
        userTriggered = getSecureArguments().getBoolean("userTriggered");

        if (savedInstanceState != null) {
            firstPin = savedInstanceState.getString("firstPinValue");
            validationSettings = (PinValidationSettings.Response) savedInstanceState.getSerializable("pinSettings");
        }
    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle savedInstanceState) {
        super.onSaveInstanceStateSecure(savedInstanceState);

        savedInstanceState.putString("firstPinValue", firstPin);
        savedInstanceState.putSerializable("pinSettings", validationSettings);
    }

    /**
     * Called when a PIN value is entered.
     */
    @Override
    public void onChallengeFailed(String value) {
        // Receives the PIN from the accept button. Example: a first entry of 1234 is kept and the
        // confirm screen opens; a confirm entry of 1243 fails the equals check and shows the
        // mismatch dialog, and closing that dialog restarts from the first entry.
        if (getPinFragment().isFirstEntry()) {
            // get the first PIN.
            firstPin = value;
            // we compare the second PIN.
            showFragment(PinConfirmFragment.class, buildArguments(validationSettings), null, true);
        } else {
            // check to see if the PIN's match.
            if (value.equals(firstPin)) {
                submitPin(value);
            } else {
                // PIN don't match
                showMessage(getString(StringIds.pinErrorTitle), getString(StringIds.pinMismatchMessage), null);
            }
        }
    }

    /**
     * Called when PIN entry is cancelled.
     */
    @Override
    public void onChallengeCompleted() {
        // Reached from the cancel button of the entry screens.
        PinSetupFragment.this.getFragmentHost().closeWithCancel();
    }

    @Override
    public void onContinue() {
        // Reached from the Continue button of the instruction screen.
        getFragmentHost().finishWithSuccess();
    }

    @Override
    public void onDialogClosed(AlertDialogFragment2 fragment) {
        // The pinLater tag moves to the PIN auth method and pinSuccess finishes the flow. Any
        // other dialog, such as an error or a mismatch, restarts entry, and the settings are
        // fetched again only if none are held.
        if ("pinLater".equals(fragment.getTag()))
            getFragmentHost().navigateToAuthMethod(AuthMethod.PIN);
        else if ("pinSuccess".equals(fragment.getTag()))
            getFragmentHost().finishWithSuccess();
        else if (validationSettings != null)
            showPinFragment(buildArguments(validationSettings));
        else
            requestPinSettings();
    }

    @Override
    public void onPinLater() {
        // Null settings or null server info count as a server below 8.4. Both messages carry the
        // pinLater tag, so closing either one leads to navigateToAuthMethod.
        boolean supportMobileMVPServer = (getEpicSettings() != null && getEpicSettings().getServerInfo() !=null
                && getEpicSettings().getServerInfo().versionIsAtLeast("8.4"));
        if (supportMobileMVPServer) {
            showMessage(null, getString(StringIds.pinLaterMessage), "pinLater");
        } else {
            showMessage(null, getString(StringIds.pinLaterMessageLegacy), "pinLater");
        }
    }
}
