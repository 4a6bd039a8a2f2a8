/*
 * Authentication result for the first multifactor step. InitiateLoginOperation sets the status,
 * error message, settings, missing-configuration flag and next challenge. The PIN token, login
 * message, refresh token, user info and user name are always null, and both expirations are always
 * 0.0.
 */
package com.brivitra.login.multifactor;

import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.AuthenticationResultDefaults;
import com.brivitra.communication.AuthenticationStatus;
import com.brivitra.communication.EpicSettings;
import com.brivitra.login.multifactor.ecf.Challenge;

import java.util.Map;

public class MultiFactorResult implements AuthenticationResult {
    private Challenge challenge;
    private EpicSettings nextChallenge;
    private String errorMessage;
    /**
     * Null until setStatus is called.
     */
    private AuthenticationStatus status;
    private boolean factorConfigurationMissing;

    
    @Override
    public String getCheckPINAccessToken() {
        return null;
    }

    
    @Override
    public double getCheckPINAccessTokenExpiration() {
        return 0.0d;
    }

    
    @Override
    public EpicSettings getEpicSettings() {
        // Returns whatever setEpicSettings stored, which is held in the field named nextChallenge.
        // The Challenge object is separate and is read through getNextChallenge.
        return this.nextChallenge;
    }

    
    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }

    
    @Override
    public String getLoginMessage() {
        return null;
    }

    
    @Override
    public boolean getRefreshEnabled() {
        // Delegates to the shared default, passing this result.
        return AuthenticationResultDefaults.refreshEnabled(this);
    }

    
    @Override
    public String getRefreshToken() {
        return null;
    }

    
    @Override
    public AuthenticationStatus getStatus() {
        return this.status;
    }

    
    @Override
    public double getTokenExpiration() {
        return 0.0d;
    }

    
    @Override
    public Map<String, String> getUserInfoSettings() {
        return null;
    }

    
    @Override
    public String getUsername() {
        return null;
    }

    /**
     * InitiateLoginOperation sets this together with a Failed status.
     */
    public boolean isFactorConfigurationMissing() {
        return this.factorConfigurationMissing;
    }

    public void setEpicSettings(EpicSettings epicSettings) {
        this.nextChallenge = epicSettings;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFactorConfigurationMissing(boolean missing) {
        this.factorConfigurationMissing = missing;
    }

    public void setStatus(AuthenticationStatus authenticationStatus) {
        this.status = authenticationStatus;
    }

    /**
     * Set by InitiateLoginOperation only on a successful reply, and null otherwise.
     */
    public Challenge getNextChallenge() {
        return this.challenge;
    }

    public void setNextChallenge(Challenge challenge) {
        this.challenge = challenge;
    }
}
