/*
 * Messages of the "Epic.Mobile.Core.Authentication.SetPIN" call: the user and the new PIN
 * (scrambled with the shared key), and the reply: success with the PIN check token, the user's
 * secured name, the token's duration and inactivity limits, the badge barcode and the
 * instruction text, or an error message.
 */
package com.brivitra.haiku.android.authentication.multifactor.ecf;

public final class SetPin {
    private SetPin() {
    }

    public static class Request {
        private String userID;
        private String pinToSave;

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public void setPinToSave(String pinToSave) {
            this.pinToSave = pinToSave;
        }
    }

    public static class Response {
        private boolean success;
        private String errorMessage;
        private String instructionText;
        private String checkPINToken;
        private String securedUserName;
        private int duration;
        private int inactivity;
        private String barcode;

        public boolean isSuccess() {
            return success;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getInstructionText() {
            return instructionText;
        }

        public String getCheckPINToken() {
            return checkPINToken;
        }

        public String getSecuredUserName() {
            return securedUserName;
        }

        public int getDuration() {
            return duration;
        }

        public int getInactivity() {
            return inactivity;
        }

        public String getBarcode() {
            return barcode;
        }
    }
}
