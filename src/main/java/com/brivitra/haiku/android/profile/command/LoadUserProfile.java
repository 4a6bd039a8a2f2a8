/*
 * The LoadUserProfile service: a user's profile as the profile header shows it (name, title,
 * differentiator, description, availability), and the types chat users carry: a user's
 * auto-forwarding settings (AutoForwardInfo).
 */
package com.brivitra.haiku.android.profile.command;

import com.brivitra.communication.serialization.RemoteType;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

import java.io.Serializable;

public final class LoadUserProfile {
    /**
     * The RemoteType names of Request and Response are this command name followed by ".Request"
     * and ".Response".
     */
    public static final String COMMAND_NAME = "Epic.Mobile.Core.LoadUserProfile";

    @RemoteType(name = "Epic.Mobile.Core.LoadUserProfile.Request")
    public static final class Request implements Serializable {
        /**
         * The ID of the user whose profile is asked for. It is fixed when the request is built and
         * read by nothing shown here.
         */
        private final String _userID;

        public Request(String userID) {
            this._userID = userID;
        }
    }

    @RemoteType(name = "Epic.Mobile.Core.LoadUserProfile.Response")
    public static final class Response implements Serializable {
        /**
         * None of these fields has an initial value, so each getter returns null until the reply
         * fills that field.
         */
        private String _name;
        private String _title;
        private String _differentiator;
        private String _description;
        private AvailabilityInfo _availabilityInfo;

        public String getName() {
            return _name;
        }

        public String getTitle() {
            return _title;
        }

        public String getDifferentiator() {
            return _differentiator;
        }

        public String getDescription() {
            return _description;
        }

        public AvailabilityInfo getAvailabilityInfo() {
            return _availabilityInfo;
        }
    }

    /**
     * A user's auto-forwarding: whether a forward is on, and the name of the one it goes to.
     * AutoForwardingHelper.isActive reads the flag and counts a null info as off.
     */
    public static class AutoForwardInfo implements Serializable {
        private boolean _isActive;
        private String _forwardToName;

        /**
         * _isActive defaults to false, so an info whose reply leaves out the flag reads as not
         * forwarding.
         */
        public boolean getIsActive() {
            return _isActive;
        }

        public String getForwardToName() {
            return _forwardToName;
        }
    }
}
