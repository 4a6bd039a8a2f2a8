/*
 * A patient on the emergency department's track board as GetEDPatientList gives it: its ID and
 * encounter (DAT), name, room, the provider detail and attending provider its row shows, whether it
 * is one of the user's patients, and its nursing data (vitals). Two patients are the same when
 * their ID and DAT are.
 */
package com.brivitra.clinical.trackboard.model;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@RemoteType(name = "Epic.Mobile.Trackboard.EDTrackboardPatient")
public final class EDTrackboardPatient implements Serializable {
    private String _patientID;
    private String _patientDAT;
    private String _patientName;
    private String _roomBed;
    private String _providerDetail;
    private String _attendingProvider;
    private boolean _isMyPatient;
    private Nursing _nursing;

    public EDTrackboardPatient(String patientID, String patientDAT, String patientName) {
        this._patientID = patientID;
        this._patientDAT = patientDAT;
        this._patientName = patientName;
    }

    public String getPatientID() {
        return _patientID;
    }

    public String getPatientDAT() {
        return _patientDAT;
    }

    public String getPatientName() {
        return _patientName;
    }

    public String getRoomBed() {
        return _roomBed;
    }

    public String getProviderDetail() {
        return _providerDetail;
    }

    public String getAttendingProvider() {
        return _attendingProvider != null ? _attendingProvider : "";
    }

    public boolean isMyPatient() {
        return _isMyPatient;
    }

    public Nursing getNursing() {
        return _nursing != null ? _nursing : new Nursing();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EDTrackboardPatient && Objects.equals(_patientID, ((EDTrackboardPatient) other)._patientID)
                && Objects.equals(_patientDAT, ((EDTrackboardPatient) other)._patientDAT);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_patientID, _patientDAT);
    }

    /** The nursing data of a patient's row: its latest vitals, each shown as its name and value. */
    @RemoteType(name = "Epic.Mobile.Trackboard.Nursing")
    public static final class Nursing implements Serializable {
        private ArrayList<String> _vitals;

        public List<String> getVitals() {
            return _vitals != null ? _vitals : new ArrayList<String>();
        }
    }
}
