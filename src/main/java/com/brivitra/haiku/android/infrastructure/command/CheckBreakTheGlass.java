/*
 * Asks the server whether opening a patient's record (or one encounter of it) for an action needs
 * break-the-glass. The response carries the check's result, the message to show the user, and the
 * reasons the user may give when the glass must be broken.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.communication.serialization.CommandDescriptor;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.resources.infrastructure.patientcontext.btg.BTGCheckResult;

import java.io.Serializable;

/**
 * Command Name:      Epic.Mobile.Core.CheckBreakTheGlass
 */
public final class CheckBreakTheGlass {

    public static final String COMMAND_NAME = "Epic.Mobile.Core.CheckBreakTheGlass";

    private CheckBreakTheGlass() {
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.CheckBreakTheGlass.Request")
    public static final class Request implements Serializable {
        private String _patientID;
        private String _encounterDAT;
        private String _action;
        private String _openPatientSource;

        public Request() {
        }

        public Request(String patientID, String encounterDAT, String action, String openPatientSource) {
            _patientID = patientID;
            _encounterDAT = encounterDAT;
            _action = action;
            _openPatientSource = openPatientSource;
        }

        public String getPatientID() {
            return _patientID;
        }

        public String getEncounterDAT() {
            return _encounterDAT;
        }
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.CheckBreakTheGlass.Response")
    public static final class Response implements Serializable {
        private String _result;
        private String _message;
        private GenericCategory[] _reasons;

        /** An answer without a result the app knows reads as Required, so the user is asked. */
        public BTGCheckResult getResult() {
            for (BTGCheckResult result : BTGCheckResult.values()) {
                if (result.name().equals(_result)) {
                    return result;
                }
            }
            return BTGCheckResult.Required;
        }

        public String getMessage() {
            return _message;
        }

        public GenericCategory[] getReasons() {
            return _reasons != null ? _reasons : new GenericCategory[0];
        }
    }
}
