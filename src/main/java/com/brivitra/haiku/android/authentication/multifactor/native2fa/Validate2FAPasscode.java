/*
 * Readies a typed two-factor passcode for the server: the passcode is never sent as typed but
 * scrambled with the step's key (the same scrambling as other multi-factor answers). An empty
 * passcode or a missing key fails with a message.
 */
package com.brivitra.haiku.android.authentication.multifactor.native2fa;

import android.app.Application;
import android.text.TextUtils;

import com.brivitra.haiku.android.authentication.multifactor.ChallengeEncryptor;
import com.brivitra.rover.R;
import com.brivitra.util.EncryptionKeys;

public class Validate2FAPasscode {

    public interface Callback {
        void onPasscodeSubmitted(String passcode, String encryptedPasscode);

        void onPasscodeFailure(String message);
    }

    private final Application application;

    public Validate2FAPasscode(Application application) {
        this.application = application;
    }

    public void validate(String passcode, String key, Callback callback) {
        if (TextUtils.isEmpty(passcode) || TextUtils.isEmpty(key)) {
            callback.onPasscodeFailure(application.getString(R.string.problem_while_authenticating));
            return;
        }
        callback.onPasscodeSubmitted(passcode, ChallengeEncryptor.encrypt(passcode, EncryptionKeys.decode(key)));
    }
}
