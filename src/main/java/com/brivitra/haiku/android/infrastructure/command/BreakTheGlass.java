/*
 * Breaks the glass: asks the server for access to a restricted patient record with the reason
 * (and comment) the user gave. The response tells whether access is granted, and the server's
 * message when it is not.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.communication.serialization.CommandDescriptor;

import java.io.Serializable;

/**
 * Command Name:      Epic.Mobile.Core.BreakTheGlass
 */
public final class BreakTheGlass {

    public static final String COMMAND_NAME = "Epic.Mobile.Core.BreakTheGlass";

    private BreakTheGlass() {
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.BreakTheGlass.Request")
    public static final class Request implements Serializable {
        private String _patientID;
        private String _encounterDAT;
        private String _action;
        private String _reasonID;
        private String _comment;

        public Request() {
        }

        public Request(String patientID, String encounterDAT, String action, String reasonID, String comment) {
            _patientID = patientID;
            _encounterDAT = encounterDAT;
            _action = action;
            _reasonID = reasonID;
            _comment = comment;
        }

        public String getReasonID() {
            return _reasonID;
        }
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.BreakTheGlass.Response")
    public static final class Response implements Serializable {
        private boolean _granted;
        private String _message;

        public boolean isGranted() {
            return _granted;
        }

        public String getMessage() {
            return _message;
        }
    }
}
