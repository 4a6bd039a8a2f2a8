/*
 * Carries the single success flag for an AcquireOrderLocks reply; the flag is false until
 * setSuccess is called with true.
 */
package com.brivitra.clinical.mar;

import java.io.Serializable;

@com.brivitra.communication.serialization.MessageType(name = "Epic.Mobile.MAR.AcquireOrderLocks.Response")
public final class AcquireOrderLocks$Response implements Serializable {

    private boolean _success;

    public boolean getSuccess() {
        return _success;
    }

    public void setSuccess(boolean value) {
        _success = value;
    }
}
