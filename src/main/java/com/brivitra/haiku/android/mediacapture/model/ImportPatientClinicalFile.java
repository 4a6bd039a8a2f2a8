/*
 * The media manager's upload of one image for a patient's encounter (legacy service
 * urn:epicsystems-com:EpicOnHand.2012-02.Services.MediaManager.ImportPatientClinicalFile).
 * The image travels Base64 encoded in FileData; a scaled copy also names its size.
 */
package com.brivitra.haiku.android.mediacapture.model;

import android.util.Base64;

import java.io.Serializable;

public final class ImportPatientClinicalFile {
    private ImportPatientClinicalFile() {
    }

    public static class Request implements Serializable {
        public String EncounterDAT;
        public String PatientID;
        public String FileType;
        public String Source;
        public String DocumentTypeID;
        public String Description;
        public String FileData;
        private transient byte[] data;

        public Request(String encounterDAT, String patientID, String fileType, String source, String documentTypeID,
                String description, byte[] data) {
            EncounterDAT = encounterDAT;
            PatientID = patientID;
            FileType = fileType;
            Source = source;
            DocumentTypeID = documentTypeID;
            Description = description;
            this.data = data;
            FileData = data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
        }

        public byte[] getData() {
            return data;
        }
    }

    /** The copy scaled down to width x height by the server. */
    public static class ScaledBitmapRequest extends Request {
        public int Width;
        public int Height;

        public ScaledBitmapRequest(String encounterDAT, String patientID, String fileType, String source,
                String documentTypeID, String description, byte[] data, int width, int height) {
            super(encounterDAT, patientID, fileType, source, documentTypeID, description, data);
            Width = width;
            Height = height;
        }
    }

    public static class Response implements Serializable {
        private int ErrorCode;
        private String Value;
        private String DcsID;

        /** 0 when the file was stored. */
        public int getErrorCode() {
            return ErrorCode;
        }

        /** The stored file's name. */
        public String getValue() {
            return Value;
        }

        public String getDcsID() {
            return DcsID;
        }
    }
}
