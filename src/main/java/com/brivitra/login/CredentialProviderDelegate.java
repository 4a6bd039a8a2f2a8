/*
 * What a login screen (PIN, badge barcode, biometric) hands its credential to: the login
 * activity. startLogin and setCredential log in with the credential; cancel gives up the screen's
 * own way of logging in.
 */
package com.brivitra.login;

public interface CredentialProviderDelegate
{
    void startLogin(LoginCredential credential);

    void setCredential(LoginCredential credential);

    void cancel();
}
