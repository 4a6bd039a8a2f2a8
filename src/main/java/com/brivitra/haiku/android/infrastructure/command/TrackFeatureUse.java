/*
 * Tells the server that the user used a feature (for its feature-use statistics): the feature,
 * the context it was used in (type and ID), whether shadow use counts, and how many uses. The
 * reply carries nothing the app reads.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.communication.serialization.CommandDescriptor;

import java.io.Serializable;

/**
 * Command Name:      Epic.Mobile.Core.TrackFeatureUse
 */
public final class TrackFeatureUse {

    private TrackFeatureUse() {
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.TrackFeatureUse.Request")
    public static final class Request implements Serializable {
        private String _featureID;
        private String _contextType;
        private String _contextID;
        private boolean _includeShadow;
        private int _count;

        public Request() {
        }

        public Request(String featureID, String contextType, String contextID, boolean includeShadow, int count) {
            _featureID = featureID;
            _contextType = contextType;
            _contextID = contextID;
            _includeShadow = includeShadow;
            _count = count;
        }
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.TrackFeatureUse.Response")
    public static final class Response implements Serializable {
    }
}
