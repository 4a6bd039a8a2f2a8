/*
 * Messages of the "Epic.Mobile.Core.Authentication.GetPINValidationSettings" call: the reply
 * gives the shortest and longest PIN the server accepts. The reply is kept in the PIN setup
 * screen's saved state.
 */
package com.brivitra.haiku.android.authentication.multifactor.ecf;

import java.io.Serializable;

public final class PinValidationSettings {
    private PinValidationSettings() {
    }

    public static class Request {
    }

    public static class Response implements Serializable {
        private int minimumLength;
        private int maximumLength;

        public int getMinimumLength() {
            return minimumLength;
        }

        public int getMaximumLength() {
            return maximumLength;
        }
    }
}
