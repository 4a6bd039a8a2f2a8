/*
 * A patient as the legacy list service returns it: the patient fields every screen uses, plus the
 * list-only details (room and bed, leave of absence, restriction, photo, and whether the patient
 * came from a system list) that the patient list turns into its rows.
 */
package com.brivitra.patientmanagement.patientlist.legacy.model;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PhotoStatus;

public class LegacyPatient extends Patient {
    private boolean _isRestricted;
    private boolean _isFromPAC;
    private String _roomBed;
    private String _serviceUnitName;
    private boolean _isOnLOA;
    private String _loaString;
    private PhotoStatus _photoStatus;

    public boolean isRestricted() { return _isRestricted; }

    public boolean isFromPAC() { return _isFromPAC; }

    public String getRoomBed() { return _roomBed; }

    @Override
    public String getServiceUnit() { return _serviceUnitName != null ? _serviceUnitName : super.getServiceUnit(); }

    public boolean isOnLOA() { return _isOnLOA; }

    public String getLoaString() { return _loaString; }

    public PhotoStatus getPhotoStatus() { return _photoStatus; }
}
