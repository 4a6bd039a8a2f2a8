/*
 * Holds one patient row for reassignment: fixed patient identifiers and display text, plus a
 * mutable selection flag and assigned provider. equals, hashCode and toString use the identifiers
 * and selection but ignore the provider.
 */
package com.brivitra.clinical.ipsigninorout.reassign;

import com.brivitra.core.Record;

import java.util.Objects;

public final class ReassignModel {
    /**
     * Mutable and left out of equals and hashCode, so two rows differing only by provider compare
     * equal.
     */
    private Record provider;
    private final String patientCsn;
    private final String displayName;
    private final String mrn;
    /**
     * Part of equals and hashCode, so toggling it changes the hash; don't change it while the
     * object sits in a hash-based collection.
     */
    private boolean selected;

    public ReassignModel(String patientCsn, String displayName, String mrn, boolean selected) {
        this.patientCsn = patientCsn;
        this.displayName = displayName;
        this.mrn = mrn;
        this.selected = selected;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getMrn() {
        return mrn;
    }

    public final Record getProvider() {
        return provider;
    }

    public final String getPatientCsn() {
        return patientCsn;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setProvider(Record record) {
        provider = record;
    }

    public final void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ReassignModel) {
            ReassignModel other = (ReassignModel) o;
            return Objects.equals(patientCsn, other.patientCsn)
                    && Objects.equals(displayName, other.displayName)
                    && Objects.equals(mrn, other.mrn)
                    && selected == other.selected;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0; with all three strings null and selected true the result is
        // ((0·31+0)·31+0)·31+1 = 1.
        int result = (patientCsn != null ? patientCsn.hashCode() : 0) * 31;
        result = (result + (displayName != null ? displayName.hashCode() : 0)) * 31;
        result = (result + (mrn != null ? mrn.hashCode() : 0)) * 31;
        return result + (selected ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ReassignModel(patientCsn=" + patientCsn + ", displayName=" + displayName + ", mrn=" + mrn
                + ", selected=" + selected + ")";
    }
}
