/*
 * The GetPatientPhoto service: the photo of one patient, scaled by the server to the size asked
 * for, as encoded image bytes (none when the patient has no photo).
 */
package com.brivitra.haiku.android.solberen.command;

import com.brivitra.communication.ServiceName;

import java.io.Serializable;

public final class GetPatientPhoto {

    public static final String COMMAND_NAME = "Epic.Mobile.Core.GetPatientPhoto";

    private GetPatientPhoto() {
    }

    @ServiceName(name = "Epic.Mobile.Core.GetPatientPhoto.Request")
    public static final class Request implements Serializable {
        private String _patientID;
        private int _width;
        private int _height;

        public Request(String patientID, int width, int height) {
            this._patientID = patientID;
            this._width = width;
            this._height = height;
        }
    }

    @ServiceName(name = "Epic.Mobile.Core.GetPatientPhoto.Response")
    public static final class Response implements Serializable {
        private byte[] _photoData;

        public byte[] getPhotoData() { return _photoData; }
    }
}
