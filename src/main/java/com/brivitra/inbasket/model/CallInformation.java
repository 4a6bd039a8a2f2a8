/*
 * How the sender of a message asks to be called back: whether to call, the number, and the error
 * the server gives when the number can't be used.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class CallInformation implements Serializable {
    private boolean _shouldCallMe;
    private String _phoneNumber;
    private String _phoneErrorMessage;

    public boolean getShouldCallMe() {
        return _shouldCallMe;
    }

    public void setShouldCallMe(boolean shouldCallMe) {
        _shouldCallMe = shouldCallMe;
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        _phoneNumber = phoneNumber;
    }

    public String getPhoneErrorMessage() {
        return _phoneErrorMessage;
    }

    public void setPhoneErrorMessage(String phoneErrorMessage) {
        _phoneErrorMessage = phoneErrorMessage;
    }
}
