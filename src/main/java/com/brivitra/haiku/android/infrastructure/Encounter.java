/*
 * The encounter (visit) a patient's chart is open in, as the app carries it between screens. Its
 * DAT is the key that the server's commands take. The static helpers accept null, so callers can
 * pass whatever encounter they hold: an encounter without a DAT does not exist, and an encounter
 * is read-only when any of the shared registry's reasons applies to it.
 */
package com.brivitra.haiku.android.infrastructure;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.EnumSet;

public class Encounter implements Serializable {
    private String dat;
    private String description;
    private String patientMRN;
    private String inpID;
    private String caseID;
    private boolean closed;
    private boolean differentTimeZone;
    private boolean hov;
    private String readOnlyReason;

    public Encounter() {
    }

    public Encounter(String dat) {
        this.dat = dat;
    }

    /** The encounter the server describes (e.g. one it created for a note). */
    public Encounter(com.brivitra.haiku.resources.common.entity.Encounter entity) {
        this(entity.DAT);
        description = entity.Description;
        patientMRN = entity.PatientMRN;
        inpID = entity.InpID;
        caseID = entity.CaseID;
        closed = entity.IsClosed;
        differentTimeZone = entity.IsDifferentTimeZone;
        hov = entity.IsHOV;
        readOnlyReason = entity.ReadOnlyReason;
    }

    public static boolean exists(Encounter encounter) {
        return encounter != null && !TextUtils.isEmpty(encounter.getDAT());
    }

    public static String getDAT(Encounter encounter) {
        return encounter != null ? encounter.getDAT() : null;
    }

    public static String getCaseID(Encounter encounter) {
        return encounter != null ? encounter.caseID : null;
    }

    public static boolean isUnconvertedHOV(Encounter encounter) {
        return encounter != null && encounter.hov;
    }

    public static boolean isEncounterReadOnly(Encounter encounter) {
        return !ReadOnlyReasonRegistry.getInstance().getEncounterReadOnlyReasons(encounter).isEmpty();
    }

    public static boolean isEncounterReadOnly(Encounter encounter, ReadOnlyReasonProvider provider) {
        return !provider.getEncounterReadOnlyReasons(encounter).isEmpty();
    }

    /**
     * Why the encounter is read-only as the server words it, or the given default when it gives no
     * reason (the context is the caller's, for callers whose default is a resource).
     */
    public static CharSequence getEncounterReadOnlyMessage(android.content.Context context, Encounter encounter, CharSequence defaultMessage) {
        return encounter != null && !TextUtils.isEmpty(encounter.getReadOnlyReason()) ? encounter.getReadOnlyReason() : defaultMessage;
    }

    /**
     * True when the provider finds the given reason among those that make the encounter read-only.
     */
    public static boolean isEncounterReadOnlyForReason(Encounter encounter, ReadOnlyReasonProvider provider, EncounterReadOnlyReason reason) {
        EnumSet<EncounterReadOnlyReason> reasons = provider.getEncounterReadOnlyReasons(encounter);
        return reasons.contains(reason);
    }

    public String getDAT() {
        return dat;
    }

    public void setDAT(String dat) {
        this.dat = dat;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPatientMRN() {
        return patientMRN;
    }

    public void setPatientMRN(String patientMRN) {
        this.patientMRN = patientMRN;
    }

    /**
     * An encounter with an inpatient record (its InpID) is an inpatient stay.
     */
    public boolean getInpatient() {
        return !TextUtils.isEmpty(inpID);
    }

    public String getInpID() {
        return inpID;
    }

    public void setInpID(String inpID) {
        this.inpID = inpID;
    }

    public void setCaseID(String caseID) {
        this.caseID = caseID;
    }

    public boolean getClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isDifferentTimeZone() {
        return differentTimeZone;
    }

    public void setDifferentTimeZone(boolean differentTimeZone) {
        this.differentTimeZone = differentTimeZone;
    }

    public void setHOV(boolean hov) {
        this.hov = hov;
    }

    /**
     * The server's reason for making the encounter read-only; empty when it gave none.
     */
    public String getReadOnlyReason() {
        return readOnlyReason;
    }

    public void setReadOnlyReason(String readOnlyReason) {
        this.readOnlyReason = readOnlyReason;
    }
}
