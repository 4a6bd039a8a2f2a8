/*
 * Sends the CHECKPIN command to the auth service for the current environment. checkPin builds the
 * service URL with the check-PIN endpoint and scrambles the PIN with the shared key stored for the
 * environment's address. It then sends the scrambled PIN with the login session ID, installation
 * ID, API version "2" and app version. Replies go to the PinCheckListener. An empty error field
 * with a refresh token calls onPinSuccess, and a server error passes the server's retry flag to
 * onPinError. A transport error always reports that retrying is not allowed.
 */
package com.brivitra.haiku.android.authentication.pin;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.authentication.multifactor.KeyStorage;
import com.brivitra.haiku.android.authentication.multifactor.native2fa.NativeTwoFactorCommand;
import com.brivitra.login.LoginSessionStore;
import com.brivitra.login.subsequentauth.AuthEndpoints;
import com.brivitra.login.subsequentauth.AuthServiceUrl;
import com.brivitra.login.subsequentauth.CheckPIN;
import com.brivitra.util.Scrambler;

import kotlin.jvm.internal.Intrinsics;

import app.config.Environment;
import app.core.environment.ApplicationInfo;
import app.core.environment.AppEnvironment;

public final class CheckPinCommand extends NativeTwoFactorCommand<CheckPIN.Request, CheckPIN.Response, PinCheckListener> {

    public CheckPinCommand(Application application) {
        super(application);
    }

    public final void checkPin(String answer, HaikuActivity haikuActivity, Context context, PinCheckListener listener) {
        Intrinsics.checkParameterIsNotNull(answer, "answer");
        Intrinsics.checkParameterIsNotNull(haikuActivity, "haikuActivity");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Environment environment = haikuActivity.getCurrentEnvironment();
        // An environment is required both for the URL and for finding the shared key, so calling
        // without one throws IllegalArgumentException.
        if (environment == null) {
            throw new IllegalArgumentException("You need to have an environment to call this.");
        }
        Intrinsics.checkExpressionValueIsNotNull(environment, "haikuActivity.currentEnv\u2026vironment to call this.\")");
        String address = AuthServiceUrl.Companion.from(context, environment).withEndpoint(new AuthEndpoints().checkPinPath()).build();
        // The environment is read a second time. If it has become null by now, the method throws a
        // NullPointerException instead of sending.
        Environment currentEnvironment = haikuActivity.getCurrentEnvironment();
        if (currentEnvironment != null) {
            byte[] sharedKey = KeyStorage.loadKey(context, currentEnvironment.getAddress());
            // The PIN is never sent as typed. It is scrambled with the key stored for this
            // environment's address.
            String scrambledPIN = new Scrambler(sharedKey).scramble(answer);
            Intrinsics.checkExpressionValueIsNotNull(scrambledPIN, "scrambledPIN");
            String sessionId = LoginSessionStore.getSessionId(context);
            ApplicationInfo applicationInfo = AppEnvironment.applicationInfo();
            Intrinsics.checkExpressionValueIsNotNull(applicationInfo, "Platform.applicationInfo()");
            String installationId = applicationInfo.getInstallationID();
            Intrinsics.checkExpressionValueIsNotNull(installationId, "Platform.applicationInfo().installationID");
            String apiVersion = String.valueOf(2);
            ApplicationInfo versionInfo = AppEnvironment.applicationInfo();
            Intrinsics.checkExpressionValueIsNotNull(versionInfo, "Platform.applicationInfo()");
            beginCommand(connectionFor(address), new CheckPIN.Request(scrambledPIN, sessionId, installationId, apiVersion, String.valueOf(versionInfo.getVersion())), listener);
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onCommandError(CommandError error, PinCheckListener listener) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        String message = error.getLocalizedMessage();
        Intrinsics.checkExpressionValueIsNotNull(message, "error.localizedMessage");
        // Command failures pass false for canRetry, whatever the cause.
        listener.onPinError(message, false);
    }

    @Override
    public void onCommandFinished(CheckPIN.Response response, PinCheckListener listener) {
        Intrinsics.checkParameterIsNotNull(response, "response");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // An empty or null error field means success.
        if (TextUtils.isEmpty(response.getError())) {
            String refreshToken = response.getRefreshToken();
            if (refreshToken != null) {
                listener.onPinSuccess(refreshToken);
            }
        } else {
            String error = response.getError();
            if (error != null) {
                // The server decides whether the user may try again.
                listener.onPinError(error, response.getCanRetry());
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    @Override
    public Class<CheckPIN.Response> getResponseClass() {
        return CheckPIN.Response.class;
    }

    @Override
    public String getCommandName() {
        return "CHECKPIN";
    }
}
