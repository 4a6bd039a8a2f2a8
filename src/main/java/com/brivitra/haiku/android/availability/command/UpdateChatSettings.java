/*
 * The UpdateChatSettings service's messages (Request, Response), one class holding them: the
 * request sets the availability of the signed-in user (and of the users listed), the response
 * gives a status (0 on success) and the availability now in force.
 */
package com.brivitra.haiku.android.availability.command;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.ArrayList;

public final class UpdateChatSettings {

    @TransportClass(name = "Epic.Clinical.UnifiedCommunications.SecureChat.UpdateChatSettings.Request")
    public static final class Request implements Serializable {
        private String _empID;
        private AvailabilityConfigurationSettings _availabilityConfigurationSettings;
        private ArrayList<String> _userIDs;

        public void setEmpID(String value) {
            _empID = value;
        }

        public AvailabilityConfigurationSettings getAvailabilityConfigurationSettings() {
            return _availabilityConfigurationSettings;
        }

        public void setAvailabilityConfigurationSettings(AvailabilityConfigurationSettings value) {
            _availabilityConfigurationSettings = value;
        }

        public ArrayList<String> getUserIDs() {
            return _userIDs;
        }

        public void setUserIDs(ArrayList<String> value) {
            _userIDs = value;
        }
    }

    @TransportClass(name = "Epic.Clinical.UnifiedCommunications.SecureChat.UpdateChatSettings.Response")
    public static final class Response implements Serializable {
        private int _status;
        private AvailabilityInfo _currentAvailability;

        public int getStatus() {
            return _status;
        }

        public AvailabilityInfo getCurrentAvailability() {
            return _currentAvailability;
        }
    }
}
